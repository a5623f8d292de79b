package com.velrario.android.control.events;

import android.content.Context;

/**
 * Receives the messages an EventDispatcher delivers.
 */
public interface EventHandler {

	/**
	 * Runs on the dispatching Handler's thread; context may be null, and args may be empty.
	 */
	void onContextMessage(Context context, int what, Object... args);
}
