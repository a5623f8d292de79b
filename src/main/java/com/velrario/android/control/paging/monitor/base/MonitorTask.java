package com.velrario.android.control.paging.monitor.base;

import android.app.Activity;

/**
 * A piece of screen the console connector keeps up to date: run with the values posted to it, on
 * the UI thread, while attached to its activity.
 */
public abstract class MonitorTask {

	protected Activity activity;
	private boolean cancelled = false;

	/**
	 * The name is not kept.
	 */
	protected MonitorTask(String name, Activity activity) {
		this.activity = activity;
	}

	public void attach(Activity activity) {
		this.activity = activity;
		// Attaching again clears an earlier cancel.
		cancelled = false;
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		// A released task counts as cancelled until it is attached again.
		return cancelled || activity == null;
	}

	public void release() {
		activity = null;
	}

	public abstract void run(Object... values);
}
