/*
 * Clickable preference that shows Wi-Fi status text built by a SummaryFormatter. Clicks go to a
 * WifiClickListener. On each connection event other than NO_CHANGE, it builds a summary from the
 * formatter's lines. It adds an address line when the ConnectionManager reports CONNECTED. It
 * hands the text to a WifiUpdateTask through an EventDispatcher.
 */
package com.velrario.android.control.preferences.ui.connectionsettings;

import android.content.Context;
import android.content.res.Resources;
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
import com.velrario.android.control.m.b.ConnectionState;
import com.velrario.android.control.preferences.a.SummaryFormatter;

public class WifiPreference extends Preference implements StateListener {
	static final StateChange initialState = null;
	private final ConnectionManager connectionManager = ConnectionManager
            .getInstance();
	/**
	 * Field initializers run after the super constructor has returned, so getContext() is already
	 * set here.
	 */
	private final Resources resources = getContext().getResources();
	private final SummaryFormatter summaryFormatter = new SummaryFormatter(
            resources);
	private final Handler handler = new Handler();

	public WifiPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		OnPreferenceClickListener customListener = new WifiClickListener(this);
		setOnPreferenceClickListener(customListener);
		return super.onCreateView(parent);
	}

	@Override
	public void onConnectionEvent(StateChange change) {
		if (change != StateChange.NO_CHANGE) {
			// Connection state is read once here, and buildSummary reads it again before adding
			// the address.
			boolean isConnected = connectionManager.getNetworkState()
                    == ConnectionState.CONNECTED;
			String summaryText = buildSummary(isConnected);
			new EventDispatcher().dispatch(new WifiUpdateTask(this,
                    summaryText), null, handler, null, -1);
		}
	}

	private String buildSummary(boolean isConnected) {
		// Joins the formatter's lines with newlines: a first line "A" and a second line "B" give
		// "A\nB". An empty first line gives just "B", with no leading newline.
		String summaryText = summaryFormatter.getFirstLine();
		if (summaryText.length() != 0)
			summaryText += "\n";
		summaryText += summaryFormatter.getSecondLine();
		// The address is added only when the caller's snapshot and a fresh read both say
		// CONNECTED.
		if (isConnected
                && connectionManager.getNetworkState()
                == ConnectionState.CONNECTED) {
			String addressLine = summaryFormatter.getAddressLine(20);
			if (addressLine.length() != 0) {
				summaryText += "\n";
				summaryText += addressLine;
			}
		}
		// When the formatter yields no text at all, a fixed string resource is shown instead of a
		// blank summary.
		if (summaryText.length() == 0)
			summaryText = resources
                    .getString(R.string.preference_wifi_selection_summary_null);
		return summaryText;
	}
}
