/*
 * On the keep-active toggle, first applies the value to the connection manager, then commits it to
 * the global preferences file under its own key.
 */
package com.velrario.android.control.preferences.ui.connectionsettings;

import android.content.Context;
import android.preference.Preference;

/**
 * Keeps Wi-Fi active or not: stored and applied to the connection manager.
 */
class WifiKeepChangeListener implements Preference.OnPreferenceChangeListener {

	private final WifiKeepActiveCheckBoxPreference preference;

	WifiKeepChangeListener(WifiKeepActiveCheckBoxPreference preference) {
		this.preference = preference;
	}

	@Override
	public boolean onPreferenceChange(Preference changed, Object newValue) {
		boolean keepActive = (Boolean) newValue;
		preference.connectionManager.setWifiKeepActive(keepActive);
		preference.getContext().getSharedPreferences("mgeu_android_control_app_phone_global_preferences",
				Context.MODE_PRIVATE).edit().putBoolean("wifi_keep_active_state", keepActive).commit();
		// True lets the checkbox keep the new value.
		return true;
	}
}
