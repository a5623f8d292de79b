/*
 * reset returns at once without reading or changing any state.
 */
package com.velrario.android.control.errors;

public class ConnectionErrorHandler {

	public static void reset() {
	}
}
