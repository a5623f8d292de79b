package com.velrario.android.control.preferences.a;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.velrario.android.control.androidextended.ControlApplication;
import com.velrario.android.control.app.x32q.R;

/**
 * The lines of the Wi-Fi row's summary: the network's name, its signal and the access point's
 * address.
 */
public class SummaryFormatter {

	private final Resources resources;

	public SummaryFormatter(Resources resources) {
		this.resources = resources;
	}

	private WifiInfo wifiInfo() {
		WifiManager wifiManager = (WifiManager) ControlApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
		return wifiManager == null ? null : wifiManager.getConnectionInfo();
	}

	/** The network's name, empty when there is none. */
	public String getFirstLine() {
		WifiInfo info = wifiInfo();
		// Android reports UNKNOWN_SSID when it cannot or will not give the name; that counts as no
		// network.
		if (info == null || info.getSSID() == null || info.getSSID().equals(WifiManager.UNKNOWN_SSID)) {
			return "";
		}
		// Android wraps a UTF-8 name in double quotes; every quote is dropped here.
		return info.getSSID().replace("\"", "");
	}

	/** The signal level, empty without a network. */
	public String getSecondLine() {
		WifiInfo info = wifiInfo();
		// The signal is shown only when the first line names a network.
		if (getFirstLine().length() == 0) {
			return "";
		}
		// getRssi gives the signal strength in dBm.
		return String.format(resources.getString(R.string.preference_wifi_selection_summary_signal), info.getRssi());
	}

	/** The access point's address, at most maxLength characters; empty when unknown. */
	public String getAddressLine(int maxLength) {
		WifiInfo info = wifiInfo();
		String bssid = info == null ? null : info.getBSSID();
		if (bssid == null) {
			return "";
		}
		// Cut to maxLength characters; a shorter address is kept whole.
		return bssid.length() > maxLength ? bssid.substring(0, maxLength) : bssid;
	}
}
