package com.velrario.android.control.launch;

/**
 * The number of steps the configuration progress shows.
 */
class ProgressCounter {

	/**
	 * A fixed step count; count always returns it.
	 */
	private static final int STEPS = 25;

	int count() {
		return STEPS;
	}
}
