package com.velrario.android.control.core;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.velrario.android.control.androidextended.ControlApplication;

/**
 * The screen configuration found by the startup setup: the size of the activity area measured in
 * portrait and in landscape, saved with the display settings it was measured under.
 */
public class DialogStyler {

	private static final String COMPLETE = "startup_app_configuration_complete";

	private static boolean portrait = true;
	private static boolean cmMode = false;
	private static int portraitWidth = 0;
	private static int portraitHeight = 0;
	private static int landscapeWidth = 0;
	private static int landscapeHeight = 0;

	public static void setPortrait(boolean isPortrait) {
		portrait = isPortrait;
	}

	/**
	 * Loads the saved configuration and tells whether the display settings changed since it was
	 * saved (true also when none was saved).
	 */
	public static boolean checkSettings(SharedPreferences prefs) {
		load(prefs);
		return !currentSettings().equals(prefs.getString("startup_display_settings", ""));
	}

	/**
	 * Takes the size of the activity area measured in that orientation; -1 measures nothing and
	 * only sets the orientation.
	 */
	public static void show(Resources resources, WindowManager windowManager, int width, int height, boolean isPortrait) {
		portrait = isPortrait;
		if (width < 0 || height < 0) {
			return;
		}
		if (isPortrait) {
			portraitWidth = width;
			portraitHeight = height;
		}
		else {
			landscapeWidth = width;
			landscapeHeight = height;
		}
	}

	public static boolean isCmMode() {
		return cmMode;
	}

	/** The saved configuration stays valid under the current display settings. */
	public static void markConfigured(SharedPreferences prefs) {
		prefs.edit().putBoolean(COMPLETE, true).putString("startup_display_settings", currentSettings()).commit();
	}

	public static void startConfig(SharedPreferences prefs) {
		load(prefs);
	}

	public static void finishSplash(SharedPreferences prefs) {
		load(prefs);
	}

	/** Saves both measured sizes with the current display settings and marks the setup complete. */
	public static void saveComplete(SharedPreferences prefs) {
		prefs.edit()
				.putInt("startup_portrait_width", portraitWidth)
				.putInt("startup_portrait_height", portraitHeight)
				.putInt("startup_landscape_width", landscapeWidth)
				.putInt("startup_landscape_height", landscapeHeight)
				.commit();
		markConfigured(prefs);
	}

	/** 0 while that orientation is not measured, else its Configuration orientation. */
	public static int orientationCode(boolean isPortrait) {
		if (isPortrait) {
			return portraitWidth > 0 && portraitHeight > 0 ? Configuration.ORIENTATION_PORTRAIT : 0;
		}
		return landscapeWidth > 0 && landscapeHeight > 0 ? Configuration.ORIENTATION_LANDSCAPE : 0;
	}

	public static boolean hasFixedSize() {
		return getWidth() > 0 && getHeight() > 0;
	}

	public static int getWidth() {
		return portrait ? portraitWidth : landscapeWidth;
	}

	public static int getHeight() {
		return portrait ? portraitHeight : landscapeHeight;
	}

	/** Fits a shown dialog's width to the activity area measured by the setup. */
	public static void style(Dialog dialog) {
		if (hasFixedSize()) {
			dialog.getWindow().setLayout(getWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}

	private static void load(SharedPreferences prefs) {
		cmMode = prefs.getBoolean("startup_cm_mode", false);
		portraitWidth = prefs.getInt("startup_portrait_width", portraitWidth);
		portraitHeight = prefs.getInt("startup_portrait_height", portraitHeight);
		landscapeWidth = prefs.getInt("startup_landscape_width", landscapeWidth);
		landscapeHeight = prefs.getInt("startup_landscape_height", landscapeHeight);
	}

	/** The display's sizes (shorter and longer side), density and font scale. */
	private static String currentSettings() {
		Resources resources = ControlApplication.getAppResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return Math.min(metrics.widthPixels, metrics.heightPixels) + "x"
				+ Math.max(metrics.widthPixels, metrics.heightPixels) + "@" + metrics.densityDpi
				+ "/" + resources.getConfiguration().fontScale;
	}
}
