/*
 * Each menu item gets its own click listener that forwards a fixed action, the row index and a
 * modify flag to the given handler. The handler's return value becomes the result of the menu
 * click.
 */
package com.velrario.android.control.preferences.ui.appsettings.menu;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.velrario.android.control.app.x32q.R;
import com.velrario.android.control.preferences.ui.appsettings.actions.PresetAction;
import com.velrario.android.control.preferences.ui.appsettings.actions.PresetActionHandler;

/**
 * The context menu of a preset row: New, and Delete for a preset (not the "no preset" row).
 */
public class ContextMenuHandler {

	public void handle(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo, boolean isListItem,
			int cellIndex, boolean isActive, PresetActionHandler handler) {
		add(menu.add(R.string.preference_mca_preset_menu_new), handler, PresetAction.NEW, cellIndex, isActive);
		// A cellIndex of 0 or below gets only New.
		if (cellIndex > 0) {
			add(menu.add(R.string.preference_mca_preset_menu_delete), handler, PresetAction.DELETE, cellIndex, isActive);
		}
	}

	private static void add(MenuItem item, final PresetActionHandler handler, final PresetAction action,
			final int cellIndex, final boolean isActive) {
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The trigger is always true here; modifying is allowed only when the row is not
				// active, so isActive true passes false.
				return handler.onPresetAction(action, true, cellIndex, !isActive);
			}
		});
	}
}
