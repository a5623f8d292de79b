/*
 * Shows a layout in both orientations so DialogStyler can size its dialogs for each. The layout
 * listener and every configuration change call advanceOrientation, which measures the activity
 * area, passes its size to DialogStyler.show when that orientation has not been measured yet, and
 * then requests whichever orientation is still missing. Once both have been seen, it saves
 * completion, returns RESULT_OK and finishes, which leads to StartupActivity.onActivityResult.
 */
package com.velrario.android.control.launch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.velrario.android.control.app.x32q.R;
import com.velrario.android.control.core.DialogStyler;

public class StartupPlumbActivity extends Activity {

	private View activityArea = null;
	private boolean portraitSeen = false;
	private boolean landscapeSeen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startup_plumb);
		activityArea = findViewById(R.id.activity_area);
		activityArea.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		advanceOrientation();
	}

	final void advanceOrientation() {
		if (activityArea != null) {
			boolean isPortrait = activityArea.getWidth() < activityArea.getHeight();
			if ((isPortrait && !portraitSeen) || (!isPortrait && !landscapeSeen)
					|| DialogStyler.orientationCode(isPortrait) == 0
					|| DialogStyler.orientationCode(isPortrait) == 0) {
				DialogStyler.show(getResources(), getWindowManager(), activityArea.getWidth(), activityArea.getHeight(),
						isPortrait);
			}

			if (isPortrait) {
				portraitSeen = true;
			} else {
				landscapeSeen = true;
			}
			// Portrait is requested first. Starting in landscape marks landscape as seen and
			// requests portrait; the next call then completes.
			if (!portraitSeen) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (!landscapeSeen) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				SharedPreferences prefs = getSharedPreferences(
						"mgeu_android_control_app_phone_global_preferences", Context.MODE_PRIVATE);
				DialogStyler.saveComplete(prefs);
				// Cleared so that later layout or configuration callbacks stop at the null check.
				activityArea = null;
				setResult(Activity.RESULT_OK);
				finish();
				finishActivity(Activity.RESULT_OK);
			}
		}
	}

	@Override
	protected void onDestroy() {
		activityArea = null;
		super.onDestroy();
	}

}
