package com.velrario.android.control.preferences.ui.appsettings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A long press on a preset row selects it; the press goes on to open the row's context menu.
 */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

	private final McaPresetsListPreference preference;
	private final ListView listView;

	ItemLongClickListener(McaPresetsListPreference preference, ListView listView) {
		this.preference = preference;
		this.listView = listView;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Set before updateButtons, so the buttons follow this row.
		preference.selectedIndex = position;
		listView.setItemChecked(position, true);
		preference.updateButtons();
		// false leaves the press unconsumed, so the list goes on to open the row's context menu.
		return false;
	}
}
