package com.velrario.android.control.preferences.ui.appsettings.actions;

/**
 * What can be done with an MCA preset.
 */
public enum PresetAction {
	/**
	 * Only NEW and DELETE are offered from the context menu.
	 */
	NEW, DELETE, RENAME, OVERWRITE, RESET, SAVE
}
