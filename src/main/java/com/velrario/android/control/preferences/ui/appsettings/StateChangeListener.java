package com.velrario.android.control.preferences.ui.appsettings;

import android.content.Context;

import com.velrario.android.control.events.EventHandler;

/**
 * After a state change: the dialog's buttons (while it shows) and the summary follow the new state.
 */
class StateChangeListener implements EventHandler {

	private final McaPresetsListPreference preference;

	StateChangeListener(McaPresetsListPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onContextMessage(Context context, int what, Object... args) {
		// The buttons belong to the dialog, so they are updated only while it shows; the summary
		// always is.
		if (preference.dialog != null && preference.dialog.isShowing()) {
			preference.updateButtons();
		}
		preference.updateSummary();
	}
}
