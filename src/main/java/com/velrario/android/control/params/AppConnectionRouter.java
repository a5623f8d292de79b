package com.velrario.android.control.params;

import android.app.Activity;

import com.velrario.android.control.androidextended.activity.ActivityEvents;
import com.velrario.android.control.core.AppContainer;
import com.velrario.android.control.m.b.ConnectionManager;
import com.velrario.android.control.connectivity.ConnectionStatus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Takes the values that changed (parameters and the app's own paths such as /app/connection) and
 * hands them to the activity's screens on flush.
 */
public class AppConnectionRouter {

	private final Activity activity;
	/**
	 * Keyed by path, so a path changed twice before a flush is handed on once, in the order of its
	 * first change.
	 */
	private final Map<String, Object> pending = new LinkedHashMap<String, Object>();

	public AppConnectionRouter(Activity activity) {
		this.activity = activity;
	}

	public synchronized void route(Object value, Definition definition, String path) {
		pending.put(path, value);
	}

	public void flush() {
		Object[] values;
		// Copy and clear under the lock, so a value routed meanwhile waits for the next flush
		// instead of being lost.
		synchronized (this) {
			// Only the paths are handed on; the routed values themselves are not passed.
			values = pending.keySet().toArray();
			pending.clear();
		}
		// Runs outside the lock, so routing from other threads is not held up by the update.
		AppContainer.getInstance().getUiRegistry().update(new int[0]);
		if (activity instanceof ActivityEvents) {
			((ActivityEvents) activity).dispatchEvent(values);
		}
	}

	/** The console in use: the demo console or a connected one; none else. */
	public List getDevices() {
		List devices = new ArrayList();
		ConnectionManager manager = ConnectionManager.getInstance();
		// A known but unconnected console gives an empty list.
		if (manager.isDemoMode() || manager.getConsole().getStatus() == ConnectionStatus.CONNECTED) {
			devices.add(manager.getConsole());
		}
		return devices;
	}
}
