/*
 * Reads the app's version name from the package manager into StartupActivity.appVersion once, and
 * later calls skip the lookup while it is non-null.
 */
package com.velrario.android.control.core;

import android.content.Context;
import android.content.pm.PackageManager;

import com.velrario.android.control.androidextended.ControlApplication;
import com.velrario.android.control.launch.StartupActivity;

/**
 * App-wide values set once at startup.
 */
public class AppInitializer {

	public static void initialize() {
		if (StartupActivity.appVersion == null) {
			Context context = ControlApplication.getAppContext();
			try {
				StartupActivity.appVersion = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).versionName;
			}
			catch (PackageManager.NameNotFoundException e) {
				// An empty string still counts as set, so the lookup is not retried.
				StartupActivity.appVersion = "";
			}
		}
	}
}
