package com.velrario.android.control.preferences.ui.connectionsettings;

/**
 * Removes the error text from the console IP field.
 */
class ClearErrorRunnable implements Runnable {

	private final ConsoleIpEditTextPreference preference;

	ClearErrorRunnable(ConsoleIpEditTextPreference preference) {
		this.preference = preference;
	}

	@Override
	public void run() {
		// A null error removes both the text and the error icon.
		preference.editText.setError(null);
	}
}
