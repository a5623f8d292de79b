package com.velrario.android.control.preferences.ui.connectionsettings;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes a long click on a row of the list to its preference, when it takes long clicks.
 */
class ConnectionLongClickListener implements AdapterView.OnItemLongClickListener {

	private final ActivityPreferenceConnection activity;

	ConnectionLongClickListener(ActivityPreferenceConnection activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Rows that aren't long-click listeners return false, leaving the press unconsumed;
		// otherwise the row's answer decides.
		return item instanceof View.OnLongClickListener && ((View.OnLongClickListener) item).onLongClick(view);
	}
}
