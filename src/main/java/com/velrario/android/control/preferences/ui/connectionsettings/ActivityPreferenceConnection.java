/*
 * Runs the connection settings screen as a legacy PreferenceActivity. It loads the connection
 * preference layout and gives each custom preference its stored summary text and the system
 * services it needs. While the activity is started, each preference is subscribed to ErrorReporter
 * and the activity to console session events. A monitor task is started through the shared console
 * connector and stopped again, and the event handlers post to it. Every window focus change resets
 * the preferences and writes the console address and summaries back to one SharedPreferences file.
 */
package com.velrario.android.control.preferences.ui.connectionsettings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.velrario.android.control.androidextended.ControlApplication;
import com.velrario.android.control.androidextended.activity.ActivityHost;
import com.velrario.android.control.app.monitor.model.mixbus.MixbusSelectionFactory;
import com.velrario.android.control.app.monitor.model.mixbus.selection.MixbusSelection;
import com.velrario.android.control.app.monitor.tasks.preferences.PrefsMonitor;
import com.velrario.android.control.app.x32q.R;
import com.velrario.android.control.model.ConnectionInfo;
import com.velrario.android.control.model.StateChange;
import com.velrario.android.control.connectivity.wifi.ErrorReporter;
import com.velrario.android.control.connectivity.wifi.PreferenceDefaults;
import com.velrario.android.control.model.events.StateListener;
import com.velrario.android.control.m.b.ConnectionManager;
import com.velrario.android.control.console.ConsoleEventListener;
import com.velrario.android.control.session.ConsoleSession;
import com.velrario.android.control.core.AppContainer;
import com.velrario.android.control.notification.ControllerFactory;
import com.velrario.android.control.notification.model.MixerController;
import com.velrario.android.control.notification.model.MixerEvent;
import com.velrario.android.control.events.EventDispatcher;
import com.velrario.android.control.events.EventHandler;
import com.velrario.android.control.paging.worker.ConsoleConnector;
import com.velrario.android.control.paging.worker.ConsoleConnectorProvider;
import com.velrario.android.control.paging.monitor.base.MonitorTask;

import java.net.InetAddress;
import java.util.List;

