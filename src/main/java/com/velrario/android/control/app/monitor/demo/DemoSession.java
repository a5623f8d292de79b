package com.velrario.android.control.app.monitor.demo;

import com.velrario.android.control.m.b.ConnectionManager;

/**
 * While demo mode is on and the session runs, the console counts as available: no console is
 * needed.
 */
public class DemoSession {

	private boolean running = false;

	public void start() {
		running = ConnectionManager.getInstance().isDemoMode();
	}

	public void stop() {
		running = false;
	}

	public boolean isRunning() {
		return running;
	}
}
