package com.velrario.android.control.app.monitor.client.tasks;

import android.app.Activity;

import com.velrario.android.control.paging.monitor.base.MonitorTask;

/**
 * The settings screen's task: while it runs, the console connector keeps the connection; the
 * settings show none of the console's values.
 */
public class PrefsMonitor extends MonitorTask {

	public PrefsMonitor(String name, Activity activity) {
		super(name, activity);
	}

	@Override
	public void run(Object... values) {
	}
}