@SuppressWarnings({"deprecation"})
public class ActivityPreferenceConnection
        extends PreferenceActivity
        implements
        ConsoleEventListener,
        ActivityHost,
        EventHandler {

    // Assigned in onCreate and left null until then.
    public InputMethodManager inputMethodManager;

    // Typed as StateListener because it holds either a DemoModeCheckBoxPreference or a
    // DemoModeSwitchPreference, depending on the API level.
    private StateListener demoModePreference;
    private ConsoleIpEditTextPreference consoleIpPreference;
    private WifiPreference wifiPreference;
    private LockWifiCheckBoxPreference lockWifiPreference;
    private WifiKeepActiveCheckBoxPreference wifiKeepActivePreference;
    private DeviceAddressesPreference deviceAddressesPreference;

    // Opened in onCreate; holds the three summaries, the console IP, the mixbus selection keys and
    // the screen_lock flag.
    private SharedPreferences preferences;

    private MixerController notificationController;

    // Non-null only between registerMonitor and unregisterMonitor; getMonitorTask, dispatchEvent
    // and onMessage read it as it is at that moment.
    private MonitorTask monitorTask;

    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;

    // Shared instances obtained once per activity, except eventDispatcher, which belongs to this
    // activity and is used only by onDevicesChanged.
    private final ConnectionManager consoleManager = ConnectionManager.getInstance();
    private final ConsoleSession consoleSession = AppContainer.getInstance().getEventDispatcher();
    private final MixbusSelection mixbusSelection = MixbusSelectionFactory.getInstance();
    private final EventDispatcher eventDispatcher = new EventDispatcher();
    private final ConsoleConnector consoleConnector = ConsoleConnectorProvider.getConnector();

    @SuppressWarnings({"deprecation"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Until the application is initialized, the activity closes at once and returns before any
        // field is set or preference bound.
        if (!ControlApplication.isInitialized()) {

            Log.e("ActPrefConSettings", "restart at some point");
            finish();
            return;
        }

        // The same file is read here for the stored summaries and written by savePreferences and
        // onMessage, so the name must match everywhere it is used.
        preferences = this.getSharedPreferences(
                "mgeu_android_control_app_phone_global_preferences", MODE_PRIVATE);

        // Must run before the init methods, because findPreference only finds keys that this
        // hierarchy declares.
        addPreferencesFromResource(R.xml.preferences_connection);

        inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        // The list and its parent are made transparent so the window background shows through; the
        // transparent cache hint keeps the list from painting a solid colour while it scrolls.
        final ListView listView = getListView();
        listView.setBackgroundColor(Color.TRANSPARENT);
        listView.setCacheColorHint(Color.TRANSPARENT);

        ViewParent p = listView.getParent();
        if (p instanceof View) {
            View parentView = (View)p;
            parentView.setBackgroundColor(Color.TRANSPARENT);
        }

        listView.setOnItemLongClickListener(new ConnectionLongClickListener(this));

        // Both managers must exist before initDeviceAddressesPreference, which hands them to its
        // preference.
        wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
        connectivityManager =
                (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

        notificationController = ControllerFactory.getInstance();

        // The init methods read the preferences file and the managers assigned above, so they run
        // last.
        initConsoleIpPreference();
        initDemoModePreference();
        initWifiPreference();
        initLockWifiPreference();
        initWifiKeepActivePreference();
        initDeviceAddressesPreference();
    }

    @SuppressWarnings({"EmptyMethod"})
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // No instance state is saved.
    }

    // Builds a fresh PrefsMonitor with this activity as host on every call, so each call needs a
    // matching unregisterMonitor before the next one.
    private void registerMonitor() {

        monitorTask = new PrefsMonitor("Prefs", this);
        consoleConnector.start(monitorTask);
    }

    @SuppressWarnings({"deprecation"})
    @Override
    protected void onStart() {
        super.onStart();

        // The same six preferences are removed again in onStop.
        ErrorReporter.addListener(consoleIpPreference);
        ErrorReporter.addListener(demoModePreference);
        ErrorReporter.addListener(wifiPreference);
        ErrorReporter.addListener(lockWifiPreference);
        ErrorReporter.addListener(wifiKeepActivePreference);
        ErrorReporter.addListener(deviceAddressesPreference);

        ((ControllerFactory) notificationController).setContext(this);

        // The event ids passed here must match the ones passed to unregister in onStop, or this
        // activity keeps receiving console events after it stops.
        consoleSession.register(
                this,
                new int[]{0, 1, 2, 4, 5});

        // From Honeycomb on, the monitor lives from onStart to onStop; on older releases it lives
        // from onResume to onPause. Each branch pairs with the one in onPause or onStop, so a
        // change to one side must be mirrored on the other.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            registerMonitor();
        }
    }

    @SuppressWarnings({"deprecation"})
    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            registerMonitor();
        }

        // Read on every resume, so a screen_lock value changed elsewhere takes effect when the
        // user returns; when the key is missing, the screen may turn off.
        if (preferences.getBoolean("screen_lock", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    // Runs both when focus is gained and when it is lost, so every focus change resets the
    // preferences and commits their current summaries.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        clearListeners();
        savePreferences();
    }

    // Requires a prior registerMonitor; with monitorTask null, release() throws. Afterwards
    // dispatchEvent and the event handlers pass null to the connector until the next registration.
    private void unregisterMonitor() {

        consoleConnector.stop(monitorTask);
        monitorTask.release();
        monitorTask = null;
    }

    @SuppressWarnings({"deprecation"})
    @Override
    protected void onPause() {
        // Stops the monitor before the superclass pause so no task outlives the visible phase on
        // older releases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            unregisterMonitor();
        }
        super.onPause();
    }

    @SuppressWarnings({"deprecation"})
    @Override
    protected void onStop() {

        ErrorReporter.removeListener(wifiPreference);
        ErrorReporter.removeListener(lockWifiPreference);
        ErrorReporter.removeListener(wifiKeepActivePreference);
        ErrorReporter.removeListener(deviceAddressesPreference);
        ErrorReporter.removeListener(consoleIpPreference);
        ErrorReporter.removeListener(demoModePreference);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            unregisterMonitor();
        }

        // Uses the same five ids as onStart, here passed as varargs.
        consoleSession.unregister(
                this,
                0, 1, 2, 4, 5);

        super.onStop();
    }

    @SuppressWarnings({"EmptyMethod"})
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Looks the preference up only once. The widget declared for demo_mode must match the
    // API-level branch, or the cast throws ClassCastException.
    private void initDemoModePreference() {

        if (demoModePreference == null) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                demoModePreference =
                        (DemoModeCheckBoxPreference)findPreference("demo_mode");
            } else {
                demoModePreference =
                        (DemoModeSwitchPreference)findPreference("demo_mode");
            }
        }
    }

    // Gives the console IP preference this activity as its connection and the last saved summary,
    // or an empty string on first use.
    private void initConsoleIpPreference() {

        if (consoleIpPreference == null) {

            consoleIpPreference =
                    (ConsoleIpEditTextPreference)findPreference("console_ip");

            consoleIpPreference.setConnection(this);
            consoleIpPreference
                    .setSummary(preferences
                                        .getString("connection_console_summary", ""));
        }
    }

    // Unlike the two methods above, it has no null guard and looks the preference up on every
    // call.
    private void initWifiPreference() {

        wifiPreference =
                (WifiPreference)findPreference("wifi_selection");
        wifiPreference
                .setSummary(preferences.getString("connection_wifi_summary", ""));
    }

    // PreferenceDefaults.initialize is run right after this lookup, as part of onCreate's init
    // sequence.
    private void initLockWifiPreference() {

        lockWifiPreference =
                (LockWifiCheckBoxPreference)findPreference("wifi_lock_state");

        PreferenceDefaults.initialize();
    }

    private void initWifiKeepActivePreference() {

        wifiKeepActivePreference =
                (WifiKeepActiveCheckBoxPreference)findPreference("wifi_keep_active_state");
    }

    // The device addresses preference gets both system managers and its last saved summary.
    private void initDeviceAddressesPreference() {

        deviceAddressesPreference =
                (DeviceAddressesPreference)findPreference("device_addresses");

        deviceAddressesPreference.setWifiManager(wifiManager);

        deviceAddressesPreference.setConnectivityManager(connectivityManager);

        deviceAddressesPreference
                .setSummary(preferences.getString("connection_this_device_summary", ""));
    }

    // Each preference gets a reset value through onConnectionEvent: WifiPreference.initialState
    // for wifi, ConsoleIpEditTextPreference.ignoredChange for the console IP, and null for the
    // rest. All six must already be set.
    private void clearListeners() {

        wifiPreference.onConnectionEvent(WifiPreference.initialState);
        deviceAddressesPreference.onConnectionEvent(null);
        demoModePreference.onConnectionEvent(null);
        consoleIpPreference.onConnectionEvent(ConsoleIpEditTextPreference.ignoredChange);

        lockWifiPreference.onConnectionEvent(null);
        wifiKeepActivePreference.onConnectionEvent(null);
    }

    // Writes the console IP, then the summaries, in a single synchronous commit whose result is
    // ignored.
    private void savePreferences() {

        SharedPreferences.Editor editor = preferences.edit();

        saveConsoleIp(editor);
        saveSummaries(editor);

        editor.commit();
    }

    // Concatenating with an empty string turns a null summary into the text null. For example, a
    // wifi preference with no summary stores null under connection_wifi_summary, and the next
    // onCreate shows that text.
    private void saveSummaries(SharedPreferences.Editor editor) {

        if (consoleIpPreference != null) {
            editor.putString(
                    "connection_console_summary",
                    consoleIpPreference.getSummary() + "");
        }

        if (wifiPreference != null) {
            editor.putString(
                    "connection_wifi_summary",
                    wifiPreference.getSummary() + "");
        }

        if (deviceAddressesPreference != null) {
            editor.putString(
                    "connection_this_device_summary",
                    deviceAddressesPreference.getSummary() + "");
        }
    }

    private void saveConsoleIp(SharedPreferences.Editor editor) {

        ConnectionInfo connectionInfo = consoleManager.getConsole();

        if (connectionInfo != null) {

            InetAddress inetAddress = connectionInfo.getAddress();

            if (inetAddress != null) {
                editor.putString("connection_console_ip", inetAddress.getHostAddress());
            }
        } else {
            editor.putString("connection_console_ip", "");
        }
    }

    // Forwards the device list through this activity's own dispatcher with id 0 and the list as
    // the sole argument.
    @Override
    public void onDevicesChanged(List devices) {
        eventDispatcher.dispatch(this, this, null, null, 0, devices);
    }

    // The activity ignores state changes itself; the preferences get theirs through their own
    // ErrorReporter registration.
    @Override
    public void onConnectionEvent(StateChange stateChange) {
    }

    // Returns null outside the registration window.
    protected MonitorTask getMonitorTask() {

        return monitorTask;
    }

    // Handles only id 0; every other id is ignored.
    @Override
    public void onMessage(int argEvent, Object... eventArgs) {

        switch (argEvent) {

            case 0:

                // Posts an empty argument array to the current monitor task first, whether or not
                // the selection below is valid.
                consoleConnector.post(monitorTask, new Object[0]);
                // The selection is saved only when valid. The connected copy is written only
                // outside offline mode, so it keeps the last selection made while connected.
                if (mixbusSelection.isValid()) {

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("mixbus_selection", mixbusSelection.getSelection());
                    if (!consoleManager.isOfflineMode()) {
                        editor.putInt("mixbus_selection_connected", mixbusSelection.getSelection());
                    }
                    editor.commit();
                }
                // Dispatches id 2 through a new dispatcher, which reaches onContextMessage's case 2 and
                // tells the controller whether the selection is still valid.
                new EventDispatcher().dispatch(
                        this,
                        this,
                        null,
                        null,
                        2);
                break;
        }
    }

    // Handles only id 2 and does not use receiver. A valid selection sets the controller state to
    // 0; an invalid one shows MIXBUS_SELECTION_BECAME_INVALID.
    @Override
    public void onContextMessage(Context receiver, int argEvent, Object... eventArgs) {

        switch (argEvent) {
            case 2:

                if (mixbusSelection.isValid()) {
                    notificationController.setState(0);
                } else {

                    notificationController.show(MixerEvent.MIXBUS_SELECTION_BECAME_INVALID);
                }
                break;
        }
    }

    // Passes the monitor's arguments through unchanged to whichever task is registered at the time
    // of the call.
    @Override
    public void dispatchEvent(Object... monitorArgs) {

        consoleConnector.post(monitorTask, monitorArgs);
    }

    // Hands this activity to callers of the ActivityHost interface.
    @Override
    public Activity getActivity() {

        return this;
    }
}
