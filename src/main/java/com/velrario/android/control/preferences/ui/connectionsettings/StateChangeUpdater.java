/*
 * Holds one state change and, on any context message, applies it to the console IP preference:
 * first the dialog title, then the row summary. The message code and arguments are not read.
 */
package com.velrario.android.control.preferences.ui.connectionsettings;

import android.content.Context;

import com.velrario.android.control.events.EventHandler;
import com.velrario.android.control.model.StateChange;
import com.velrario.android.control.preferences.helpers.PreferenceUpdateListener;

/**
 * Brings the console IP dialog's title and the row's summary up to a state change.
 */
class StateChangeUpdater implements EventHandler {

	private final ConsoleIpEditTextPreference preference;
	/**
	 * This is fixed at construction, so each message reapplies the same state change.
	 */
	private final StateChange stateChange;

	StateChangeUpdater(ConsoleIpEditTextPreference preference, StateChange stateChange,
			PreferenceUpdateListener listener) {
		this.preference = preference;
		this.stateChange = stateChange;
	}

	@Override
	public void onContextMessage(Context context, int what, Object... args) {
		preference.updateTitle(stateChange);
		preference.updateSummary(stateChange);
	}
}
