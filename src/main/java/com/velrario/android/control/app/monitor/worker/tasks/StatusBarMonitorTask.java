/*
 * A monitor task that ignores the values it is run with and has the UI registry update with an
 * empty index array, as PrefsMonitor does.
 */
package com.velrario.android.control.app.monitor.worker.tasks;

import android.app.Activity;

import com.velrario.android.control.core.AppContainer;
import com.velrario.android.control.paging.monitor.base.MonitorTask;

/**
 * Shows the current state in the status bar.
 */
public class StatusBarMonitorTask extends MonitorTask {

	public StatusBarMonitorTask(String name, Activity activity) {
		super(name, activity);
	}

	@Override
	public void run(Object... values) {
		AppContainer.getInstance().getUiRegistry().update(new int[0]);
	}
}
