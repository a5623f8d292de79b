package com.velrario.android.control.device;

import com.velrario.android.control.app.x32q.data.network.console.ConsoleInfo;
import com.velrario.android.control.app.x32q.data.network.console.factory.VelrarioConsoleFactory;

/**
 * The family of a console that answered /xinfo; UNKNOWN when the app has no model for its type and
 * version.
 */
public enum ConsoleType {
	X32("X32"), X_AIR("X Air"), UNKNOWN("Unknown");

	private final String displayName;

	ConsoleType(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	/** The type of the console that gave info; null when none answered. */
	public static ConsoleType of(ConsoleInfo info) {
		if (info == null) {
			return null;
		}
		// A missing model or version, or one the factory can't build, is UNKNOWN before the port
		// is looked at.
		if (info.getModel() == null || info.getVersion() == null
				|| new VelrarioConsoleFactory().getConsole(info.getModel(), info.getVersion()) == null) {
			return UNKNOWN;
		}
		// 10024 is the port MXQService uses for X Air IO; every other port counts as X32.
		return info.getPort() == 10024 ? X_AIR : X32;
	}
}
