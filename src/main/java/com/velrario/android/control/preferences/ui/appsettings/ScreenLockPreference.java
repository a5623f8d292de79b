/*
 * Shows a checkbox for screen locking whose checked state is read from the "screen_lock" flag in a
 * named private SharedPreferences file, defaulting to false. Changes go to a
 * ScreenLockChangeListener.
 */
package com.velrario.android.control.preferences.ui.appsettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.velrario.android.control.app.monitor.model.OrientationState;
import com.velrario.android.control.core.AppContainer;
import com.velrario.android.control.session.ConsoleSession;

public class ScreenLockPreference extends CheckBoxPreference {

	@SuppressWarnings("unused")
	final OrientationState  screenState 	= (OrientationState) AppContainer.getInstance().getEventDispatcher().lookup(OrientationState.class);
	@SuppressWarnings("unused")
	ConsoleSession 		settingsService	= AppContainer.getInstance().getEventDispatcher();

	public ScreenLockPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
    protected View onCreateView(ViewGroup parent) {
		// Non-persistent, so the base class does not write its own key; the checked state shown
		// comes only from the named file read below.
		setPersistent(false);
		final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		setOnPreferenceChangeListener(new ScreenLockChangeListener(this));
		final SharedPreferences sp = getContext().getSharedPreferences("mgeu_android_control_app_phone_global_preferences", Context.MODE_PRIVATE);
		setChecked(sp.getBoolean("screen_lock", false));
        return super.onCreateView(parent);
    }
}
