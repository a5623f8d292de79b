/*
 * Shows a checkbox for orientation locking whose checked state comes from the shared
 * OrientationState rather than from stored preferences. onCreateView marks it non-persistent and
 * attaches an OrientationChangeListener that is given the default display and an empty
 * DisplayMetrics. It then sets the box from isLocked and fills both summaries.
 */
package com.velrario.android.control.preferences.ui.appsettings;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.velrario.android.control.app.monitor.model.OrientationState;
import com.velrario.android.control.app.x32q.R;
import com.velrario.android.control.core.AppContainer;
import com.velrario.android.control.session.ConsoleSession;

public class OrientationLockPreference extends CheckBoxPreference {

	final OrientationState orientationState   = (OrientationState) AppContainer.getInstance().getEventDispatcher().lookup(OrientationState.class);
	ConsoleSession 		   settingsService	= AppContainer.getInstance().getEventDispatcher();

	public OrientationLockPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
    protected View onCreateView(ViewGroup parent) {
		setPersistent(false);
    	final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    	final Display currentDisplay = wm.getDefaultDisplay();
    	final DisplayMetrics dm = new DisplayMetrics();
		// The DisplayMetrics is passed unfilled; nothing here reads the display metrics into it.
		setOnPreferenceChangeListener(new OrientationChangeListener(this, currentDisplay, dm));
		setChecked(orientationState.isLocked());
	    updateSummary();
        return super.onCreateView(parent);
    }


	/**
	 * The "on" summary names the locked orientation from OrientationState, with reverse variants
	 * counting as the same label. Other orientation values leave the "on" summary unchanged. The
	 * "off" summary names the orientation of the current configuration.
	 */
	final void updateSummary() {
		switch (orientationState.getOrientation()) {
		case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
			setSummaryOn(getContext().getResources().getString(R.string.preference_orientation_lock_setting_summary_landscape));
			break;
		case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
			setSummaryOn(getContext().getResources().getString(R.string.preference_orientation_lock_setting_summary_portrait));
			break;
		}
		
		switch (getContext().getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			setSummaryOff(getContext().getResources().getString(R.string.preference_orientation_lock_setting_summary_portrait));
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			setSummaryOff(getContext().getResources().getString(R.string.preference_orientation_lock_setting_summary_landscape));
			break;
		}

	}

}
