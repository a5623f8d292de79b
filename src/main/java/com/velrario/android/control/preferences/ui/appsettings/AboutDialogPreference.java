/*
 * A settings row that shows an about label with the app version as its summary. When clicked, it
 * runs an AboutClickListener built on this preference. The settings activity hands itself in
 * through setSettingsActivity, and nothing is persisted.
 */
package com.velrario.android.control.preferences.ui.appsettings;

import android.content.Context;
import android.content.res.Resources;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.velrario.android.control.app.monitor.model.OrientationState;
import com.velrario.android.control.app.x32q.R;
import com.velrario.android.control.core.AppContainer;
import com.velrario.android.control.launch.StartupActivity;

public class AboutDialogPreference extends Preference {

	ActivityPreferenceAppSettings settingsActivity;
	private final Resources resources = getContext().getResources();
	/**
	 * Looked up from the app container when the preference is constructed, so the container must
	 * already be initialised when the preference screen is inflated.
	 */
	final OrientationState monitorConfig = (OrientationState) AppContainer.getInstance().getEventDispatcher().lookup(
			OrientationState.class);

	public AboutDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSettingsActivity(ActivityPreferenceAppSettings settingsActivity) {
		this.settingsActivity = settingsActivity;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// Title, summary and click listener are applied again each time a view is created, so the
		// summary shows appVersion as it stands at that moment.
		setPersistent(false);
		setTitle(resources.getString(R.string.preference_about_info_label));

		String versionLabel = resources.getString(R.string.preference_about_info_version);

		// appVersion is set by the startup (AppInitializer).
		setSummary(versionLabel + ": " + StartupActivity.appVersion);

		setOnPreferenceClickListener(new AboutClickListener(this));

		return super.onCreateView(parent);
	}

	/**
	 * Maps true to 1 and false to 0.
	 */
	static int toInt(boolean isSet) {
		return isSet ? 1 : 0;
	}

}
