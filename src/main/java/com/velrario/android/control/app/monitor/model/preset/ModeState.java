package com.velrario.android.control.app.monitor.model.preset;

import android.preference.PreferenceManager;

import com.velrario.android.control.androidextended.ControlApplication;
import com.velrario.android.control.m.b.ConnectionManager;

/**
 * The MCA mode: the names of the four MCAs, as their name editors in the app settings store them,
 * and whether there is a mix to work on. A module of the app container, named in AppContainer.create.
 */
public class ModeState {

	/** The name of MCA index (0 to 3), empty while none was given. */
	public String getMcaName(int index) {
		// Index 0 reads the key mca1_name_editor and index 3 reads mca4_name_editor.
		return PreferenceManager.getDefaultSharedPreferences(ControlApplication.getAppContext())
				.getString("mca" + (index + 1) + "_name_editor", "");
	}

	/** Active while demo mode is on or the console is connected. */
	public boolean isActive() {
		ConnectionManager manager = ConnectionManager.getInstance();
		// Demo mode counts as active even when no console is connected.
		return manager.isDemoMode() || manager.isConnected();
	}
}
