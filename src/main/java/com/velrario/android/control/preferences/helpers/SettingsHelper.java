package com.velrario.android.control.preferences.helpers;

import com.velrario.android.control.device.ConsoleType;

/**
 * What the connection settings share about the pinged console.
 */
public class SettingsHelper {

	/**
	 * One shared instance for all connection settings.
	 */
	private static final SettingsHelper instance = new SettingsHelper();

	public static SettingsHelper getInstance() {
		return instance;
	}

	public void handlePingError() {
	}

	/** Whether the console that answered the last ping is one the app has no model for. */
	public static boolean isConsoleIncompatible() {
		// Only UNKNOWN counts as incompatible; every other type means a known model.
		return ConnectionHelper.getInstance().getConsoleType() == ConsoleType.UNKNOWN;
	}
}
