package com.velrario.android.control.connectivity;

/**
 * The state of the connection to the console.
 */
public enum ConnectionStatus {
	/**
	 * ConnectionManager.toStateChange maps each value; DISCONNECTED becomes the lost change.
	 */
	AVAILABLE, CONNECTED, CONNECTING, DISCONNECTED
}
