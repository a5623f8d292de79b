package com.velrario.android.control.notification.model;

/**
 * The events the app shows as Android notifications, with their text.
 */
public enum MixerEvent {
	MIXBUS_SELECTION_BECAME_INVALID("No valid mixbus selected"),
	CONSOLE_CONNECTION_IS_LOST("Connection to the console lost"),
	WIFI_CONNECTION_BECAME_LOST("Wi-Fi connection lost");

	private final String text;

	MixerEvent(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
