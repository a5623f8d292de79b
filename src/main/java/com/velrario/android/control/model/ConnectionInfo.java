package com.velrario.android.control.model;

import com.velrario.android.control.app.x32q.data.network.console.ConsoleInfo;
import com.velrario.android.control.connectivity.ConnectionStatus;
import com.velrario.android.control.device.ConsoleType;

import java.net.InetAddress;

/**
 * The console the app connects to: its address, the connection status and what it told about
 * itself.
 */
public class ConnectionInfo {

	/**
	 * Each field is volatile and set on its own, so a reader may see a new address with the old
	 * info until both are set.
	 */
	private volatile InetAddress address;
	private volatile ConnectionStatus status = ConnectionStatus.DISCONNECTED;
	private volatile ConsoleInfo info;

	public InetAddress getAddress() {
		return address;
	}

	public void setAddress(InetAddress address) {
		this.address = address;
	}

	public ConnectionStatus getStatus() {
		return status;
	}

	public void setStatus(ConnectionStatus status) {
		this.status = status;
	}

	/** The console's answer to /xinfo (name, model, version), null before it answered. */
	public ConsoleInfo getInfo() {
		return info;
	}

	public void setInfo(ConsoleInfo info) {
		this.info = info;
	}

	public ConsoleType getConsoleType() {
		// Derived from info on each call, so it follows the console that answered last.
		return ConsoleType.of(info);
	}

	public String getProductVersion() {
		// Null until the console has answered.
		return info == null ? null : info.getVersion();
	}
}
