/*
 * Base of the channel pages: a subclass names channel indexes, and the page rebuilds a vertical
 * list of their names on creation and on every update from the pager or a monitor task. The
 * console is fetched again on each update.
 */
package com.velrario.android.control.app.monitor.ui.screenbuildup.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velrario.android.control.androidextended.ui.SwipePagerAdapter;
import com.velrario.android.control.app.x32q.data.network.console.BaseConsole;
import com.velrario.android.control.app.x32q.data.network.console.channel.BaseChannel;
import com.velrario.android.control.core.AppContainer;

/**
 * A page listing channels of the loaded console model by name, one line each.
 */
abstract class ChannelPage extends Fragment implements SwipePagerAdapter.Page {

	private LinearLayout list;

	/** The channel-array indexes of the channels this page shows. */
	abstract int[] channels(BaseConsole console);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		list = new LinearLayout(inflater.getContext());
		list.setOrientation(LinearLayout.VERTICAL);
		// Fills the list at once, so the page shows names before any update arrives.
		update();
		return list;
	}

	@Override
	public void update(Object... values) {
		// Updates that come before the view exists are dropped; onCreateView fills the list once
		// it is there.
		if (list == null) {
			return;
		}
		list.removeAllViews();
		BaseConsole console = AppContainer.getInstance().getParameterRegistry().getConsole();
		for (int index : channels(console)) {
			// Indexes past the end of the console's channel array and empty slots are skipped,
			// e.g. a group of six reaching beyond the last channel.
			if (index < console.getChannels().length && console.getChannels()[index] != null) {
				BaseChannel channel = console.getChannels()[index];
				String name = channel.getConfig() == null || channel.getConfig().getName() == null ? null
						: channel.getConfig().getName().get();
				TextView line = new TextView(list.getContext());
				// An empty name shows the name's fallback text instead.
				line.setText(name == null || name.isEmpty() ? channel.getConfig().getName().getFallback() : name);
				list.addView(line);
			}
		}
	}

	static int[] range(int first, int count) {
		// A negative count gives an empty array: range(5, 3) is {5, 6, 7}, range(5, -2) is {}.
		int[] indexes = new int[Math.max(count, 0)];
		for (int i = 0; i < indexes.length; i++) {
			indexes[i] = first + i;
		}
		return indexes;
	}
}
