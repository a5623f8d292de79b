package com.velrario.android.control.preferences.ui.appsettings;

/**
 * How a dialog button is shown.
 */
enum ButtonState {
	/**
	 * Each dialog button is in exactly one of these states.
	 */
	ENABLED, DISABLED, INVISIBLE
}
