/*
 * Settings screen built from the preferences_app resource that ties the custom preferences to the
 * app's preset, mode and connection state. onCreate looks up and configures each preference.
 * Between onStart and onStop, the screen is registered with the console session for message codes
 * 0, 1, 2, 4 and 5 and runs a PrefsMonitor through the console connector. Incoming messages reach
 * onMessage and onContextMessage, which refresh MCA names, forward commands to the preset list or
 * update the mixer notification. Each time the window regains focus, it reloads presets, the
 * auto-save state and names, and stores the mixbus selection.
 */
package com.velrario.android.control.preferences.ui.appsettings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Toast;

import com.velrario.android.control.androidextended.ControlApplication;
import com.velrario.android.control.androidextended.activity.ActivityEvents;
import com.velrario.android.control.androidextended.activity.ActivityHost;
import com.velrario.android.control.app.monitor.tasks.preferences.PrefsMonitor;
import com.velrario.android.control.app.monitor.model.mixbus.MixbusSelectionFactory;
import com.velrario.android.control.app.monitor.model.mixbus.selection.MixbusSelection;
import com.velrario.android.control.app.monitor.model.preset.ModeState;
import com.velrario.android.control.app.monitor.model.preset.PresetStore;
import com.velrario.android.control.app.x32q.R;
import com.velrario.android.control.connectivity.wifi.ErrorReporter;
import com.velrario.android.control.console.ConsoleEventListener;
import com.velrario.android.control.core.AppContainer;
import com.velrario.android.control.events.EventDispatcher;
import com.velrario.android.control.events.EventHandler;
import com.velrario.android.control.m.b.ConnectionManager;
import com.velrario.android.control.model.StateChange;
import com.velrario.android.control.notification.ControllerFactory;
import com.velrario.android.control.notification.model.MixerController;
import com.velrario.android.control.notification.model.MixerEvent;
import com.velrario.android.control.paging.monitor.base.MonitorTask;
import com.velrario.android.control.paging.worker.ConsoleConnector;
import com.velrario.android.control.paging.worker.ConsoleConnectorProvider;
import com.velrario.android.control.preferences.ui.appsettings.menu.ContextMenuHandler;
import com.velrario.android.control.session.ConsoleSession;

import java.util.List;

