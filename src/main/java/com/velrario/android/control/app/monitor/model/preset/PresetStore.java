package com.velrario.android.control.app.monitor.model.preset;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrario.android.control.androidextended.ControlApplication;

/**
 * The file the monitor presets are kept in, and whether they are saved automatically.
 */
public class PresetStore {

	private static final PresetStore instance = new PresetStore();

	private String fileName;
	private SharedPreferences presets;
	private boolean autoSave = false;

	public static PresetStore getInstance() {
		return instance;
	}

	/** Opens the preset file; index is the preset to select, -1 for the saved one. */
	public synchronized void open(String fileName, int index) {
		this.fileName = fileName;
		presets = ControlApplication.getAppContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
		if (index >= 0) {
			presets.edit().putInt("current_index", index).commit();
		}
	}

	public synchronized String getFileName() {
		return fileName;
	}

	public boolean isAutoSaveSupported() {
		return true;
	}

	public synchronized void setAutoSave(boolean autoSave) {
		this.autoSave = autoSave;
	}

	public synchronized boolean isAutoSave() {
		return autoSave;
	}

	public synchronized boolean hasStoredPresets() {
		return presets != null && presets.contains("current_index");
	}
}
