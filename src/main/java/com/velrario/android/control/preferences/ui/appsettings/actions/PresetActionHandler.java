package com.velrario.android.control.preferences.ui.appsettings.actions;

/**
 * Carries out a preset action on the preset at targetIndex; false when it does not handle it.
 */
public interface PresetActionHandler {

	/**
	 * From the context menu, modifyAllowed is false for the active preset.
	 */
	boolean onPresetAction(PresetAction action, boolean trigger, int targetIndex, boolean modifyAllowed);
}
