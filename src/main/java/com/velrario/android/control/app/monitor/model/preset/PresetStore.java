package com.velrario.android.control.app.monitor.model.preset;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velrario.android.control.androidextended.ControlApplication;
import com.velrario.android.control.app.x32q.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The file the monitor presets are kept in, and whether they are saved automatically. The first
 * entry (index 0, keyed by the file name) is the "no preset" one; the presets follow in the order
 * they were made, each under a generated key.
 */
public class PresetStore {

	private static final PresetStore instance = new PresetStore();

	private String fileName;
	private SharedPreferences presets;
	private boolean autoSave = false;

	public static PresetStore getInstance() {
		return instance;
	}

	/** Opens the preset file; the saved preset stays selected (the caller passes index -1). */
	public synchronized void open(String fileName, int index) {
		this.fileName = fileName;
		// Each file name opens its own preferences file, so the presets of different files are
		// kept apart.
		presets = ControlApplication.getAppContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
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
		// Only setIndex writes current_index, so a file whose presets were generated but never
		// selected still reports none stored.
		return presets != null && presets.contains("current_index");
	}

	/** The row of the current preset, 0 for "no preset", -1 while no file is open. */
	public synchronized int getActiveIndex() {
		return presets == null ? -1 : presets.getInt("current_index", 0);
	}

	public synchronized String getCurrentKey() {
		// Needs an open file. Before any setIndex, the key is the file name, which is the "no
		// preset" row.
		return presets.getString("current_key", fileName);
	}

	public synchronized String getCurrentName() {
		return getPresets().get(getCurrentKey());
	}

	/** Makes the preset under key, at that row, the current one. */
	public synchronized void setIndex(String key, int index) {
		// commit writes synchronously, so the values are on disk by the time this returns.
		presets.edit().putString("current_key", key).putInt("current_index", index).commit();
	}

	/** Stores a new preset of that name under a generated key and returns the key. */
	public synchronized String generateKey(String name) {
		// Numbers are never reused. After presets 1 and 2 and deleting 2, the next key still ends
		// in _preset_3.
		int number = presets.getInt("preset_next", 1);
		String key = fileName + "_preset_" + number;
		List<String> keys = getKeys();
		keys.add(key);
		presets.edit().putInt("preset_next", number + 1).putString("preset_name_" + key, name)
				.putString("preset_keys", TextUtils.join("\n", keys)).commit();
		return key;
	}

	/** Removes the preset at that row; false for the "no preset" row or a row that is not there. */
	public synchronized boolean delete(int index) {
		List<String> keys = getKeys();
		// With two presets, rows 1 and 2 are valid and map to list positions 0 and 1.
		if (index < 1 || index > keys.size()) {
			return false;
		}
		String key = keys.remove(index - 1);
		presets.edit().remove("preset_name_" + key).putString("preset_keys", TextUtils.join("\n", keys)).commit();
		return true;
	}

	/** The number of rows, the "no preset" one included. */
	public synchronized int getCount() {
		return getKeys().size() + 1;
	}

	/** Key and name of every row, in row order. */
	public synchronized Map<String, String> getPresets() {
		Map<String, String> result = new LinkedHashMap<String, String>();
		// The file name is the key of the "no preset" row; generated keys add a suffix to it, so
		// they never collide with it.
		result.put(fileName, ControlApplication.getAppResources().getString(
				R.string.preference_mca_preset_selection_list_entry_no_preset));
		for (String key : getKeys()) {
			result.put(key, presets.getString("preset_name_" + key, ""));
		}
		return result;
	}

	private List<String> getKeys() {
		String stored = presets.getString("preset_keys", "");
		// An empty string is checked first because splitting it would give one empty key.
		return stored.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(stored.split("\n")));
	}
}
