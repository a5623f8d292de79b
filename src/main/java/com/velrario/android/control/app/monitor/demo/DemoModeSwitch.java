package com.velrario.android.control.app.monitor.demo;

import com.velrario.android.control.config.util.ConfigStore;

/**
 * Switches the parameter definitions between the demo list and the default one.
 */
public class DemoModeSwitch {

	/**
	 * ConfigStore keeps the choice; this class holds no state of its own.
	 */
	public static void setEnabled(boolean enabled) {
		ConfigStore.setDemoMode(enabled);
	}
}
