package com.velrario.android.control.m.b;

import com.velrario.android.control.connectivity.ConnectionStatus;
import com.velrario.android.control.connectivity.wifi.ErrorReporter;
import com.velrario.android.control.model.ConnectionInfo;
import com.velrario.android.control.model.StateChange;

import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * The app's connection settings and state: demo mode, the Wi-Fi options, the network state and the
 * console; every change is broadcast as a StateChange.
 */
public class ConnectionManager {

	/** The network state updateNetworkState takes when this device's network is gone. */
	public static final boolean NETWORK_DOWN = false;

	/**
	 * Created when the class loads; there is one per process.
	 */
	private static final ConnectionManager instance = new ConnectionManager();

	private final ConnectionInfo console = new ConnectionInfo();
	/**
	 * Volatile because ConnectivityManager callbacks write state that other threads read.
	 */
	private volatile boolean demoMode = false;
	/**
	 * Starts as CONNECTED, so a first onAvailable broadcasts nothing and a first onLost does.
	 */
	private volatile ConnectionState networkState = ConnectionState.CONNECTED;
	private boolean wifiLockEnabled = false;
	private boolean wifiKeepActive = false;

	public static ConnectionManager getInstance() {
		return instance;
	}

	public boolean isDemoMode() {
		return demoMode;
	}

	/**
	 * Sets demo mode; with broadcast a change is announced, with loadParams the demo-mode listeners
	 * are told to load the parameter list that goes with it.
	 */
	public void setDemoMode(boolean enabled, boolean broadcast, boolean loadParams) {
		boolean changed = demoMode != enabled;
		demoMode = enabled;
		// loadParams wins: its change is broadcast even when demo mode didn't change, and the
		// became-enabled or became-disabled change is then not sent.
		if (loadParams) {
			ErrorReporter.broadcast(enabled ? StateChange.DEMO_MODE_IS_ENABLED_LOAD_DEMO_PARAMS_DEF_LIST
					: StateChange.DEMO_MODE_IS_ENABLED_LOAD_DEFAULT_PARAMS_DEF_LIST);
		}
		else if (broadcast && changed) {
			ErrorReporter.broadcast(enabled ? StateChange.DEMO_MODE_BECAME_ENABLED : StateChange.DEMO_MODE_BECAME_DISABLED);
		}
	}

	public void setWifiLockEnabled(boolean enabled) {
		// Only stores the flag; nothing is broadcast.
		wifiLockEnabled = enabled;
	}

	public boolean isWifiLockEnabled() {
		return wifiLockEnabled;
	}

	public void setWifiLockName(String name) {
	}

	public void setWifiKeepActive(boolean keepActive) {
		boolean changed = wifiKeepActive != keepActive;
		wifiKeepActive = keepActive;
		// A repeated value broadcasts nothing.
		if (changed) {
			ErrorReporter.broadcast(keepActive ? StateChange.WIFI_KEEP_ACTIVE_STATE_BECAME_ENABLED
					: StateChange.WIFI_KEEP_ACTIVE_STATE_BECAME_DISABLED);
		}
	}

	public boolean isWifiKeepActive() {
		return wifiKeepActive;
	}

	public ConnectionState getNetworkState() {
		return networkState;
	}

	/** Takes the network state this device reports; a change is broadcast. */
	public void updateNetworkState(boolean connected) {
		ConnectionState state = connected ? ConnectionState.CONNECTED : ConnectionState.NOT_CONNECTED;
		// Repeated reports of the same state broadcast nothing.
		if (state != networkState) {
			networkState = state;
			ErrorReporter.broadcast(connected ? StateChange.NETWORK_STATUS_BECAME_CONNECTED
					: StateChange.NETWORK_STATUS_BECAME_NOT_CONNECTED);
		}
	}

	/** Neither in demo mode nor connected to a console. */
	public boolean isOfflineMode() {
		// Demo mode never counts as offline, even without a console connection.
		return !demoMode && !isConnected();
	}

	/** Whether the console's address is one of this device's own. */
	public boolean hasIpConflict() {
		try {
			// No address, no interface holding it, or a SocketException all give false.
			return console.getAddress() != null && NetworkInterface.getByInetAddress(console.getAddress()) != null;
		}
		catch (SocketException e) {
			return false;
		}
	}

	/** Whether the console connection is established. */
	public boolean isConnected() {
		return console.getStatus() == ConnectionStatus.CONNECTED;
	}

	public ConnectionInfo getConsole() {
		return console;
	}

	/** Sets the console's connection status; a change is broadcast. */
	public void setStatus(ConnectionStatus status) {
		// Setting the same status again broadcasts nothing.
		if (console.getStatus() != status) {
			console.setStatus(status);
			ErrorReporter.broadcast(toStateChange(status));
		}
	}

	public static StateChange toStateChange(ConnectionStatus status) {
		switch (status) {
			case AVAILABLE:
				return StateChange.DEVICE_CONNECTION_STATUS_BECAME_AVAILABLE;
			case CONNECTED:
				return StateChange.DEVICE_CONNECTION_STATUS_BECAME_ESTABLISHED;
			case CONNECTING:
				return StateChange.DEVICE_CONNECTION_STATUS_BECAME_CONNECTING;
			// DISCONNECTED, the only value left, maps to the lost change.
			default:
				return StateChange.DEVICE_CONNECTION_STATUS_BECAME_LOST;
		}
	}
}
