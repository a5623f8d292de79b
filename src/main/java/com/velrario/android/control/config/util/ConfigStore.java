package com.velrario.android.control.config.util;

/**
 * Which parameter definitions are loaded (demo or default), and how stored values read.
 */
public class ConfigStore {

	/**
	 * Volatile so a change is seen by threads that reload the parameter definitions.
	 */
	private static volatile boolean demoMode = false;

	public static void setDemoMode(boolean demo) {
		demoMode = demo;
	}

	public static boolean isDemoMode() {
		return demoMode;
	}

	/** An OSC switch value: anything but 0 (or null) is on. */
	public static boolean toBoolean(Integer value) {
		return value != null && value.intValue() != 0;
	}
}
