/*
 * Both initialize and release return at once without touching any state.
 */
package com.velrario.android.control.connectivity.wifi;

public class PreferenceDefaults {

	public static void initialize() {
	}

	public static void release() {
	}
}
