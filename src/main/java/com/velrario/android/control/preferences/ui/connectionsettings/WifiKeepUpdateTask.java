/*
 * On any context message, sets the checkbox from the connection manager's keep-active flag, so the
 * row shows the state however it was changed.
 */
package com.velrario.android.control.preferences.ui.connectionsettings;

import android.content.Context;

import com.velrario.android.control.events.EventHandler;

/**
 * Shows whether Wi-Fi is kept active.
 */
class WifiKeepUpdateTask implements EventHandler {

	private final WifiKeepActiveCheckBoxPreference preference;

	WifiKeepUpdateTask(WifiKeepActiveCheckBoxPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onContextMessage(Context context, int what, Object... args) {
		preference.setChecked(preference.connectionManager.isWifiKeepActive());
	}
}
