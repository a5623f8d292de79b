package com.velrario.android.control.preferences.loader;

import android.content.Context;
import android.content.res.Resources;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.velrario.android.control.androidextended.ControlApplication;

/**
 * This device's addresses on the Wi-Fi network.
 */
public class AddressHelper {

	private final Resources resources;
	private WifiManager wifiManager;
	/**
	 * 0 stands for no address, both without Wi-Fi and before load has run.
	 */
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

	public void setWifiManager(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	/** This device's IP address, dotted. */
	public String getIpAddress() {
		// setWifiManager must have run first; the address is read anew on each call.
		return toDotted(wifiManager.getConnectionInfo().getIpAddress());
	}

	/** The subnet mask, empty while no DHCP information is known. */
	public String getSubnetMask() {
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		// The netmask uses the same byte order as the address.
		return dhcpInfo == null ? "" : toDotted(dhcpInfo.netmask);
	}

	/** The Wi-Fi MAC address, empty when unknown. */
	public String getMacAddress() {
		// Newer Android versions return a fixed placeholder here rather than the real address.
		String mac = wifiManager.getConnectionInfo().getMacAddress();
		return mac == null ? "" : mac;
	}

	/** Android's int addresses hold the first byte lowest. */
	private static String toDotted(int address) {
		return (address & 0xff) + "." + (address >> 8 & 0xff) + "." + (address >> 16 & 0xff) + "." + (address >>> 24);
	}
}
