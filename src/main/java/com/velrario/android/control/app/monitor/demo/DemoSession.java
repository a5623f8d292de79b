/*
 * Offers start and stop calls for a demo session.
 */
package com.velrario.android.control.app.monitor.demo;

public class DemoSession {

	public void start() {
	}

	public void stop() {
	}
}
