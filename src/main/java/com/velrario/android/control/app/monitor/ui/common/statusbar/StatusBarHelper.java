/*
 * Writes the console connection state into a text view used as the status bar. resume marks it
 * visible and refreshes at once; after pause or destroy, refresh returns without touching the
 * view.
 */
package com.velrario.android.control.app.monitor.ui.common.statusbar;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.velrario.android.control.app.x32q.R;
import com.velrario.android.control.app.x32q.data.network.console.ConsoleInfo;
import com.velrario.android.control.m.b.ConnectionManager;
import com.velrario.android.control.model.ConnectionInfo;

/**
 * Shows the connection in the top-level status bar while its activity is visible.
 */
public class StatusBarHelper {

	private TextView view;
	private boolean visible = false;

	public void attach(Activity activity, View statusBarView) {
		view = (TextView) statusBarView;
	}

	public void resume() {
		visible = true;
		refresh();
	}

	public void pause() {
		visible = false;
	}

	public void destroy() {
		view = null;
	}

	public void refresh() {
		if (!visible || view == null) {
			return;
		}
		ConnectionManager manager = ConnectionManager.getInstance();
		ConnectionInfo console = manager.getConsole();
		ConsoleInfo info = console.getInfo();
		Resources res = view.getResources();
		// Demo mode shows a fixed text in place of the console name and status.
		if (manager.isDemoMode()) {
			view.setText(R.string.status_bar_demo_mode);
		}
		else {
			// The status label is picked by the status's ordinal, so the string array needs one
			// entry per status in enum order; without console info the generic console label is
			// shown.
			view.setText(res.getString(R.string.status_bar_connection,
					info == null ? res.getString(R.string.status_bar_console) : info.getName(),
					res.getStringArray(R.array.status_bar_connection_status)[console.getStatus().ordinal()]));
		}
	}
}
