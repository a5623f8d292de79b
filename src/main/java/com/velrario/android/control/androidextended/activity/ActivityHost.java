package com.velrario.android.control.androidextended.activity;

import android.app.Activity;

/**
 * A screen that passes the values of its messages on to its pages.
 */
public interface ActivityHost {

	Activity getActivity();

	/**
	 * Gets only a message's values, not its context or what code.
	 */
	void dispatchEvent(Object... args);
}
