/*
 * A monitor task that passes the values it is run with to each fragment of its activity's support
 * fragment manager that is a pager page. The activity must be a FragmentActivity; other fragments
 * are skipped.
 */
package com.velrario.android.control.app.monitor.worker.tasks;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velrario.android.control.androidextended.ui.SwipePagerAdapter;
import com.velrario.android.control.paging.monitor.base.MonitorTask;

/**
 * Shows the current values on the landscape group pages.
 */
public class InputFaderMonitorTask extends MonitorTask {

	public InputFaderMonitorTask(String name, Activity activity) {
		super(name, activity);
	}

	@Override
	public void run(Object... values) {
		for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
			if (fragment instanceof SwipePagerAdapter.Page) {
				((SwipePagerAdapter.Page) fragment).update(values);
			}
		}
	}
}
