package com.velrario.android.control.preferences.ui.connectionsettings;

/**
 * Shows the error text on the console IP field.
 */
class ShowErrorRunnable implements Runnable {

	private final ConsoleIpEditTextPreference preference;
	private final String errorText;

	ShowErrorRunnable(ConsoleIpEditTextPreference preference, String errorText) {
		this.preference = preference;
		this.errorText = errorText;
	}

	@Override
	public void run() {
		// A null text clears the error; any other text shows it with the icon.
		preference.editText.setError(errorText);
	}
}
