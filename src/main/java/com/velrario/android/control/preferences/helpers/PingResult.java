package com.velrario.android.control.preferences.helpers;

/**
 * What a ping of a typed console address found.
 */
public enum PingResult {
	/**
	 * ConnectionHelper.ping never returns ERROR_ON_PING or INVALID_AND_NO_WIFI.
	 */
	ERROR_ON_PING, VALID, INVALID_AND_NO_WIFI,
	UNCHANGED_AVAILABLE, UNCHANGED_CONNECTING, UNCHANGED_CONNECTED, UNCHANGED_DISCONNECTED,
	VALID_BUT_NO_WIFI, VALID_BUT_IN_DEMO_MODE, VALID_BUT_IN_OFFLINE_MODE
}
