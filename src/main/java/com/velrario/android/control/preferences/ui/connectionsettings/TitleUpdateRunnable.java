package com.velrario.android.control.preferences.ui.connectionsettings;

/**
 * Shows a title on the console IP dialog while it is open.
 */
class TitleUpdateRunnable implements Runnable {

	private final ConsoleIpEditTextPreference preference;
	private final String title;

	TitleUpdateRunnable(ConsoleIpEditTextPreference preference, String title) {
		this.preference = preference;
		this.title = title;
	}

	@Override
	public void run() {
		// With no dialog open, the title is dropped, not kept for later.
		if (preference.getDialog() != null) {
			preference.getDialog().setTitle(title);
		}
	}
}
