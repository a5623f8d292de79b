package com.velrario.android.control.app.monitor.ui.screenbuildup.pages;

import com.velrario.android.control.app.x32q.data.network.console.BaseConsole;

/**
 * A landscape page: the group of six channels numbered by the argument groupOf6Index (0 for
 * channels 1-6, 1 for 7-12, ...).
 */
public class GroupOf6Fragment extends ChannelPage {

	@Override
	int[] channels(BaseConsole console) {
		// A groupOf6Index of 2 gives channel indexes 12 to 17.
		return range(6 * getArguments().getInt("groupOf6Index"), 6);
	}
}
