package com.velrario.android.control.preferences.ui.appsettings;

import android.view.View;
import android.widget.AdapterView;

/**
 * Long presses on the settings rows: only the preset row goes on to the context menu.
 */
class ListLongClickListener implements AdapterView.OnItemLongClickListener {

	ListLongClickListener(ActivityPreferenceAppSettings activity) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// true consumes the press, so every row except the preset row gets no context menu.
		return !(parent.getItemAtPosition(position) instanceof McaPresetsListPreference);
	}
}
