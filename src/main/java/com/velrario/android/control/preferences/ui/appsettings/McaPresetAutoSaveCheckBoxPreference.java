/*
 * A checkbox for the preset store's auto-save flag, read again each time its view is created: it
 * is checked from isAutoSave, enabled only when auto-save is supported, and AutoSaveChangeListener
 * handles changes.
 */
package com.velrario.android.control.preferences.ui.appsettings;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.velrario.android.control.app.monitor.model.preset.PresetStore;

public class McaPresetAutoSaveCheckBoxPreference extends CheckBoxPreference {

	PresetStore presetManager = PresetStore.getInstance();

	public McaPresetAutoSaveCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// Not persisted, so PresetStore stays the only source of the value.
		setPersistent(false);

		setOnPreferenceChangeListener(new AutoSaveChangeListener(this));

		setChecked(presetManager.isAutoSave());
		setEnabled(presetManager.isAutoSaveSupported());

		return super.onCreateView(parent);
	}
}
