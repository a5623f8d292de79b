package com.velrario.android.control.console;

import com.velrario.android.control.model.events.StateListener;

import java.util.List;

/**
 * A listener of the console session: connection changes, the list of devices and the numbered
 * messages it registered for.
 */
public interface ConsoleEventListener extends StateListener {

	void onDevicesChanged(List devices);

	/**
	 * code selects the message. values is an empty array, never null, when no values are passed.
	 */
	void onMessage(int code, Object... values);
}
