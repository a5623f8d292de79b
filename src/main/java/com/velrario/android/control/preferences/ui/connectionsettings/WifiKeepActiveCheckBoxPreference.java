/*
 * Checkbox preference whose checked state is not saved by the preference framework. User changes
 * go to a WifiKeepChangeListener. Every connection event dispatches a WifiKeepUpdateTask through
 * an EventDispatcher, with a Handler created along with this object.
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

public class WifiKeepActiveCheckBoxPreference extends CheckBoxPreference
        implements StateListener {
	final ConnectionManager connectionManager = ConnectionManager
            .getInstance();
	private final Handler handler = new Handler();

	public WifiKeepActiveCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// Set before the view is built, so the framework never writes this checkbox value to
		// shared preferences.
		setPersistent(false);
		OnPreferenceChangeListener listener = new WifiKeepChangeListener(this);
		setOnPreferenceChangeListener(listener);
		return super.onCreateView(parent);
	}

	@Override
	public void onConnectionEvent(StateChange change) {
		// Unlike the lock-Wi-Fi preference, this passes a null context; it also runs for
		// NO_CHANGE.
		new EventDispatcher().dispatch(new WifiKeepUpdateTask(this), null,
                handler, null, -1);
	}
}
