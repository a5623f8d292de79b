/*
 * Holds a summary text fixed at construction and sets it on the Wi-Fi row on any context message,
 * whatever its code and arguments.
 */
package com.velrario.android.control.preferences.ui.connectionsettings;

import android.content.Context;

import com.velrario.android.control.events.EventHandler;

/**
 * Shows the Wi-Fi summary in its row.
 */
class WifiUpdateTask implements EventHandler {

	private final WifiPreference preference;
	private final String summary;

	WifiUpdateTask(WifiPreference preference, String summary) {
		this.preference = preference;
		this.summary = summary;
	}

	@Override
	public void onContextMessage(Context context, int what, Object... args) {
		preference.setSummary(summary);
	}
}
