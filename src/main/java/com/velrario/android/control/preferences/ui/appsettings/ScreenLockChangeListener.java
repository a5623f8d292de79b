/*
 * Writes the keep-screen-on value to the global preferences, then adds or clears the window flag
 * so this screen follows at once. The preference's context must be an Activity, or the cast fails.
 */
package com.velrario.android.control.preferences.ui.appsettings;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.view.WindowManager;

/**
 * Keep-screen-on: stored under "screen_lock", where the screens read it, and applied to this screen.
 */
class ScreenLockChangeListener implements Preference.OnPreferenceChangeListener {

	private final ScreenLockPreference preference;

	ScreenLockChangeListener(ScreenLockPreference preference) {
		this.preference = preference;
	}

	@Override
	public boolean onPreferenceChange(Preference changed, Object newValue) {
		final boolean screenLock = (Boolean) newValue;
		// commit writes synchronously, so the value is stored before the flag changes.
		preference.getContext().getSharedPreferences("mgeu_android_control_app_phone_global_preferences",
				Context.MODE_PRIVATE).edit().putBoolean("screen_lock", screenLock).commit();
		if (screenLock) {
			((Activity) preference.getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else {
			((Activity) preference.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// True lets the preference keep the new value.
		return true;
	}
}
