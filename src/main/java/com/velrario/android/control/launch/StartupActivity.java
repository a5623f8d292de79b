/*
 * Splash screen that prepares the app before the main screen. It initialises the module container,
 * measures the display to choose portrait or landscape, and compares stored preferences with the
 * current settings to decide whether dialog layout configuration is still needed. When it is
 * needed, the orientation is pinned and StartupPlumbActivity is started for a result; its return
 * sets startupComplete, so onResume shows a progress bar and runs PollRunnable on a background
 * thread. When configuration is already complete, onResume starts LaunchRunnable instead. The
 * static fields outlive a single instance, so the orientation probe and the startup state carry
 * over when the activity is recreated.
 */
package com.velrario.android.control.launch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrario.android.control.androidextended.ControlApplication;
import com.velrario.android.control.androidextended.activity.ActivityEvents;
import com.velrario.android.control.app.monitor.client.ClientModule;
import com.velrario.android.control.app.monitor.client.ClientStatusModule;
import com.velrario.android.control.app.monitor.model.OrientationState;
import com.velrario.android.control.app.monitor.model.mixbus.MixbusModule;
import com.velrario.android.control.app.monitor.model.preset.ModeState;
import com.velrario.android.control.app.monitor.setup.MonitorModule;
import com.velrario.android.control.app.monitor.ui.connection.ConnectionModule;
import com.velrario.android.control.app.monitor.ui.screenbuildup.MainActivity;
import com.velrario.android.control.app.x32q.R;
import com.velrario.android.control.console.device.DeviceModule;
import com.velrario.android.control.core.AppContainer;
import com.velrario.android.control.core.AppInitializer;
import com.velrario.android.control.core.DialogStyler;
import com.velrario.android.control.model.StateChange;

public class StartupActivity extends ActivityEvents {

	private static boolean isPortrait = true;
	private static boolean startupComplete = false;
	/**
	 * -2 marks that no orientation has been chosen yet in this process; applyOrientation replaces
	 * it with an ActivityInfo constant.
	 */
	private static int requestedOrientation = -2;
	private static int alternateOrientation = -2;
	TextView actionText;
	TextView configText;
	ProgressBar progressBar;
	private TextView iconText;
	SharedPreferences prefs;
	boolean configComplete = false;
	private final AppContainer container = AppContainer.create(MonitorModule.class, ConnectionModule.class,
			ClientModule.class, ClientStatusModule.class, ModeState.class, MixbusModule.class,
			DeviceModule.class, OrientationState.class);
	int pollCount = 0;
	public static String appVersion;
	public static int startupCounter = 0;

