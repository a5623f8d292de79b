package com.velrario.android.control.notification.model;

/**
 * Shows and dismisses the app's notifications.
 */
public interface MixerController {

	/** 0: the mixbus selection is valid again; 1: the console connection is established. */
	void setState(int state);

	/**
	 * Replaces any notification already shown for the same event.
	 */
	void show(MixerEvent event);

	void dismiss(MixerEvent event);
}
