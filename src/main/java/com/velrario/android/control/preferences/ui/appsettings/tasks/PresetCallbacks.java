package com.velrario.android.control.preferences.ui.appsettings.tasks;

/**
 * Takes the result of a preset task: the action first, then its values.
 */
public interface PresetCallbacks {

	/**
	 * args[0] is the action; for a new preset args[1] is the name or null.
	 */
	Object handleCommand(Object... args);
}
