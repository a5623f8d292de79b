/*
 * Checkbox preference whose checked state is not saved by the preference framework. User changes
 * go to a LockWifiChangeListener. Every connection event dispatches a LockWifiUpdateTask through
 * an EventDispatcher, with a Handler created along with this object and the preference's context.
 */
package com.velrario.android.control.preferences.ui.connectionsettings;

import android.content.Context;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.velrario.android.control.events.EventDispatcher;
import com.velrario.android.control.model.StateChange;
import com.velrario.android.control.model.events.StateListener;
import com.velrario.android.control.m.b.ConnectionManager;

public class LockWifiCheckBoxPreference extends CheckBoxPreference implements
        StateListener {
	final ConnectionManager connectionManager = ConnectionManager
            .getInstance();
	private final Handler handler = new Handler();

	public LockWifiCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// Set before the view is built, so the framework never writes this checkbox value to
		// shared preferences.
		setPersistent(false);
		OnPreferenceChangeListener listener = new LockWifiChangeListener(this);
		setOnPreferenceChangeListener(listener);
		return super.onCreateView(parent);
	}

	@Override
	public void onConnectionEvent(StateChange change) {
		// No filter on the change value: even NO_CHANGE creates a fresh dispatcher and task.
		new EventDispatcher().dispatch(new LockWifiUpdateTask(this), null,
                handler, getContext(), -1);
	}
}
