package com.velrario.android.control.preferences.ui.connectionsettings;

/**
 * The demo-mode row as DemoModeController sees it.
 */
interface DemoModeView {

	/**
	 * Called by refreshView, always with enabled true.
	 */
	void setCheckedAndEnabled(boolean checked, boolean enabled);
}
