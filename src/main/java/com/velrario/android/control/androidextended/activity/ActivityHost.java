package com.velrario.android.control.androidextended.activity;

import android.app.Activity;

/**
 * An activity that passes values on to its monitor task.
 */
public interface ActivityHost {

	void sendToMonitor(Object... values);

	Activity getActivity();
}
