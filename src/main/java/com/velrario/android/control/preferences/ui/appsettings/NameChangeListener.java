package com.velrario.android.control.preferences.ui.appsettings;

import android.preference.Preference;

/**
 * A name entered in an MCA name editor is shown as its summary; the editor stores it.
 */
class NameChangeListener implements Preference.OnPreferenceChangeListener {

	NameChangeListener(ActivityPreferenceAppSettings activity) {
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The cast expects a String; returning true lets the editor store it.
		preference.setSummary((String) newValue);
		return true;
	}
}
