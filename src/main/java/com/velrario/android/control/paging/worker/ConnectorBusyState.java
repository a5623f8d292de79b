package com.velrario.android.control.paging.worker;

/**
 * Whether the console connector is in the middle of connecting.
 */
public class ConnectorBusyState {

	public static boolean isBusy() {
		// True while a connect attempt runs; further attempts are skipped until it ends.
		return ConsoleConnectorProvider.getConnector().isBusy();
	}
}
