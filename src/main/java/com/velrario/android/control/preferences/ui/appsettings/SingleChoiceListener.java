package com.velrario.android.control.preferences.ui.appsettings;

import android.content.DialogInterface;

/**
 * A row chosen in the preset dialog becomes the selected one; the buttons follow it.
 */
class SingleChoiceListener implements DialogInterface.OnClickListener {

	private final McaPresetsListPreference preference;

	SingleChoiceListener(McaPresetsListPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the row position, 0 being the "no preset" row.
		preference.selectedIndex = which;
		// No dismiss here: the choice only becomes current through the positive button.
		preference.updateButtons();
	}
}
