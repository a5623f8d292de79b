package com.velrario.android.control.preferences.helpers;

import android.os.Handler;
import android.os.Looper;

import com.velrario.android.control.app.x32q.data.network.console.ConsoleInfo;
import com.velrario.android.control.connectivity.ConnectionStatus;
import com.velrario.android.control.connectivity.wifi.ErrorReporter;
import com.velrario.android.control.console.errors.ConnectionException;
import com.velrario.android.control.device.ConsoleType;
import com.velrario.android.control.m.b.ConnectionManager;
import com.velrario.android.control.m.b.ConnectionState;
import com.velrario.android.control.model.StateChange;
import com.velrario.android.control.paging.worker.ConsoleConnector;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * The console address typed in the connection settings: pings it with the app's /xinfo probe and
 * applies it to the ConnectionManager.
 */
public class ConnectionHelper {

	private static final ConnectionHelper instance = new ConnectionHelper();

	/**
	 * Volatile so each thread reads the latest value; the three fields are not updated together.
	 */
	private volatile InetAddress enteredAddress;
	private volatile ConsoleInfo pinged;
	private volatile ConnectionStatus deviceStatus = ConnectionStatus.DISCONNECTED;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static ConnectionHelper getInstance() {
		return instance;
	}

	public InetAddress getEnteredAddress() {
		return enteredAddress;
	}

	public void setEnteredAddress(InetAddress address) {
		enteredAddress = address;
	}

	public void applyEnteredAddress() {
		// Hands over the last ping's answer too, so the console type is known before any connect.
		ConnectionManager.getInstance().getConsole().setAddress(enteredAddress);
		ConnectionManager.getInstance().getConsole().setInfo(pinged);
	}

	/** The type of the console that answered the last ping, null when none did. */
	public ConsoleType getConsoleType() {
		return ConsoleType.of(pinged);
	}

	public String getProductVersion() {
		return pinged == null ? null : pinged.getVersion();
	}

	/** AVAILABLE when the last pinged console answered, DISCONNECTED when it did not. */
	public ConnectionStatus getDeviceStatus() {
		return deviceStatus;
	}

	/**
	 * The console's own address gives its status unchanged and without Wi-Fi there is no ping;
	 * otherwise the address is asked for /xinfo on a thread of its own, whose answer or timeout is
	 * broadcast later, and the result tells whether a connection can follow: not in demo mode,
	 * offline only without one.
	 */
	public PingResult ping(boolean suppressTimeoutDialog, String ipAddress, final InetAddress inetAddress)
			throws ConnectionException {
		ConnectionManager manager = ConnectionManager.getInstance();
		// inetAddress must not be null; the current console address returns its status at once and
		// sends no probe.
		if (inetAddress.equals(manager.getConsole().getAddress())) {
			switch (manager.getConsole().getStatus()) {
				case AVAILABLE:
					return PingResult.UNCHANGED_AVAILABLE;
				case CONNECTING:
					return PingResult.UNCHANGED_CONNECTING;
				case CONNECTED:
					return PingResult.UNCHANGED_CONNECTED;
				default:
					return PingResult.UNCHANGED_DISCONNECTED;
			}
		}
		// Without Wi-Fi nothing is sent and no answer is broadcast later.
		if (manager.getNetworkState() != ConnectionState.CONNECTED) {
			return PingResult.VALID_BUT_NO_WIFI;
		}
		final DatagramSocket socket;
		try {
			// Made here so a failure reaches the caller as ConnectionException; the ping thread
			// closes it.
			socket = new DatagramSocket();
		}
		catch (SocketException e) {
			throw new ConnectionException(e);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				ConsoleInfo info;
				// Waits up to a second for each of the two ports, so about two seconds when
				// nothing answers.
				try {
					info = ConsoleConnector.probe(socket, inetAddress);
				}
				catch (IOException e) {
					info = null;
				}
				// Closed before reporting, also when the probe threw an IOException.
				socket.close();
				answered(inetAddress, info);
			}
		}, "ping").start();
		// Demo and offline mode still probe; only the result differs, and demo wins when both are
		// set.
		if (manager.isDemoMode()) {
			return PingResult.VALID_BUT_IN_DEMO_MODE;
		}
		if (manager.isOfflineMode()) {
			return PingResult.VALID_BUT_IN_OFFLINE_MODE;
		}
		return PingResult.VALID;
	}

	/**
	 * Keeps the answer of the address still entered and broadcasts it from the UI thread, so it
	 * follows what the ping's caller posted there.
	 */
	private void answered(final InetAddress address, final ConsoleInfo info) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// An answer for an address replaced meanwhile is dropped, so a slow reply cannot
				// overwrite a newer entry.
				if (address.equals(enteredAddress)) {
					pinged = info;
					deviceStatus = info != null ? ConnectionStatus.AVAILABLE : ConnectionStatus.DISCONNECTED;
					ErrorReporter.broadcast(info != null ? StateChange.DEVICE_RESPONSE_TO_PING : StateChange.TIMEOUT_ON_PING);
				}
			}
		});
	}
}
