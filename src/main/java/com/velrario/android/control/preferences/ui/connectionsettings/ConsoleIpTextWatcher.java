/*
 * Checks the console IP field after each edit. The parsed address goes to the connection helper
 * and sets the field's error state. Then the dialog is reset, or, with ping on, the preference is
 * told to update.
 */
package com.velrario.android.control.preferences.ui.connectionsettings;

import android.text.Editable;
import android.text.TextWatcher;

import com.velrario.android.control.app.x32q.R;
import com.velrario.android.control.m.b.ConnectionManager;
import com.velrario.android.control.net.address.IpAddressParser;
import com.velrario.android.control.preferences.helpers.ConnectionHelper;

import java.net.InetAddress;

/**
 * Reads the typed console address: marks text that is no address (or the console's conflicting
 * one) and, with ping set, pings a valid address.
 */
class ConsoleIpTextWatcher implements TextWatcher {

	private final ConsoleIpEditTextPreference preference;
	private final boolean ping;

	ConsoleIpTextWatcher(ConsoleIpEditTextPreference preference, boolean ping) {
		this.preference = preference;
		this.ping = ping;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The parser gives null for text that is no address, and that null is still passed on as
		// the entered address.
		InetAddress address = IpAddressParser.parse(s.toString());
		ConnectionHelper.getInstance().setEnteredAddress(address);
		ConnectionManager manager = ConnectionManager.getInstance();
		// A conflict needs all three: a parsed address, equal to the console's current one, while
		// the manager reports an IP conflict.
		boolean conflict = address != null && address.equals(manager.getConsole().getAddress()) && manager.hasIpConflict();
		preference.showErrorText(address == null || conflict, conflict);
		if (address == null) {
			// An unparsable entry posts a dialog update with both flags false and the default
			// title.
			preference.postDialogUpdate(false, false,
					preference.getContext().getString(R.string.preference_ip_address_console_title_default));
		}
		else if (ping) {
			preference.onPreferenceUpdated();
		}
	}
}
