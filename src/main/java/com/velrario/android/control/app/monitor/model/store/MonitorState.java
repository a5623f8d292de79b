package com.velrario.android.control.app.monitor.model.store;

import android.content.ContextWrapper;

import com.velrario.android.control.app.monitor.model.preset.PresetStore;

/**
 * Whether the monitor mix differs from the stored preset.
 */
public class MonitorState {

	private static final MonitorState instance = new MonitorState();

	private boolean modified = false;

	public static MonitorState getInstance() {
		return instance;
	}

	public synchronized void init(ContextWrapper context) {
	}

	/** Takes the stored preset when asked to and one is stored; true when it was taken. */
	public synchronized boolean load(boolean auto) {
		// When auto is false, nothing loads; modified is cleared only when a preset was taken.
		boolean loaded = auto && PresetStore.getInstance().hasStoredPresets();
		if (loaded) {
			modified = false;
		}
		return loaded;
	}

	/**
	 * save: the current state counts as stored (when auto-save is on); modified: the new modified
	 * flag, null to keep it; reset: the state is back to the stored preset.
	 */
	public synchronized void update(boolean save, Boolean modified, boolean reset) {
		if (modified != null) {
			this.modified = modified;
		}
		// Runs after the modified argument, so reset or an auto-saved save overrides modified =
		// true.
		if (reset || (save && PresetStore.getInstance().isAutoSave())) {
			this.modified = false;
		}
	}

	public synchronized boolean isModified() {
		return modified;
	}
}
