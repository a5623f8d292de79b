package com.velrario.android.control.preferences.ui.appsettings;

import android.view.View;
import android.widget.ListView;

import com.velrario.android.control.preferences.ui.appsettings.actions.PresetAction;

/**
 * The neutral button, the dialog staying open: New on the "no preset" row, else Delete of the
 * selected preset.
 */
class NeutralButtonClickListener implements View.OnClickListener {

	private final McaPresetsListPreference preference;
	private final ListView listView;

	NeutralButtonClickListener(McaPresetsListPreference preference, ListView listView) {
		this.preference = preference;
		this.listView = listView;
	}

	@Override
	public void onClick(View view) {
		final int index = preference.selectedIndex;
		// Row 0 is the "no preset" row, which cannot be deleted, so it gets New.
		preference.onPresetAction(0 == index ? PresetAction.NEW : PresetAction.DELETE, true, index, true);
		// Read again, since the action may have changed the selection.
		listView.setItemChecked(preference.selectedIndex, true);
		preference.updateButtons();
	}
}
