package com.velrario.android.control.errors;

/**
 * Counts the connection errors reported since the last reset.
 */
public class ConnectionErrorHandler {

	private static int errors = 0;

	public static synchronized void report() {
		errors++;
	}

	public static synchronized void reset() {
		errors = 0;
	}
}
