/*
 * Opens the soft keyboard on a view that gains focus and closes it when the focus leaves, through
 * the activity's shared input method manager.
 */
package com.velrario.android.control.preferences.ui.appsettings;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The keyboard shows while an MCA name editor has the focus.
 */
class NameFocusListener implements View.OnFocusChangeListener {

	private final ActivityPreferenceAppSettings activity;

	NameFocusListener(ActivityPreferenceAppSettings activity, int index) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			activity.inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
		else {
			// Hiding goes by the view's window token.
			activity.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
