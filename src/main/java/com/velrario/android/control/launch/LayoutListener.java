package com.velrario.android.control.launch;

import android.view.ViewTreeObserver;

/**
 * Each layout of the activity area lets the setup measure it.
 */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private final StartupPlumbActivity activity;

	LayoutListener(StartupPlumbActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout() {
		// Called on every layout pass while registered, so advanceOrientation may run many times.
		activity.advanceOrientation();
	}
}
