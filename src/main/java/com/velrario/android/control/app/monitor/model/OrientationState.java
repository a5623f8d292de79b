package com.velrario.android.control.app.monitor.model;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.velrario.android.control.androidextended.ControlApplication;

/**
 * Whether the screen orientation is locked, and the orientation it is locked to.
 */
public class OrientationState {

	/**
	 * Kept in memory only, so it is unlocked again whenever the process starts.
	 */
	private boolean locked = false;

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/** The orientation saved with the lock, portrait when none was saved. */
	public int getOrientation() {
		// Read from the same preferences file as MonitorStore's monitor list on every call, so a
		// saved change shows at once.
		return ControlApplication.getAppContext()
				.getSharedPreferences("mgeu_android_control_app_phone_global_preferences", Context.MODE_PRIVATE)
				.getInt("orientation_value", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
