package com.velrario.android.control.connectivity.wifi;

import android.content.Context;

import com.velrario.android.control.androidextended.ControlApplication;
import com.velrario.android.control.m.b.ConnectionManager;

/**
 * Gives up what the connection preferences hold on this device.
 */
public class PreferenceDefaults {

	/** Takes the name of the Wi-Fi to lock to from the stored preferences. */
	public static void initialize() {
		ConnectionManager.getInstance().setWifiLockName(ControlApplication.getAppContext()
				.getSharedPreferences("mgeu_android_control_app_phone_global_preferences", Context.MODE_PRIVATE)
				.getString("wifi_name_to_lock", null));
	}

	/** Lets the Wi-Fi lock name go. */
	public static void release() {
		ConnectionManager.getInstance().setWifiLockName(null);
	}
}
