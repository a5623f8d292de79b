package com.velrario.android.control.connectivity.wifi;

import com.velrario.android.control.m.b.ConnectionManager;

/**
 * Gives up what the connection preferences hold on this device.
 */
public class PreferenceDefaults {

	/** Lets the Wi-Fi lock name go. */
	public static void release() {
		ConnectionManager.getInstance().setWifiLockName(null);
	}
}
