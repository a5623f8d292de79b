package com.velrario.android.control.app.monitor.tasks.preferences;

import android.app.Activity;

import com.velrario.android.control.core.AppContainer;
import com.velrario.android.control.paging.monitor.base.MonitorTask;

/**
 * The settings screens' monitor task: keeps the console connection while they are shown and
 * refreshes the shared UI helpers with the values posted to it.
 */
public class PrefsMonitor extends MonitorTask {

	public PrefsMonitor(String name, Activity activity) {
		super(name, activity);
	}

	@Override
	public void run(Object... values) {
		// The posted values are not passed on; every UI helper is refreshed with an empty int
		// array.
		AppContainer.getInstance().getUiRegistry().update(new int[0]);
	}
}
