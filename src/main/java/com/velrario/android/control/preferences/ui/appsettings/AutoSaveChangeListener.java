package com.velrario.android.control.preferences.ui.appsettings;

import android.content.Context;
import android.preference.Preference;

/**
 * Auto-save on or off goes to the preset store and to the setting the monitor screen reads it from
 * at its start.
 */
class AutoSaveChangeListener implements Preference.OnPreferenceChangeListener {

	private final McaPresetAutoSaveCheckBoxPreference preference;

	AutoSaveChangeListener(McaPresetAutoSaveCheckBoxPreference preference) {
		this.preference = preference;
	}

	@Override
	public boolean onPreferenceChange(Preference changed, Object newValue) {
		// The cast expects a checkbox's Boolean value.
		final boolean autoSave = (Boolean) newValue;
		preference.presetManager.setAutoSave(autoSave);
		// commit() writes synchronously, so the stored state is on disk before the change is
		// accepted.
		preference.getContext().getSharedPreferences("mgeu_android_control_app_phone_global_preferences",
				Context.MODE_PRIVATE).edit().putBoolean("mca_preset_auto_save_state", autoSave).commit();
		// true lets the checkbox keep the new value.
		return true;
	}
}
