package com.velrario.android.control.preferences.helpers;

/**
 * Told when the value typed into a preference changed.
 */
public interface PreferenceUpdateListener {

	/**
	 * Carries no value; the listener reads the new one itself.
	 */
	void onPreferenceUpdated();
}
