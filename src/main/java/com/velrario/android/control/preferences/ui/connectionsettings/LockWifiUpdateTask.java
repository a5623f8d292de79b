/*
 * On any context message, sets the checkbox to the connection manager's current Wi-Fi lock state,
 * so the row follows changes made elsewhere.
 */
package com.velrario.android.control.preferences.ui.connectionsettings;

import android.content.Context;

import com.velrario.android.control.events.EventHandler;

/**
 * Shows whether the app is locked to a Wi-Fi.
 */
class LockWifiUpdateTask implements EventHandler {

	private final LockWifiCheckBoxPreference preference;

	LockWifiUpdateTask(LockWifiCheckBoxPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onContextMessage(Context context, int what, Object... args) {
		preference.setChecked(preference.connectionManager.isWifiLockEnabled());
	}
}
