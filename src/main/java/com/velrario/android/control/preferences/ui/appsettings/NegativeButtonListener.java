package com.velrario.android.control.preferences.ui.appsettings;

import android.content.DialogInterface;

/**
 * Closes the preset dialog without a change.
 */
class NegativeButtonListener implements DialogInterface.OnClickListener {

	NegativeButtonListener(McaPresetsListPreference preference) {
	}

	/**
	 * Empty: the dialog closes by itself after a button click.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
