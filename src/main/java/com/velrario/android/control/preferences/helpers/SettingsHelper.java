package com.velrario.android.control.preferences.helpers;

import com.velrario.android.control.device.ConsoleType;
import com.velrario.android.control.errors.ConnectionErrorHandler;

/**
 * What the connection settings share about failed pings and the pinged console.
 */
public class SettingsHelper {

	private static final SettingsHelper instance = new SettingsHelper();

	public static SettingsHelper getInstance() {
		return instance;
	}

	public void handlePingError() {
		ConnectionErrorHandler.report();
	}

	/** Whether the console that answered the last ping is one the app has no model for. */
	public static boolean isConsoleIncompatible() {
		return ConnectionHelper.getInstance().getConsoleType() == ConsoleType.UNKNOWN;
	}
}
