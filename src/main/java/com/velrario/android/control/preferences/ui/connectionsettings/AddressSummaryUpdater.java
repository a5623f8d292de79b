/*
 * On any context message, whatever its code and arguments, rebuilds the addresses text from the
 * preference and sets it as the row's summary.
 */
package com.velrario.android.control.preferences.ui.connectionsettings;

import android.content.Context;

import com.velrario.android.control.events.EventHandler;

/**
 * Shows this device's addresses in its row.
 */
class AddressSummaryUpdater implements EventHandler {

	private final DeviceAddressesPreference preference;

	AddressSummaryUpdater(DeviceAddressesPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onContextMessage(Context context, int what, Object... args) {
		preference.setSummary(preference.buildAddressSummary());
	}
}
