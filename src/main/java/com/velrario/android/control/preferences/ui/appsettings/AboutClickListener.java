/*
 * Builds and shows a one-button dialog whose message puts the app name on one line and the
 * preference's summary on the next, then hands the shown dialog to the app's styler.
 */
package com.velrario.android.control.preferences.ui.appsettings;

import android.app.AlertDialog;
import android.preference.Preference;

import com.velrario.android.control.app.x32q.R;
import com.velrario.android.control.core.DialogStyler;

/**
 * Shows the about dialog: the app's name and version.
 */
class AboutClickListener implements Preference.OnPreferenceClickListener {

	private final AboutDialogPreference preference;

	AboutClickListener(AboutDialogPreference preference) {
		this.preference = preference;
	}

	@Override
	public boolean onPreferenceClick(Preference clicked) {
		// show() builds and displays the dialog in one step, so the dialog is already on screen
		// when it is styled.
		final AlertDialog dialog = new AlertDialog.Builder(preference.getContext())
				.setTitle(R.string.preference_about_info_label)
				.setMessage(preference.getContext().getString(R.string.app_name) + "\n" + preference.getSummary())
				.setPositiveButton(android.R.string.ok, null)
				.show();
		DialogStyler.style(dialog);
		// True marks the click as handled.
		return true;
	}
}
