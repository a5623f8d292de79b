package com.velrario.android.control.preferences.ui.appsettings;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.preference.Preference;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Locks the orientation to the one the display has now (a square display counts as landscape) or
 * unlocks it: stored in the settings the monitor screen reads, and applied to this screen and,
 * through message 6, to the monitor screen.
 */
class OrientationChangeListener implements Preference.OnPreferenceChangeListener {

	private final OrientationLockPreference preference;
	private final Display display;
	private final DisplayMetrics metrics;

	OrientationChangeListener(OrientationLockPreference preference, Display display, DisplayMetrics metrics) {
		this.preference = preference;
		this.display = display;
		this.metrics = metrics;
	}

	@Override
	public boolean onPreferenceChange(Preference changed, Object newValue) {
		final boolean locked = (Boolean) newValue;
		// Metrics are read at each change, so the orientation is the one the display has now.
		display.getMetrics(metrics);
		// Strict <: 1080 by 1080 gives landscape, 1080 by 1920 gives portrait.
		final int orientation = metrics.widthPixels < metrics.heightPixels
				? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		// commit() writes before the orientation is applied, so the monitor screen finds both
		// values at its next start.
		preference.getContext().getSharedPreferences("mgeu_android_control_app_phone_global_preferences",
				Context.MODE_PRIVATE).edit().putBoolean("orientation_lock", locked)
				.putInt("orientation_value", orientation).commit();
		preference.orientationState.setLocked(locked);
		((Activity) preference.getContext()).setRequestedOrientation(
				locked ? orientation : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// Message 6 carries the orientation even when unlocking.
		preference.settingsService.dispatch(6, new Object[] { orientation });
		preference.updateSummary();
		return true;
	}
}
