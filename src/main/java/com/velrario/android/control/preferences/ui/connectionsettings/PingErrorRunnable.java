package com.velrario.android.control.preferences.ui.connectionsettings;

/**
 * Marks the console IP field after a failed ping.
 */
class PingErrorRunnable implements Runnable {

	private final ConsoleIpEditTextPreference preference;

	PingErrorRunnable(ConsoleIpEditTextPreference preference) {
		this.preference = preference;
	}

	@Override
	public void run() {
		// Error on, conflict off: a failed ping shows the plain error.
		preference.showErrorText(true, false);
	}
}
