package com.velrario.android.control.preferences.ui.connectionsettings;

import android.content.Context;
import android.preference.Preference;

import com.velrario.android.control.m.b.ConnectionManager;

/**
 * The demo-mode row's logic, shared by its checkbox and switch: a change sets the connection
 * manager's demo mode (the row stores it in the default preferences, where the monitor screen reads
 * it).
 */
class DemoModeController {

	private final ConnectionManager connectionManager = ConnectionManager.getInstance();
	private DemoModeView view;

	DemoModeController(Context context) {
	}

	Preference.OnPreferenceChangeListener createChangeListener(final DemoModeView view) {
		// Kept for refreshView, which does nothing until this has run.
		this.view = view;
		return new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				connectionManager.setDemoMode((Boolean) newValue, true, false);
				return true;
			}
		};
	}

	/** In demo mode a long click loads the demo values again. */
	void handleLongClick() {
		// Outside demo mode a long click does nothing.
		if (connectionManager.isDemoMode()) {
			connectionManager.setDemoMode(true, false, true);
		}
	}

	void refreshView() {
		if (view != null) {
			// enabled is always true; checked follows the manager, not the row's stored value.
			view.setCheckedAndEnabled(connectionManager.isDemoMode(), true);
		}
	}
}
