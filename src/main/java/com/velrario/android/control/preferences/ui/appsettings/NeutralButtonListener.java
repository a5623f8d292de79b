package com.velrario.android.control.preferences.ui.appsettings;

import android.content.DialogInterface;

/**
 * Makes the dialog show its neutral button; once shown, NeutralButtonClickListener takes its clicks.
 */
class NeutralButtonListener implements DialogInterface.OnClickListener {

	NeutralButtonListener(McaPresetsListPreference preference) {
	}

	/**
	 * Empty; clicks on the shown button are taken by another listener.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
