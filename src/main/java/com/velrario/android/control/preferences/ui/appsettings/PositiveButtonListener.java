/*
 * On the positive button, looks up the preset key at the selected row, makes it the current preset
 * in the store, refreshes the monitor state and updates the summary.
 */
package com.velrario.android.control.preferences.ui.appsettings;

import android.content.DialogInterface;

import com.velrario.android.control.app.monitor.model.store.MonitorState;

import java.util.ArrayList;

/**
 * Makes the selected row the current preset, the monitor state back to it.
 */
class PositiveButtonListener implements DialogInterface.OnClickListener {

	private final McaPresetsListPreference preference;

	PositiveButtonListener(McaPresetsListPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final int index = preference.selectedIndex;
		// The row index picks its key by the iteration order of the preset map's key set.
		preference.presets.setIndex(new ArrayList<String>(preference.presets.getPresets().keySet()).get(index), index);
		MonitorState.getInstance().update(false, false, true);
		preference.updateSummary();
	}
}
