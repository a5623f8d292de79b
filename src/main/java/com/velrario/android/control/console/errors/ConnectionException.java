package com.velrario.android.control.console.errors;

/**
 * The console could not be reached: sending to it failed.
 */
public class ConnectionException extends Exception {

	/**
	 * The failure from sending is kept as the cause.
	 */
	public ConnectionException(Throwable cause) {
		super(cause);
	}
}
