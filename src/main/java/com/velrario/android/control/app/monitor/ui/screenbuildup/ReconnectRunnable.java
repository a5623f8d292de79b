/*
 * A Runnable that, when run, asks the connector from ConsoleConnectorProvider to reconnect to the
 * console.
 */
package com.velrario.android.control.app.monitor.ui.screenbuildup;

import com.velrario.android.control.paging.worker.ConsoleConnectorProvider;

/**
 * Connects to the console again.
 */
class ReconnectRunnable implements Runnable {

	private final MainActivity activity;

	ReconnectRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ConsoleConnectorProvider.getConnector().reconnect();
	}
}
