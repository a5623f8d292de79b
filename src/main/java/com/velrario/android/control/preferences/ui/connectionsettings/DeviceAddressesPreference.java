/*
 * Shows this device's network addresses as the preference summary: IP address and subnet mask
 * always, MAC address when one is reported. Address values come from an AddressHelper built from
 * the resources and given the Wi-Fi manager through setWifiManager. Each connection event
 * dispatches an AddressSummaryUpdater for this preference on the handler field, and
 * buildAddressSummary produces the summary text. A not-connected event first marks the network
 * down in the shared ConnectionManager.
 */
package com.velrario.android.control.preferences.ui.connectionsettings;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.velrario.android.control.app.x32q.R;
import com.velrario.android.control.events.EventDispatcher;
import com.velrario.android.control.model.StateChange;
import com.velrario.android.control.model.events.StateListener;
import com.velrario.android.control.m.b.ConnectionManager;
import com.velrario.android.control.preferences.loader.AddressHelper;

// -----------------------------------------------------------------------------

public class DeviceAddressesPreference extends Preference implements
		StateListener
{
	private final Resources resources;
	final AddressHelper addressHelper;

	/**
	 * Created on the constructing thread and so bound to its looper; used as the dispatch target
	 * in onConnectionEvent.
	 */
	private final Handler handler = new Handler();

	WifiManager wifiManager;

	ConnectivityManager connectivityManager;

	// -------------------------------------------------------------------------

	public DeviceAddressesPreference( final Context context,
			final AttributeSet attrs )
	{
		super(context, attrs);

		resources = context.getResources();
		addressHelper = new AddressHelper(this.resources);
	}

	// -------------------------------------------------------------------------

	void setWifiManager( final WifiManager wifiManager )
	{
		this.wifiManager = wifiManager;
		// Stored here and also passed on to the address helper that supplies the IP, subnet and
		// MAC values.
		addressHelper.setWifiManager(wifiManager);
	}

	// -------------------------------------------------------------------------

	void setConnectivityManager( final ConnectivityManager connectivityManager )
	{
		this.connectivityManager = connectivityManager;
	}

	// -------------------------------------------------------------------------

	@Override
	protected View onCreateView( final ViewGroup parent )
	{
		return super.onCreateView(parent);
	}

	// -------------------------------------------------------------------------

	@Override
	public void onConnectionEvent( final StateChange stateChange )
	{
		// Only the not-connected change updates the shared network state before dispatch; every
		// other change goes straight to the dispatch.
		if (stateChange == StateChange.NETWORK_STATUS_BECAME_NOT_CONNECTED)
		{
			ConnectionManager.getInstance().updateNetworkState(ConnectionManager.NETWORK_DOWN);
		}

		final EventDispatcher eventDispatcher = new EventDispatcher();

		eventDispatcher.dispatch(new AddressSummaryUpdater(this),
				null, handler, null, -1);
	}

	// -------------------------------------------------------------------------

	final String buildAddressSummary()
	{
		final String ipAddressStr = addressHelper.getIpAddress();
		final String subnetMask = addressHelper.getSubnetMask();
		String summary = resources
				.getString(R.string.preference_this_device_info_summary_ip)
				+ " "
				+ ipAddressStr;
		summary += "\n"
				+ resources
						.getString(R.string.preference_this_device_info_summary_subnet)
				+ " " + subnetMask;
		final String macAddress = addressHelper.getMacAddress();
		// The MAC line is added only for a non-empty value, so the summary has two or three lines.
		if (macAddress.length() != 0)
			summary += "\n"
					+ resources
							.getString(R.string.preference_this_device_info_summary_mac)
					+ " " + macAddress;
		return summary;
	}

}
