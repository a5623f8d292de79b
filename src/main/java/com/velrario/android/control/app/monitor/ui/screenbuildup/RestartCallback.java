/*
 * An event handler that recreates the activity a message is delivered with, whatever its code or
 * arguments.
 */
package com.velrario.android.control.app.monitor.ui.screenbuildup;

import android.app.Activity;
import android.content.Context;

import com.velrario.android.control.events.EventHandler;

/**
 * Restarts the main screen it is delivered to.
 */
class RestartCallback implements EventHandler {

	@Override
	public void onContextMessage(Context context, int what, Object... args) {
		// Contexts that are not activities are ignored.
		if (context instanceof Activity) {
			((Activity) context).recreate();
		}
	}
}
