/*
 * Carries the OK-button flag, the connect-text flag and the title to the preference's updateDialog
 * when run, so the update can be posted and applied later.
 */
package com.velrario.android.control.preferences.ui.connectionsettings;

/**
 * Updates the console IP dialog once it exists.
 */
class DialogUpdateRunnable implements Runnable {

	private final ConsoleIpEditTextPreference preference;
	private final boolean enableOkButton;
	private final boolean showConnectText;
	private final String title;

	DialogUpdateRunnable(ConsoleIpEditTextPreference preference, boolean enableOkButton, boolean showConnectText,
			String title) {
		this.preference = preference;
		this.enableOkButton = enableOkButton;
		this.showConnectText = showConnectText;
		this.title = title;
	}

	@Override
	public void run() {
		preference.updateDialog(enableOkButton, showConnectText, title);
	}
}
