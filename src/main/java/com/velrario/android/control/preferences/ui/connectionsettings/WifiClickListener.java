/*
 * Clicking the Wi-Fi row starts the system's Wi-Fi settings activity from the preference's context
 * and reports the click as handled.
 */
package com.velrario.android.control.preferences.ui.connectionsettings;

import android.content.Intent;
import android.preference.Preference;
import android.provider.Settings;

/**
 * Opens the system's Wi-Fi selection.
 */
class WifiClickListener implements Preference.OnPreferenceClickListener {

	private final WifiPreference preference;

	WifiClickListener(WifiPreference preference) {
		this.preference = preference;
	}

	@Override
	public boolean onPreferenceClick(Preference clicked) {
		preference.getContext().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		return true;
	}
}
