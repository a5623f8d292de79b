package com.velrario.android.control.preferences.loader;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiManager;

import com.velrario.android.control.androidextended.ControlApplication;

/**
 * This device's address on the Wi-Fi network.
 */
public class AddressHelper {

	private final Resources resources;
	private int ipAddress = 0;

	public AddressHelper(Resources resources) {
		this.resources = resources;
	}

	/** Reads the current address. */
	public void load() {
		WifiManager wifiManager = (WifiManager) ControlApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
		ipAddress = wifiManager == null || wifiManager.getConnectionInfo() == null ? 0
				: wifiManager.getConnectionInfo().getIpAddress();
	}
}
