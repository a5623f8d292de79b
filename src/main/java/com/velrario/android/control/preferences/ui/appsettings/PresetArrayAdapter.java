package com.velrario.android.control.preferences.ui.appsettings;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The rows of the preset dialog: the preset names, one checkable row each.
 */
class PresetArrayAdapter extends ArrayAdapter<String> {

	PresetArrayAdapter(McaPresetsListPreference preference, Context context, int resource) {
		// Starts with no rows; they are added through ArrayAdapter's add methods.
		super(context, resource);
	}
}
