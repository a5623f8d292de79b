/*
 * When locking, reads the current network's SSID; when unlocking, uses null. It sets the manager's
 * Wi-Fi lock, then commits the state and the name to the global preferences.
 */
package com.velrario.android.control.preferences.ui.connectionsettings;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.preference.Preference;

import com.velrario.android.control.m.b.ConnectionManager;

/**
 * Locks the app to the current Wi-Fi or lets it go: stored and applied to the connection manager.
 */
class LockWifiChangeListener implements Preference.OnPreferenceChangeListener {

	private final LockWifiCheckBoxPreference preference;

	LockWifiChangeListener(LockWifiCheckBoxPreference preference) {
		this.preference = preference;
	}

	@Override
	public boolean onPreferenceChange(Preference changed, Object newValue) {
		boolean locked = (Boolean) newValue;
		Context context = preference.getContext();
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Unlocking stores a null name, and putString with null removes that key from the
		// preferences.
		String name = locked ? wifiManager.getConnectionInfo().getSSID() : null;
		ConnectionManager manager = preference.connectionManager;
		manager.setWifiLockEnabled(locked);
		context.getSharedPreferences("mgeu_android_control_app_phone_global_preferences", Context.MODE_PRIVATE).edit()
				.putBoolean("wifi_lock_state", locked).putString("wifi_name_to_lock", name).commit();
		// True lets the checkbox keep the new value.
		return true;
	}
}
