package com.velrario.android.control.m.b;

/**
 * Whether this device is on a network.
 */
public enum ConnectionState {
	/**
	 * Only two values: ConnectionHelper pings only while this is CONNECTED.
	 */
	CONNECTED, NOT_CONNECTED
}