public class ActivityPreferenceAppSettings extends PreferenceActivity implements ConsoleEventListener,
ActivityHost, EventHandler {
	public InputMethodManager inputMethodManager;
	private McaPresetsListPreference mcaPresetsPreference;
	private McaPresetAutoSaveCheckBoxPreference autoSavePreference;
	EditTextPreference[] mcaNameEditors;
	private AboutDialogPreference aboutPreference;
	private OrientationLockPreference orientationLockPreference;
	private ScreenLockPreference screenLockPreference;
	private SharedPreferences prefs;
	private MixerController notificationController;
	private MonitorTask prefsClient;
	private ContextMenuHandler contextMenuHandler;
	/**
	 * Field initialisers read the app container, so it must exist before this activity is
	 * constructed.
	 */
	private final ConsoleSession consoleSession = AppContainer.getInstance().getEventDispatcher();
	private final MixbusSelection mixbusSelection = MixbusSelectionFactory.getInstance();
	private final PresetStore presetManager = PresetStore.getInstance();
	/**
	 * A dispatcher of its own, used only to pass device changes on.
	 */
	private final EventDispatcher settingsNotifier = new EventDispatcher();
	private final ConsoleConnector consoleConnector = ConsoleConnectorProvider.getConnector();

	/**
	 * Static entry that lets other classes in the package reach the private toast.
	 */
	static void dispatchSettingsChar(ActivityPreferenceAppSettings activityPreferenceAppSettings, char letter) {
		activityPreferenceAppSettings.showFilterToast(letter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When opened before StartupActivity has launched the main screen, the activity closes at
		// once and builds nothing.
		if (!ControlApplication.isInitialized()) {
			Log.e("ActPrefAppSettings", "restart at some point");
			finish();
		}
		else {
			// The same preferences file the startup activities use, so values such as screen_lock
			// are shared with them.
			prefs = getSharedPreferences("mgeu_android_control_app_phone_global_preferences", Context.MODE_PRIVATE);
			addPreferencesFromResource(R.xml.preferences_app);

			inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			ListView lv = getListView();
			lv.setBackgroundColor(Color.TRANSPARENT);
			// A transparent cache colour hint keeps the list from painting an opaque background
			// while scrolling.
			lv.setCacheColorHint(Color.TRANSPARENT);

			ViewParent listParent = lv.getParent();
			if (listParent instanceof View) {
				((View) listParent).setBackgroundColor(Color.TRANSPARENT);
			}

			// add a class that handles long clicks on the setting items
			lv.setOnItemLongClickListener(new ListLongClickListener(this));
			// These setup steps must finish before onStart, which registers mcaPresetsPreference
			// with ErrorReporter.
			contextMenuHandler = new ContextMenuHandler();
			notificationController = ControllerFactory.getInstance();
			findOrientationPreference();
			findScreenLockPreference();
			findAutoSavePreference();
			setupMcaPresets();
			setupMcaNameEditors();
			setupAboutPreference();
		}
	}

	/**
	 * Each registration builds a new PrefsMonitor, and unregisterPrefsListener stops and releases
	 * it, so the two calls must alternate.
	 */
	private void registerPrefsListener() {
		prefsClient = new PrefsMonitor("Prefs", this);
		consoleConnector.start(prefsClient);
	}

	@Override
	protected void onStart() {

		super.onStart();

		ErrorReporter.addListener(mcaPresetsPreference);
		((ControllerFactory) notificationController).setContext(this);
		// These codes must match the list passed to unregister in onStop.
		consoleSession.register(this, new int[] { 0, 1, 2, 4, 5 });

		// Before Honeycomb, onStop may not be called before the process is killed, so on those
		// versions the monitor runs from onResume to onPause instead of from onStart to onStop.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			registerPrefsListener();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			registerPrefsListener();
		}
		// FLAG_KEEP_SCREEN_ON follows the screen_lock preference. It is checked here and again on
		// focus changes, so a change made on this screen applies when focus returns.
		if (prefs.getBoolean("screen_lock", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Regaining focus, for example after a preference dialog closes, refreshes presets and
		// names and saves the mixbus selection.
		if (hasFocus) {
			refreshPresets();
			saveMixbusSelection();
		}
		if (prefs.getBoolean("screen_lock", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	private void unregisterPrefsListener() {
		consoleConnector.stop(prefsClient);
		prefsClient.release();
		prefsClient = null;
	}

	@Override
	protected void onPause() {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			unregisterPrefsListener();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {

		ErrorReporter.removeListener(mcaPresetsPreference);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			unregisterPrefsListener();
		}

		consoleSession.unregister(this, 0, 1, 2, 4, 5);

		super.onStop();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	private void findOrientationPreference() {
		orientationLockPreference = (OrientationLockPreference)
				findPreference("orientation_lock_state");
	}

	private void findScreenLockPreference() {
		screenLockPreference = (ScreenLockPreference)
				findPreference("screen_lock_state");
	}

	private void setupMcaPresets() {
		mcaPresetsPreference = (McaPresetsListPreference)
				findPreference("mca_preset_selection");
		// registerForContextMenu on the list makes long presses reach onCreateContextMenu below.
		mcaPresetsPreference.attach(this);

		// long clicks on list items open a context menu
		registerForContextMenu(getListView());
		mcaPresetsPreference.updateSummary();

		// remove preference category for presets
		PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("settings_preference_screen");
		PreferenceCategory presetCategory = (PreferenceCategory) findPreference("presets_category");
		// Removing the category takes it and its children off the displayed screen.
		preferenceScreen.removePreference(presetCategory);
	}

	private void findAutoSavePreference() {
		autoSavePreference = (McaPresetAutoSaveCheckBoxPreference)
				findPreference("mca_preset_auto_save_state");
	}

	private void setupAboutPreference() {
		aboutPreference = (AboutDialogPreference)
				findPreference("about_dialog");
		aboutPreference.setSettingsActivity(this);
	}

	private void setupMcaNameEditors() {
		final ModeState currentModeConfig = (ModeState) AppContainer.getInstance().getEventDispatcher()
				.lookup(
						ModeState.class);
		// Four editors, keyed mca1_name_editor to mca4_name_editor; editor i shows
		// ModeState.getMcaName(i), with i counted from 0.
		mcaNameEditors = new EditTextPreference[4];

		// One filter array shared by all four editors: a limit of 12 characters, then
		// NameInputFilter.
		final InputFilter[] inputFilters = new InputFilter[] {
				new InputFilter.LengthFilter(12), createNameFilter() };

		for (int i = 0; i < mcaNameEditors.length; i++) {
			mcaNameEditors[i] = (EditTextPreference) findPreference("mca" + (i + 1) + "_name_editor");
			if (mcaNameEditors[i] == null) {
				// A missing key in the preference XML stops onCreate with an exception instead of
				// leaving a null slot.
				throw new IllegalStateException(
						"Mca '" + (i + 1) + "' does not have a corresponding entry in preferences.xml file",
						new IllegalStateException());
			}

			// set all name editor characteristics
			mcaNameEditors[i].getEditText().setFilters(inputFilters);
			mcaNameEditors[i].getEditText().setHint(
					getResources().getString(R.string.preference_mca_label_prefix) + (i + 1));
			mcaNameEditors[i].getEditText().setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			mcaNameEditors[i].getEditText().setOnFocusChangeListener(new NameFocusListener(this, i));
			mcaNameEditors[i].setOnPreferenceChangeListener(new NameChangeListener(this));

			final String mcaName = currentModeConfig.getMcaName(i);
			mcaNameEditors[i].setText(mcaName);
			mcaNameEditors[i].setSummary(mcaName);
		}
	}

	private InputFilter createNameFilter() {
		return (new NameInputFilter(this, true));
	}

	private void showFilterToast(char character) {
		// Whitespace gets a fixed message; any other character is formatted into the symbol
		// message, so '#' fills its placeholder.
		final String messageFormat = Character.isWhitespace(character)
				? getResources().getString(
						R.string.preference_mca_name_filter_toast_unallowed_whitespace)

						: String.format(
								getResources().getString(
										R.string.preference_mca_name_filter_toast_unallowed_symbol),
										character);

								final Toast toast = Toast.makeText(this, messageFormat, Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
	}

	private void updateAutoSaveState() {

		autoSavePreference.setChecked(presetManager.isAutoSave());
		// The checkbox is enabled only when the store supports auto-save, whatever its checked
		// state.
		autoSavePreference.setEnabled(presetManager.isAutoSaveSupported());
	}

	private void refreshMcaNames() {

		final ModeState currentModeConfig = (ModeState) AppContainer.getInstance()
				.getEventDispatcher().lookup(
						ModeState.class);

		if (mcaNameEditors != null) {
			for (int i = 0; i < mcaNameEditors.length; i++) {
				if (mcaNameEditors[i] != null) {
					final String mcaName = currentModeConfig.getMcaName(i);
					// Only editors whose summary differs are rewritten, so an unchanged name is
					// left as it is.
					if (!mcaName.equals(mcaNameEditors[i].getSummary())) {
						mcaNameEditors[i].setText(mcaName);
						mcaNameEditors[i].setSummary(mcaName);
					}
				}
			}
		}
	}

	private void refreshPresets() {

		// Command 3 goes to the preset list first; onMessage(4) then updates auto-save and, by
		// falling through, sends command 4 to the list as well.
		mcaPresetsPreference.sendCommand(3);
		onMessage(4);
		refreshMcaNames();
	}

	private void saveMixbusSelection() {

		final SharedPreferences.Editor editor = prefs.edit();

		editor.putInt("mixbus_selection", mixbusSelection.getSelection());

		// mixbus_selection is always written; while there is no connection, the same value is also
		// written under mixbus_selection_connected.
		if (!ConnectionManager.getInstance().isConnected()) {
			editor.putInt("mixbus_selection_connected", mixbusSelection.getSelection());
		}

		editor.commit();
	}

	@Override
	public void onDevicesChanged(List deviceIds) {

		// Passed on with code 0 and the device ids as the argument.
		settingsNotifier.dispatch(this, this, null,
				null, 0,
				deviceIds);
	}

	@Override
	public void onConnectionEvent(StateChange event) {

		// placeholder, not required here
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// A view other than the list itself counts as a list item and uses the preset list's
		// selected index. The list view uses the active preset index, which makes the active flag
		// true.
		final boolean isListItem = !v.equals(getListView());

		final int cellIndex = isListItem
				? mcaPresetsPreference.getSelectedIndex()
						: presetManager.getActiveIndex();

		contextMenuHandler.handle(menu, v, menuInfo, isListItem, cellIndex,
				cellIndex == presetManager.getActiveIndex(), mcaPresetsPreference);
	}

	@Override
	public void onMessage(int what, Object... args) {

		// Codes not listed here, such as 1, are ignored.
		switch (what) {

		case 0:
			// Posts the monitor to the connector, then dispatches code 2 through a new dispatcher.
			consoleConnector.post(prefsClient);
			new EventDispatcher().dispatch(this, this, null, null,
					2);
			break;

		case 2:
			refreshMcaNames();
			break;

		case 4:
			// There is no break here: code 4 updates auto-save and is then forwarded with its
			// arguments, like 3 and 5.
			updateAutoSaveState();

		case 5:
		case 3:
			mcaPresetsPreference.sendCommand(what, args);

			break;
		}
	}

	@Override
	public void onContextMessage(Context context, int what, Object... args) {

		switch (what) {

		case 0:
			ActivityEvents.dispatch(this, context, what, args);
			break;

		case 2:
			// A valid selection resets the notification state to 0; an invalid one shows the
			// invalid-selection event.
			if (mixbusSelection.isValid()) {
				notificationController.setState(0);
			}
			else {
				notificationController.show(MixerEvent.MIXBUS_SELECTION_BECAME_INVALID);
			}
			break;
		}

	}

	@Override
	public void dispatchEvent(Object... args) {
		// Arguments go to the console through the current PrefsMonitor, which exists only while it
		// is registered.
		consoleConnector.post(prefsClient, args);
	}

	@Override
	public Activity getActivity() {
		// The activity itself serves as the ActivityHost's activity.
		return this;
	}
}
