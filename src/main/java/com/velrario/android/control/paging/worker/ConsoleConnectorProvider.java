package com.velrario.android.control.paging.worker;

/**
 * Gives the app's one console connector.
 */
public class ConsoleConnectorProvider {

	/**
	 * Created when the class loads; every caller shares this one connector.
	 */
	private static final ConsoleConnector connector = new ConsoleConnector();

	public static ConsoleConnector getConnector() {
		return connector;
	}
}
