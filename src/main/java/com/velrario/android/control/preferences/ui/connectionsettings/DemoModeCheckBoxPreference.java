/*
 * Shows and toggles demo mode as a checkbox, with the logic held in a DemoModeController built in
 * the constructor. On each view creation the preference is made persistent and given the
 * controller's change listener, built with this preference as its DemoModeView. Long clicks and
 * connection events are forwarded to the controller, and setCheckedAndEnabled applies both flags
 * at once.
 */
package com.velrario.android.control.preferences.ui.connectionsettings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.velrario.android.control.model.StateChange;
import com.velrario.android.control.model.events.StateListener;

@SuppressLint("NewApi")
public class DemoModeCheckBoxPreference extends CheckBoxPreference implements
		View.OnLongClickListener, StateListener, DemoModeView
{
	private final DemoModeController controller;

	// -------------------------------------------------------------------------
	// ctor and initialization

	public DemoModeCheckBoxPreference( final Context context,
			final AttributeSet attrs )
	{
		super(context, attrs);
		controller = new DemoModeController(context);
	}

	// -------------------------------------------------------------------------

	@Override
	public View onCreateView( final ViewGroup parent )
	{
		setPersistent(true);

		setOnPreferenceChangeListener(controller.createChangeListener(this));

		return super.onCreateView(parent);
	}

	// -------------------------------------------------------------------------
	// callback methods

	@Override
	public boolean onLongClick( final View v )
	{
		controller.handleLongClick();

		// Returning true consumes the long click.
		return true;
	}

	// -------------------------------------------------------------------------

	@Override
	public void onConnectionEvent( final StateChange parameterChange )
	{
		// The change value is not passed on; every event only requests a refresh.
		controller.refreshView();
	}

	// -------------------------------------------------------------------------
	// DemoModeView methods

	@Override
	public void setCheckedAndEnabled( boolean checked, boolean enabled )
	{
		setChecked(checked);
		setEnabled(enabled);
	}
}
