package com.velrario.android.control.preferences.ui.connectionsettings;

import android.view.View;

/**
 * Opens the keyboard when the console IP field gets the focus.
 */
class ConsoleIpFocusChangeListener implements View.OnFocusChangeListener {

	private final ConsoleIpEditTextPreference preference;

	ConsoleIpFocusChangeListener(ConsoleIpEditTextPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// With no connection set, the field takes the focus without opening the keyboard.
		if (hasFocus && preference.connection != null) {
			preference.connection.inputMethodManager.showSoftInput(v, 0);
		}
	}
}
