/*
 * Keeps one shared list of monitor numbers read from the global preferences file. load reads
 * through the activity given to attach, so attach must come first; close clears that activity.
 */
package com.velrario.android.control.app.monitor.model.store;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of monitors (mixbus selections used before), kept in the app's preferences.
 */
public class MonitorStore {

	private static final MonitorStore instance = new MonitorStore();

	private Activity activity;
	private final List<Integer> monitors = new ArrayList<Integer>();

	public static MonitorStore getInstance() {
		return instance;
	}

	public synchronized void attach(Activity activity) {
		this.activity = activity;
	}

	public synchronized void load() {
		monitors.clear();
		String stored = activity.getSharedPreferences("mgeu_android_control_app_phone_global_preferences",
				Context.MODE_PRIVATE).getString("monitor_list", "");
		// The stored value is split on commas, so "3,,7" yields 3 and 7; empty pieces are skipped,
		// and an empty value leaves the list empty.
		for (String item : stored.split(",")) {
			if (!item.isEmpty()) {
				monitors.add(Integer.valueOf(item));
			}
		}
	}

	public synchronized void close() {
		activity = null;
	}
}
