package com.velrario.android.control.notification.model;

import com.velrario.android.control.app.x32q.R;

/**
 * The events the app shows as Android notifications, with their text's string resource.
 */
public enum MixerEvent {
	/**
	 * The order sets the notification ids in ControllerFactory; add new events only at the end.
	 */
	MIXBUS_SELECTION_BECAME_INVALID(R.string.notification_mixbus_selection_invalid),
	CONSOLE_CONNECTION_IS_LOST(R.string.notification_console_connection_lost),
	WIFI_CONNECTION_BECAME_LOST(R.string.notification_wifi_connection_lost);

	/**
	 * A string resource id, not the text itself.
	 */
	private final int text;

	MixerEvent(int text) {
		this.text = text;
	}

	public int getText() {
		return text;
	}
}