	/**
	 * Static entry for other classes in the package: it blocks the caller for about 40 ms and
	 * returns value unchanged, so awaitStep(a, 5) returns 5.
	 */
	static int awaitStep(StartupActivity activity, int value) {
		return activity.sleepThenReturn(value);
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		container.init();
		AppInitializer.initialize();
		setContentView(R.layout.activity_startup);

		actionText = (TextView) findViewById(R.id.splash_action_text);
		iconText = (TextView) findViewById(R.id.splash_icon);
		configText = (TextView) findViewById(R.id.splash_config_text);
		progressBar = (ProgressBar) findViewById(R.id.splash_config_progress);

		prefs = getSharedPreferences("mgeu_android_control_app_phone_global_preferences", Context.MODE_PRIVATE);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display defaultDisplay = wm.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		defaultDisplay.getMetrics(displayMetrics);
		// Equal width and height count as landscape; a 1080 x 1920 display gives portrait.
		isPortrait = displayMetrics.widthPixels < displayMetrics.heightPixels;
		DialogStyler.setPortrait(isPortrait);

		configComplete = prefs.getBoolean("startup_app_configuration_complete", false);

		// Called only for its side effect here; the result is not used while the stored flag is
		// false.
		if (!configComplete) {
			DialogStyler.checkSettings(prefs);
		}

		if (configComplete) {
			// A true result means the settings no longer match the stored configuration, so it
			// overrides the stored flag.
			configComplete = !DialogStyler.checkSettings(prefs);

			if (configComplete) {

				DialogStyler.show(getResources(), getWindowManager(), -1, -1, isPortrait);
				if (DialogStyler.isCmMode()) {
					DialogStyler.markConfigured(prefs);
					startupComplete = true;
					// The early return skips the orientation probe and the plumbing activity;
					// onResume then takes the already-configured path.
					return;
				}
			}

			if (!configComplete) {
				configText.setText(getResources().getString(R.string.startup_splash_text_settings_changed)
						+ "\n" + getResources().getString(R.string.startup_config_text));
				startupComplete = false;
			}
		}

		if (!configComplete) {
			// Runs only while the static sentinel is unset, so the probe happens once per process
			// even if the activity is recreated.
			if (requestedOrientation == -2) {
				// request the orientation matching the current rotation and check whether the system reverses it

				boolean reversed = defaultDisplay.getRotation() == Surface.ROTATION_180
						|| defaultDisplay.getRotation() == Surface.ROTATION_270;
				applyOrientation(reversed);
				// The rotation is read again around setRequestedOrientation; a change shows that
				// the system applied the request in the opposite direction.
				int rot = defaultDisplay.getRotation();
				setRequestedOrientation(requestedOrientation);

				if (defaultDisplay.getRotation() != rot) {
					// system reversed the rotation - set up inverse cases
					applyOrientation(!reversed);
					setRequestedOrientation(requestedOrientation);

					// Stores that the device reverses rotations, so the fact outlasts this
					// process.
					SharedPreferences.Editor edit = prefs.edit();
					edit.putBoolean("system_rotation_behaviour_unusual", true);
					edit.commit();
				}
			}
		}

		if (!startupComplete) {
			// The plumbing activity's result arrives in onActivityResult, which sets
			// startupComplete before onResume runs.
			if (!configComplete && !AppContainer.isReady()) {

				DialogStyler.show(getResources(), getWindowManager(), -1, -1, isPortrait);
				startActivityForResult(
						new Intent(ControlApplication.getAppContext(), StartupPlumbActivity.class), 1);
				// return and wait for callback here
			}
			else {
				// no need for configuring, assume dialogs are set up from previous use
				DialogStyler.markConfigured(prefs);
				startupComplete = true;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result counts as completion, whatever the request or result code.
		startupComplete = true;
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Picks the requested orientation on the current axis and the alternate on the other axis.
	 * Reverse constants are used only from API 9, so older devices fall back to the plain ones.
	 * For example, portrait with reversed true on a newer device gives reverse portrait and
	 * reverse landscape.
	 */
	private void applyOrientation(final boolean reversed) {
		if (isPortrait) {
			if (reversed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				alternateOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			}
			else {
				requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				alternateOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
		}
		else {
			if (reversed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				alternateOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			}
			else {
				requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				alternateOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (startupComplete) {
			if (!configComplete) {

				DialogStyler.startConfig(prefs);
				configText.setVisibility(View.VISIBLE);
				iconText.setBackgroundResource(R.drawable.ic_launcher);
				progressBar.setVisibility(View.VISIBLE);
				actionText.setVisibility(View.VISIBLE);
				actionText.setText(R.string.startup_splash_text_config);
				// The bar's maximum comes from ProgressCounter, and the same count goes to
				// PollRunnable so both work on one scale.
				int splashProgressMax = (new ProgressCounter()).count();
				progressBar.setMax(splashProgressMax);
				new Thread(new PollRunnable(this, splashProgressMax)).start();
			}
			else {
				String mode = "";
				if (DialogStyler.isCmMode()) {
					// After the leading space is trimmed, iconText shows "CM" in CM mode and is
					// empty otherwise.
					mode = mode + " CM";
				}
				iconText.setText(mode.trim());
				DialogStyler.finishSplash(prefs);
				new Thread(new LaunchRunnable(this)).start();
			}
		}
	}

	private void clearOrientation() {

	}

	@Override
	protected void onPause() {
		// Before Honeycomb, onStop may not run before the process is killed, so the call moves to
		// onPause there; from Honeycomb on, onStop makes it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			clearOrientation();
		}
		actionText.setText(R.string.startup_splash_text_launch);
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			clearOrientation();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		actionText = null;
		configText = null;
		progressBar = null;
		iconText = null;
		super.onDestroy();
	}

	/**
	 * An interrupted sleep is logged, and the value is still returned.
	 */
	private final int sleepThenReturn(final int value) {
		try {
			Thread.sleep(40);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		return value;
	}

	final void launchMainActivity() {

		// Set before MainActivity starts; the settings screen checks this flag and closes itself
		// when it is unset.
		ControlApplication.markInitialized();

		Intent launchIntent = new Intent(ControlApplication.getAppContext(), MainActivity.class);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(launchIntent);
		// Finishing removes the splash from the back stack.
		finish();
	}

	@Override
	public void onConnectionEvent(StateChange event) {

	}

	@Override
	public void dispatchEvent(Object... args) {

	}


}
