/*
 * Hosts the monitor screen. On creation it pulls shared services from the application container,
 * restores pager page indexes, and inflates either a two-page portrait pager or a six-page
 * landscape pager, depending on which pager view the inflated layout contains. Lifecycle callbacks
 * come in pairs: onStart or onResume register the session, the monitor tasks and the status bar,
 * and onStop (or onPause before Honeycomb) undo the same registrations, while onDestroy saves
 * connection flags and tears down the Wi-Fi lock. Connection and demo-mode changes arrive through
 * onConnectionEvent, dispatcher codes through onMessage and context events through
 * onContextMessage. Several fields are static, so orientation, saved pager bundles and the live
 * instance outlive a single activity object.
 */
package com.velrario.android.control.app.monitor.ui.screenbuildup;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velrario.android.control.analyzer.AnalyzerActivity;
import com.velrario.android.control.androidextended.ControlApplication;
import com.velrario.android.control.androidextended.activity.ActivityEvents;
import com.velrario.android.control.androidextended.ui.PageChangeListener;
import com.velrario.android.control.androidextended.ui.SwipeDots;
import com.velrario.android.control.androidextended.ui.SwipePagerAdapter;
import com.velrario.android.control.app.monitor.demo.DemoModeSwitch;
import com.velrario.android.control.app.monitor.demo.DemoSession;
import com.velrario.android.control.app.monitor.model.OrientationState;
import com.velrario.android.control.app.monitor.model.mixbus.MixbusSelectionFactory;
import com.velrario.android.control.app.monitor.model.mixbus.selection.MixbusSelection;
import com.velrario.android.control.app.monitor.model.store.MonitorState;
import com.velrario.android.control.app.monitor.model.store.MonitorStore;
import com.velrario.android.control.app.monitor.model.preset.PresetStore;
import com.velrario.android.control.app.monitor.ui.common.statusbar.StatusBarHelper;
import com.velrario.android.control.app.monitor.ui.screenbuildup.pages.AuxFragment;
import com.velrario.android.control.app.monitor.ui.screenbuildup.pages.GroupOf6Fragment;
import com.velrario.android.control.app.monitor.ui.screenbuildup.pages.MainFragment;
import com.velrario.android.control.app.monitor.worker.tasks.InputFaderMonitorTask;
import com.velrario.android.control.app.monitor.worker.tasks.StatusBarMonitorTask;
import com.velrario.android.control.app.x32q.R;
import com.velrario.android.control.config.util.ConfigStore;
import com.velrario.android.control.connectivity.ConnectionStatus;
import com.velrario.android.control.model.StateChange;
import com.velrario.android.control.m.b.ConnectionManager;
import com.velrario.android.control.m.b.ConnectionState;
import com.velrario.android.control.connectivity.wifi.ErrorReporter;
import com.velrario.android.control.connectivity.wifi.PreferenceDefaults;
import com.velrario.android.control.core.AppContainer;
import com.velrario.android.control.core.DialogStyler;
import com.velrario.android.control.errors.ConnectionErrorHandler;
import com.velrario.android.control.console.ConsoleEventListener;
import com.velrario.android.control.session.ConsoleSession;
import com.velrario.android.control.launch.StartupActivity;
import com.velrario.android.control.net.address.IpAddressParser;
import com.velrario.android.control.notification.ControllerFactory;
import com.velrario.android.control.notification.model.MixerController;
import com.velrario.android.control.notification.model.MixerEvent;
import com.velrario.android.control.paging.monitor.base.MonitorTask;
import com.velrario.android.control.paging.worker.ConnectorBusyState;
import com.velrario.android.control.paging.worker.ConsoleConnector;
import com.velrario.android.control.paging.worker.ConsoleConnectorProvider;
import com.velrario.android.control.params.AppConnectionRouter;
import com.velrario.android.control.params.ParameterRef;
import com.velrario.android.control.params.ParameterRegistry;
import com.velrario.android.control.preferences.loader.AddressHelper;
import com.velrario.android.control.preferences.ui.appsettings.ActivityPreferenceAppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * toplevel class
 */
public class MainActivity extends ActivityEvents implements ConsoleEventListener, PageChangeListener {
    /**
     * One saved pager bundle per orientation, shared across activity instances.
     * onSaveInstanceState writes them and loadSavedState reads them, but only while keepPagerState
     * is true.
     */
    private static Bundle portraitSavedState;
    private static Bundle landscapeSavedState;
    /**
     * Gates both menu callbacks. While false, no menu is inflated and onOptionsItemSelected
     * reports every item as handled without acting.
     */
    private static boolean menuEnabled = false;
    private static boolean keepPagerState = false;
    /**
     * Counts setupViews calls for the whole process, not per instance. initMonitorStore and
     * initAssignments load from storage only while it is below 2. Example: first launch gives 1
     * and loads; a rotation recreates the activity, gives 2 and skips the reload.
     */
    private static int createCount = 0;
    /**
     * Static orientation flag. loadSavedState sets it from the display size, setupViews corrects
     * it to match the inflated layout, and isPortrait exposes it to other classes.
     */
    private static boolean portrait = true;
    /**
     * Set only on the initialized path of onCreate and cleared in onDestroy and exitApp. The
     * static methods exitApp and notifyRestart reach the live activity through it.
     */
    private static MainActivity instance = null;

    private final AppContainer injector = AppContainer.getInstance();

    private MonitorStore monitorStore;
    private ConsoleConnector consoleConnector;
    MixerController notificationController;
    private ErrorReporter wifiLockController;
    private MonitorTask statusBarPage;
    private MonitorTask inputFaderPage;
    private AppConnectionRouter appConnectionRouter;
    private DemoSession demoSession;
    private StatusBarHelper statusBarHelper;
    private View statusBarView;

    /**
     * Pager page indexes. They are restored in loadSavedState, refreshed from the swipe dots in
     * onSaveInstanceState, and applied to the pager in setupViews and to the dots in
     * restoreSession.
     */
    private int portraitPageIndex;
    private int landscapePageIndex;

    private SwipePagerAdapter portraitAdapter;
    private ViewPager portraitPager;

    SwipeDots portraitSwipeDots;
    private SwipePagerAdapter landscapeAdapter;
    private ViewPager landscapePager;

    SwipeDots landscapeSwipeDots;
    private AuxFragment auxFragment;
    private MainFragment mainFragment;

    /**
     * The six landscape pages. Each is created once per activity and receives its position, 0 to
     * 5, as the groupOf6Index argument.
     */
    private GroupOf6Fragment groupOf6Fragment0;
    private GroupOf6Fragment groupOf6Fragment1;
    private GroupOf6Fragment groupOf6Fragment2;
    private GroupOf6Fragment groupOf6Fragment3;
    private GroupOf6Fragment groupOf6Fragment4;
    private GroupOf6Fragment groupOf6Fragment5;

    OrientationState monitorSettings;

    private SharedPreferences prefs;

    private ConsoleSession eventDispatcher;

    ConnectionManager consoleConnection;

    private MixbusSelection mixbusSelection;

    private PresetStore assignmentManager;

    private MonitorState presetManager;

    boolean busy = false;

    /**
     * Creates each fragment only if this activity has not created it yet, so repeated calls return
     * the same objects. The order is fixed: main page first, aux page second.
     */
    private List buildPortraitPages() {

        List list = new ArrayList();
        if (mainFragment==null) {
            mainFragment = new MainFragment();
        }
        if (auxFragment==null) {
            auxFragment = new AuxFragment();
        }
        list.add(mainFragment);
        list.add(auxFragment);
        return list;
    }

    /**
     * Builds the landscape page list in index order, so pager position n shows the fragment whose
     * groupOf6Index argument is n.
     */
    private List buildLandscapePages() {

        List list = new ArrayList();

        if (groupOf6Fragment0==null) {
            groupOf6Fragment0 = new GroupOf6Fragment();
            // Arguments are attached at creation, before the adapter hands the fragment to the
            // fragment manager.
            Bundle bundle = new Bundle();
            bundle.putInt("groupOf6Index", 0);
            groupOf6Fragment0.setArguments(bundle);
        }

        if (groupOf6Fragment1==null) {
            groupOf6Fragment1 = new GroupOf6Fragment();
            Bundle bundle = new Bundle();
            bundle.putInt("groupOf6Index", 1);
            groupOf6Fragment1.setArguments(bundle);
        }

        if (groupOf6Fragment2==null) {
            groupOf6Fragment2 = new GroupOf6Fragment();
            Bundle bundle = new Bundle();
            bundle.putInt("groupOf6Index", 2);
            groupOf6Fragment2.setArguments(bundle);
        }

        if (groupOf6Fragment3==null) {
            groupOf6Fragment3 = new GroupOf6Fragment();
            Bundle bundle = new Bundle();
            bundle.putInt("groupOf6Index", 3);
            groupOf6Fragment3.setArguments(bundle);
        }

        if (groupOf6Fragment4==null) {
            groupOf6Fragment4 = new GroupOf6Fragment();
            Bundle bundle = new Bundle();
            bundle.putInt("groupOf6Index", 4);
            groupOf6Fragment4.setArguments(bundle);
        }

        if (groupOf6Fragment5==null) {
            groupOf6Fragment5 = new GroupOf6Fragment();
            Bundle bundle = new Bundle();
            bundle.putInt("groupOf6Index", 5);
            groupOf6Fragment5.setArguments(bundle);
        }

        list.add(groupOf6Fragment0);
        list.add(groupOf6Fragment1);
        list.add(groupOf6Fragment2);
        list.add(groupOf6Fragment3);
        list.add(groupOf6Fragment4);
        list.add(groupOf6Fragment5);

        return list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When the application object is not initialized, none of the singletons below can be
        // used. The activity then relaunches StartupActivity with CLEAR_TOP and finishes itself.
        // super.onCreate is still called first on that path, because Android throws if an activity
        // skips it.
        if (ControlApplication.isInitialized()) {

            // Every service here is a process-wide singleton, so state such as mixbus selection
            // and presets survives activity recreation.
            eventDispatcher = injector.getEventDispatcher();
            consoleConnection = ConnectionManager.getInstance();
            mixbusSelection = MixbusSelectionFactory.getInstance();
            assignmentManager = PresetStore.getInstance();
            presetManager = MonitorState.getInstance();
            monitorStore = MonitorStore.getInstance();
            consoleConnector = ConsoleConnectorProvider.getConnector();

            // Set before setupViews so static callers already see this instance while views and
            // listeners are built.
            instance = this;

            // loadSavedState must run before setupViews. It fixes the orientation flag and page
            // indexes that setupViews uses to pick and position the pager.
            loadSavedState(savedInstanceState);
            setupViews(savedInstanceState);

            super.onCreate(savedInstanceState);
        } else {
            Log.e("MainActivity", "restart at some point");
            Intent i = new Intent(this, StartupActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            super.onCreate(savedInstanceState);
            startActivity(i);
            finish();
        }
    }

    private void loadSavedState(Bundle savedInstanceState) {

        // Bundle precedence, lowest to highest: an empty bundle, the system saved state, then the
        // static bundle for the current orientation when keepPagerState is set. The orientation
        // used to choose the static bundle is the one from the previous setup, because it is only
        // recomputed further down.
        Bundle bundle = new Bundle();

        if (savedInstanceState != null) {
            bundle = savedInstanceState;
        }

        if (keepPagerState) {
            if (portrait && portraitSavedState != null) {
                bundle = portraitSavedState;
            } else if (!portrait && landscapeSavedState != null) {
                bundle = landscapeSavedState;
            }
        }

        monitorSettings = (OrientationState) injector.getEventDispatcher().lookup(OrientationState.class);
        // Only a zero index is overwritten, so an index already set on this object is kept. The
        // landscape index is always taken from the bundle, and setupViews clamps it.
        if (portraitPageIndex == 0) {
            portraitPageIndex = bundle.getInt("portraitPagerPageIndex", 0);
        }
        landscapePageIndex = bundle.getInt("landscapePagerPageIndex", 0);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // A strictly narrower-than-tall display counts as portrait. Example: 1080x1920 gives
        // portrait and 1920x1080 gives landscape; a square display counts as landscape.
        if (metrics.widthPixels < metrics.heightPixels) {
            portrait = true;
        } else {
            portrait = false;
        }

        // inform dialog styler
        DialogStyler.setPortrait(portrait);
    }

    @SuppressLint("NewApi")
    private void setupViews(Bundle bundle) {

        // Incremented before any loading, so the first setup in the process sees 1.
        createCount++;

        setContentView(R.layout.toplevel);

        // When DialogStyler reports a fixed size, the content area is forced to that pixel size.
        // Layout params are replaced only if either dimension differs, which avoids an extra
        // layout pass.
        if (DialogStyler.hasFixedSize()) {
            LinearLayout mainLayout = (LinearLayout) findViewById(R.id.content_area);
            ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
            int width = DialogStyler.getWidth();
            int height = DialogStyler.getHeight();
            if (width != params.width || height != params.height) {
                // Changes the height and width to the specified *pixels*
                params.height = height;
                params.width = width;
                mainLayout.setLayoutParams(params);
            }
        }

        if (statusBarView == null) {
            statusBarView = findViewById(R.id.status_bar_in_top_level);
        }

        // follow the orientation of the layout that was actually inflated
        if ((portrait && findViewById(R.id.viewpager_portrait) == null)
                || !portrait && findViewById(R.id.viewpager_landscape) == null) {
            // Example: the display metrics said portrait, but the resource system inflated the
            // landscape layout, so viewpager_portrait is missing. The flag flips to landscape and
            // DialogStyler is told, so every later branch and isPortrait follow the real layout.
            portrait = !portrait;
            DialogStyler.setPortrait(portrait);
        }
        // setup portrait layout
        if (portrait) {

            // setup pages
            if (portraitAdapter == null) {
                // The adapter is reused if it already exists on this activity, so its page
                // fragments are not rebuilt when setupViews runs again.
                portraitAdapter = new SwipePagerAdapter(getSupportFragmentManager(),
                        buildPortraitPages());
            }
            portraitPager = (ViewPager) findViewById(R.id.viewpager_portrait);
            portraitPager.setAdapter(portraitAdapter);

            portraitPager.setAlwaysDrawnWithCacheEnabled(false);
            // With two portrait pages, a limit of 1 keeps both pages alive at all times.
            portraitPager.setOffscreenPageLimit(1);

            View dot1 = findViewById(R.id.swipedot_1);
            View dot2 = findViewById(R.id.swipedot_2);

            // The dot indicator gets its page count from the adapter and uses the two dot views in
            // the portrait layout. Registering this activity as listener routes page changes to
            // onPageChanging and onPageChanged.
            portraitSwipeDots = new SwipeDots(portraitAdapter.getPageCount(), 0, 0.2f, 0.8f, 0.005f, dot1, dot2);
            portraitSwipeDots.setListener(this);
            
            // Shows the restored page before the change listener is attached.
            portraitPager.setCurrentItem(portraitPageIndex);

            portraitPager.setOnPageChangeListener(new PortraitPageChangeListener(this));

        } else {

            // In landscape the portrait objects are dropped and their dots released, so
            // getSwipeDots(true) returns null until a portrait setup runs again.
            portraitAdapter = null;
            portraitPager = null;
            if (portraitSwipeDots != null) {
                portraitSwipeDots.release();
                portraitSwipeDots = null;
            }
        }

        // setup landscape layout
        if (!portrait) {

            // setup pages
            if (landscapeAdapter == null) {
                landscapeAdapter = new SwipePagerAdapter(getSupportFragmentManager(),
                        buildLandscapePages());
            }
            landscapePager = (ViewPager) findViewById(R.id.viewpager_landscape);
            landscapePager.setAdapter(landscapeAdapter);

            landscapePager.setAlwaysDrawnWithCacheEnabled(false);
            // Six landscape pages with an offscreen limit of 5 keep every group page alive while
            // swiping.
            landscapePager.setOffscreenPageLimit(5);

            View dot1 = findViewById(R.id.swipedot_1);
            View dot2 = findViewById(R.id.swipedot_2);
            View dot3 = findViewById(R.id.swipedot_3);
            View dot4 = findViewById(R.id.swipedot_4);
            View dot5 = findViewById(R.id.swipedot_5);
            View dot6 = findViewById(R.id.swipedot_6);

            landscapeSwipeDots = new SwipeDots(landscapeAdapter.getPageCount(), 0, 0.2f, 0.8f, 0.005f,
                    dot1, dot2, dot3, dot4, dot5, dot6);

            landscapeSwipeDots.setListener(this);

            // Clamps a stale index to the last page. Example: a saved index of 7 with 6 pages
            // gives min(7, 5) = 5.
            landscapePageIndex = Math.min(landscapePageIndex, landscapeAdapter.getPageCount() - 1);
            landscapePager.setCurrentItem(landscapePageIndex);
            landscapePager.setOnPageChangeListener(new LandscapePageChangeListener(this));

        } else {

            landscapeAdapter = null;
            landscapePager = null;
            if (landscapeSwipeDots != null) {
                landscapeSwipeDots.release();
                landscapeSwipeDots = null;
            }
        }

        // lastConnected starts from the value stored by the previous onDestroy. When none was
        // stored it defaults to true, so no reconnect toast appears until a loss is seen.
        prefs = this.getSharedPreferences("mgeu_android_control_app_phone_global_preferences", MODE_PRIVATE);
        lastConnected = prefs.getBoolean("last_communicated_console_connection_state", true);

        // Dispatcher codes 2 and 6 stay registered for the whole activity lifetime and are removed
        // only in onDestroy. Codes 0 and 1 are registered per visible period in restoreSession.
        eventDispatcher.register(this, new int[]{2, 6});

        // This must come before the isDemoMode checks below, because it is what sets demo mode on
        // the connection manager.
        applyWifiPreferences();
        loadPresets();

        notificationController = ControllerFactory.getInstance().createController(
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE), this);
        initWifiLock();
        // restoreOrientation writes the stored lock flag into the shared OrientationState and
        // applies the stored orientation. The following call then re-applies the lock using that
        // state's own orientation value.
        restoreOrientation();
        setOrientation(monitorSettings.isLocked(), monitorSettings.getOrientation());
        // Outside demo mode the stored connected selection is applied here. In demo mode the
        // selection is set later by applyDemoMode.
        if (!consoleConnection.isDemoMode()) {
            applyMixbusSelection();
        }

        // Queues both app routes without a value or definition, then sends them with a single
        // flush.
        appConnectionRouter = new AppConnectionRouter(this);
        appConnectionRouter.route(null, null, "/app/connection");
        appConnectionRouter.route(null, null, "/app/orientationlock");
        appConnectionRouter.flush();

        // init monitor list
        prefs = getSharedPreferences("mgeu_android_control_app_phone_global_preferences", MODE_PRIVATE);
        // initMonitorStore and initAssignments both check createCount, so storage is read only
        // during the first setup in the process.
        initMonitorStore();
        initAssignments();

        // Demo parameter definitions are applied only in demo mode, and only when no mixbuses are
        // known yet.
        if (consoleConnection.isDemoMode()) {
            startDemoIfNeeded();
        }

        // A new status bar task is created on every setup. The input fader task exists only in
        // landscape, and registerListeners checks the same flag before starting it.
        statusBarPage = new StatusBarMonitorTask("StBar", this);
        statusBarHelper = (StatusBarHelper) AppContainer.getInstance().getUiRegistry().get(StatusBarHelper.class);
        statusBarHelper.attach(this, statusBarView);

        if (!portrait) {
            inputFaderPage = new InputFaderMonitorTask("InpFd", this);
        }
        // Any running demo session is stopped here; restoreSession decides whether a new one
        // starts when the activity becomes visible.
        if (demoSession != null) {
            demoSession.stop();
            demoSession = null;
        }
    }

    /**
     * Counterpart of unregisterListeners. It re-binds the notification controller to this
     * activity, subscribes to error reports and dispatcher codes 0 and 1, resumes the status bar
     * and syncs the dots with the restored page.
     */
    private void restoreSession() {

        ((ControllerFactory) notificationController).setContext(this);
        ErrorReporter.addListener(this);
        eventDispatcher.register(this, new int[]{0, 1});
        statusBarHelper.resume();

        if (portrait) {
            // Only the dots of the active orientation exist at this point; the other orientation's
            // dots were released in setupViews.
            portraitSwipeDots.select(portraitPageIndex);
        } else {
            landscapeSwipeDots.select(landscapePageIndex);
        }

        if (demoSession != null) {
            demoSession.stop();
            demoSession = null;
        }

        // In demo mode the stored demo-reset flag, which defaults to true, decides whether a demo
        // session runs while the activity is visible.
        if (consoleConnection.isDemoMode() && prefs.getBoolean("last_triggered_demo_mode_reset", true)) {
            demoSession = new DemoSession();
            demoSession.start();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (portrait) {
            // The current page is read from the swipe dots, which track page changes through the
            // listener. In portrait the adapter is also told which page is current.
            portraitPageIndex = portraitSwipeDots.getCurrentPage();
            portraitAdapter.setCurrentPage(portraitPageIndex);
        } else {
            landscapePageIndex = landscapeSwipeDots.getCurrentPage();
        }

        outState.putInt("portraitPagerPageIndex", portraitPageIndex);
        outState.putInt("landscapePagerPageIndex", landscapePageIndex);

        // With keepPagerState set, the bundle is also kept statically so the next instance in the
        // same orientation can restore from it.
        if (keepPagerState) {
            if (portrait) {
                portraitSavedState = outState;
            } else {
                landscapeSavedState = outState;
            }
        }
    }

    /**
     * Runs on every onResume. It attaches the tasks to this activity and starts them on the shared
     * connector; the input fader task runs only in landscape.
     */
    private void registerListeners() {
        statusBarPage.attach(this);
        consoleConnector.start(statusBarPage);
        if (!portrait) {
            inputFaderPage.attach(this);
            consoleConnector.start(inputFaderPage);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Binds each live adapter to its pager id and dot indicator; the adapter of the inactive
        // orientation is null and skipped.
        if (portraitAdapter != null) {
            portraitAdapter.bind(R.id.viewpager_portrait, portraitSwipeDots);
        }
        if (landscapeAdapter != null) {
            landscapeAdapter.bind(R.id.viewpager_landscape, landscapeSwipeDots);
        }

        // From Honeycomb on, session restore happens in onStart and teardown in onStop. Before
        // that, both move to onResume and onPause, so the two calls always stay paired.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            restoreSession();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            restoreSession();
        }

        registerListeners();

        // set screen lock
        if (prefs.getBoolean("screen_lock", false)) {
            // FLAG_KEEP_SCREEN_ON is set or cleared on every resume, so a changed screen_lock
            // preference takes effect the next time the activity returns.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Undoes restoreSession and registerListeners. Only codes 0 and 1 are unsubscribed, so codes 2
     * and 6 still reach onMessage while the activity is stopped.
     */
    private void unregisterListeners() {
        if (demoSession != null) {
            demoSession.stop();
            demoSession = null;
        }

        // Both tasks are stopped on the connector whatever the orientation.
        consoleConnector.stop(statusBarPage);
        consoleConnector.stop(inputFaderPage);

        statusBarHelper.pause();

        eventDispatcher.unregister(this, 0, 1);

        ErrorReporter.removeListener(this);

    }

    @Override
    protected void onPause() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            unregisterListeners();
        }

        super.onPause();
    }

    @Override
    protected void onStop() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            unregisterListeners();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // wait until connection is finished
        while (ConnectorBusyState.isBusy()) {
            // Polls every 100 ms until the connector reports idle. An interruption only prints the
            // stack trace and the loop keeps waiting.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // This teardown is skipped on the startup-redirect path of onCreate, where these fields
        // were never assigned.
        if (ControlApplication.isInitialized()) {
            if (portrait) {
                portraitPager = null;
            } else {
                landscapePager = null;
                if (inputFaderPage != null) {
                    inputFaderPage.release();
                }
            }

            statusBarPage.cancel();
            statusBarPage.release();

        }
        PreferenceDefaults.release();
        if (ControlApplication.isInitialized()) {
            // Saves lastConnected for the next setupViews. It also saves whether the activity is
            // finishing on purpose, as opposed to being destroyed for recreation, where
            // isFinishing returns false.
            presetManager.update(false, null, false);
            monitorStore.close();
            eventDispatcher.unregister(this, 2, 6);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("last_communicated_console_connection_state", lastConnected);
            editor.putBoolean("app_shut_down_intended", isFinishing());
            editor.commit();
            statusBarHelper.destroy();

            ((ControllerFactory) notificationController).setContext(null);
        }

        ConnectionErrorHandler.reset();
        // The Wi-Fi lock controller is stopped, unregistered, its lock released and it is shut
        // down, then nulled. The null check in onConnectionEvent relies on that.
        if (wifiLockController != null) {
            wifiLockController.stop();
            wifiLockController.unregister();
            wifiLockController.releaseWifiLock();
            wifiLockController.shutdown();
            wifiLockController = null;
        }

        // Cleared last, after all teardown, so static callers see this instance until destruction
        // ends.
        instance = null;
        super.onDestroy();
    }

    /**
     * Returns null for the orientation that is not active, because setupViews releases and clears
     * that indicator.
     */
    public SwipeDots getSwipeDots(boolean portraitMode) {
        return portraitMode ? portraitSwipeDots : landscapeSwipeDots;
    }

    private void applyWifiPreferences() {
        // Demo mode defaults to on when the preference has never been stored; the connection
        // settings screen stores it in the default preferences.
        consoleConnection.setDemoMode(
                PreferenceManager.getDefaultSharedPreferences(this).getBoolean("demo_mode", true), false, false);
        // The remaining connection settings come from the app's private preferences. The console
        // address string falls back to a fixed default when never stored, and is parsed before
        // being set on the console.
        consoleConnection.setWifiLockEnabled(prefs.getBoolean("wifi_lock_state", false));
        consoleConnection.setWifiLockName(prefs.getString("wifi_name_to_lock", null));
        consoleConnection.setWifiKeepActive(prefs.getBoolean("wifi_keep_active_state", false));
        String ip = prefs.getString("connection_console_ip", "192.168.1.1");
        consoleConnection.getConsole().setAddress(IpAddressParser.parse(ip));
    }

    private void loadPresets() {
        new AddressHelper(null).load();
    }

    private void initWifiLock() {
        // Each setup creates a new controller. Broadcasting the current keep-active state makes
        // onConnectionEvent acquire or release the Wi-Fi lock so it matches the saved setting.
        wifiLockController = new ErrorReporter(this);
        if (consoleConnection.isWifiKeepActive()) {
            ErrorReporter.broadcast(StateChange.WIFI_KEEP_ACTIVE_STATE_BECAME_ENABLED);
        } else {
            ErrorReporter.broadcast(StateChange.WIFI_KEEP_ACTIVE_STATE_BECAME_DISABLED);
        }
    }

    private void restoreOrientation() {
        OrientationState uiState = (OrientationState) injector.getEventDispatcher().lookup(OrientationState.class);
        // With nothing stored, the lock is off and the orientation value defaults to portrait.
        // That value is used only while the lock is on.
        boolean locked = prefs.getBoolean("orientation_lock", false);
        uiState.setLocked(locked);
        setOrientation(locked, prefs.getInt("orientation_value", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
    }

    private void setOrientation(boolean locked, int orientation) {

        // When unlocked, UNSPECIFIED hands orientation back to the system, so rotation follows the
        // device.
        if (locked) {
            setRequestedOrientation(orientation);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    private void applyMixbusSelection() {
        // Demo and connected selections are stored under separate keys, and onMessage code 0
        // writes them back. A value of -2 is passed to select when the key was never stored.
        int selection;
        if (consoleConnection.isDemoMode()) {
            selection = prefs.getInt("mixbus_selection", -2);
        } else {
            selection = prefs.getInt("mixbus_selection_connected", -2);
        }
        mixbusSelection.select(selection);
    }

    private void initMonitorStore() {
        // The store is attached on every setup but loaded only during the first setup in the
        // process.
        monitorStore.attach(this);
        if (createCount < 2) {
            monitorStore.load();
        }
    }

    private void initAssignments() {
        presetManager.init(ControlApplication.getInstance());
        if (createCount < 2) {
            // The key is checked before opening because assignmentManager may settle on its own
            // file name. Example: on first run the key is absent, the default name is opened, and
            // the name the store reports is then saved so later runs open that same file.
            boolean hasAssignmentFile = prefs.contains("assignment_file");
            assignmentManager.open(prefs.getString("assignment_file",
                    "mgeu_android_control_app_phone_assignments"), -1);
            boolean autoLoaded = presetManager.load(true);
            if (!hasAssignmentFile) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("assignment_file", assignmentManager.getFileName());
                editor.commit();
            }
            // When nothing loaded automatically in demo mode, the demo switch is turned on and
            // presets are refreshed through update.
            if (!autoLoaded && consoleConnection.isDemoMode()) {
                DemoModeSwitch.setEnabled(true);
                presetManager.update(false, true, false);
            }

            boolean autoStore = false;
            // Auto-save is enabled only when the store supports it. In that case the preference
            // decides, defaulting to on; otherwise it is forced off.
            if (assignmentManager.isAutoSaveSupported()) {
                autoStore = prefs.getBoolean("mca_preset_auto_save_state", true);
            }
            assignmentManager.setAutoSave(autoStore);
        }
    }

    private void startDemoIfNeeded() {
        if (consoleConnection.isDemoMode()) {
            boolean resetRequested = prefs.getBoolean("last_triggered_demo_mode_reset", true);

            // Applies demo definitions only while the container has no mixbuses. The argument is
            // true only when the stored reset flag is set, which it is by default.
            if (injector.getMixbuses().size() < 1) {
                applyDemoMode(consoleConnection.isDemoMode() && resetRequested);
            }
        }
    }

    /**
     * Switches the parameter definition set, then re-routes every known parameter path with its
     * current value and definition through the router, so listeners see values from the new set.
     * After that it refreshes bus links, picks a mixbus and reports the router's device list.
     */
    private void applyDemoMode(boolean demoMode) {
        ConfigStore.setDemoMode(demoMode);
        AppContainer.getInstance().reloadParamDefs();
        ParameterRegistry registry = AppContainer.getInstance().getParameterRegistry();
        for (String path : injector.getGroupedParamDefs().getPaths()) {
            // Null paths are skipped, since registry.find needs a path to resolve a definition and
            // index.
            if (path != null) {
                ParameterRef parameterRef = registry.find(path, true);
                Object object = parameterRef.getDefinition().getValue(parameterRef.getIndex());
                appConnectionRouter.route(object, parameterRef.getDefinition(), path);
            }
        }
        updateBusLinks();
        // Example: demo mode with the demo set selects 4; demo mode with the default set selects
        // 1; connected mode restores the stored connected selection, or 1 if none was stored.
        if (consoleConnection.isDemoMode()) {
            if (demoMode) {
                mixbusSelection.select(4);
            } else {
                mixbusSelection.select(1);
            }
        } else {
            mixbusSelection.select(prefs.getInt("mixbus_selection_connected", 1));
        }
        onDevicesChanged(appConnectionRouter.getDevices());
    }

    private void updateBusLinks() {
        ParameterRegistry registry = AppContainer.getInstance().getParameterRegistry();
        // numPairs is really the bus count, first to last index inclusive. Example: BUS indexes 1
        // to 16 give 16, so b runs 1, 3, ..., 15.
        int mixBusCount = injector.getParameterRegistry().getLastIndex("BUS");
        int numPairs = mixBusCount - injector.getParameterRegistry().getFirstIndex("BUS") + 1;
        for (int b = 1; b < numPairs; b = b + 2) {
            // Each odd bus b reads the link flag of pair b-(b+1) at value index b/2. Example: b =
            // 5 reads path /config/buslink/5-6 at index 2 and marks bus 5 as linked or unlinked in
            // the selection.
            Integer linkValue = (Integer) registry.getDefinition("/config/buslink/" + b + "-" + (b + 1)).getValue(b / 2);
            boolean linked = ConfigStore.toBoolean(linkValue);
            ((MixbusSelectionFactory) mixbusSelection).setBusLinked(b, linked);
        }
    }

    /**
     * The flag saved here is read by restoreSession and startDemoIfNeeded to decide whether demo
     * behaviour applies.
     */
    private void saveDemoModeReset(boolean reset) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("last_triggered_demo_mode_reset", reset);
        editor.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;
        // Without menuEnabled the method returns false, so no options menu is shown.
        if (menuEnabled) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.optionsmenu_home, menu);
            result = super.onCreateOptionsMenu(menu);
        }
        return result;
    }

    /**
     * After the event-specific branch, every event except an RSSI change re-routes the connection
     * path and is forwarded through the inherited monitorRegistry with type 1. onContextMessage
     * handles that type to update notifications.
     */
    @Override
    public void onConnectionEvent(StateChange event) {
        if (event == StateChange.NETWORK_STATUS_BECAME_CONNECTED
                || event == StateChange.NETWORK_STATUS_BECAME_NOT_CONNECTED) {
            // Both network up and network down trigger a connector reconnect.
            this.consoleConnector.reconnect();
        } else if (event == StateChange.DEMO_MODE_BECAME_DISABLED) {
            this.consoleConnector.reset();
            presetManager.update(false, true, false);
            applyDemoMode(false);
            presetManager.load(true);
        } else if (event == StateChange.DEMO_MODE_BECAME_ENABLED) {
            // After resetting the connector and updating presets, code 2 is dispatched. This
            // activity is registered for that code, so onMessage forwards it to the monitor
            // registry as type 4.
            this.consoleConnector.reset();
            presetManager.update(false, false, true);
            presetManager.update(true, true, false);
            this.eventDispatcher.dispatch(2, new Object[0]);
        } else if (event == StateChange.DEMO_MODE_JUST_BECAME_ENABLED_LOAD_DEFAULT_PARAMS_DEF_LIST) {
            // The JUST_BECAME variants go through changeDemoMode, which also restarts the demo
            // session. The IS_ENABLED variants below only save the flag, switch definitions and
            // toggle the demo switch.
            changeDemoMode(false);
        } else if (event == StateChange.DEMO_MODE_JUST_BECAME_ENABLED_LOAD_DEMO_PARAMS_DEF_LIST) {
            changeDemoMode(true);
        } else if (event == StateChange.DEMO_MODE_IS_ENABLED_LOAD_DEFAULT_PARAMS_DEF_LIST) {
            this.saveDemoModeReset(false);
            applyDemoMode(false);
            DemoModeSwitch.setEnabled(false);
            presetManager.update(false, true, false);
        } else if (event == StateChange.DEMO_MODE_IS_ENABLED_LOAD_DEMO_PARAMS_DEF_LIST) {
            this.saveDemoModeReset(true);
            applyDemoMode(true);
            DemoModeSwitch.setEnabled(true);
            presetManager.update(false, true, false);
        } else if (event == StateChange.WIFI_KEEP_ACTIVE_STATE_BECAME_ENABLED) {
            // The null check covers events that arrive after onDestroy has dropped the controller.
            if (this.wifiLockController != null) {
                this.wifiLockController.acquireWifiLock();
            }
        } else if (event == StateChange.WIFI_KEEP_ACTIVE_STATE_BECAME_DISABLED) {
            if (this.wifiLockController != null) {
                this.wifiLockController.releaseWifiLock();
            }
        }

        if (this.appConnectionRouter != null && event != StateChange.RSSI_VALUE_CHANGED) {
            this.appConnectionRouter.route(null, null, "/app/connection");
            this.appConnectionRouter.flush();
        }

        if (event != StateChange.RSSI_VALUE_CHANGED) {
            this.monitorRegistry.dispatch(this, this, null, null, 1, event);
        }
    }

    /**
     * Resets the connector, saves the reset flag and switches definitions. It then either updates
     * from stored presets or, when none exist, dispatches type 5, before toggling the demo switch.
     * A new demo session is started only when enabling.
     */
    private void changeDemoMode(boolean demoModeEnabled) {
        this.consoleConnector.reset();
        this.saveDemoModeReset(demoModeEnabled);
        applyDemoMode(demoModeEnabled);
        if (assignmentManager.hasStoredPresets()) {
            presetManager.update(false, false, true);
        } else {
            monitorRegistry.dispatch(this, this, null, null, 5);
        }
        presetManager.update(false, false, false);
        DemoModeSwitch.setEnabled(demoModeEnabled);
        presetManager.update(true, true, false);

        if (demoSession != null) {
            demoSession.stop();
        }
        if (demoModeEnabled) {
            demoSession = new DemoSession();
            demoSession.start();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to true, so a selection is reported as handled whenever the menu is disabled.
        boolean r = true;

        if (menuEnabled) {
            Intent intent = new Intent();

            // Handle item selection
            switch (item.getItemId()) {
                case R.id.menu_settings:
                    intent.setClass(this, ActivityPreferenceAppSettings.class);
                    startActivity(intent);
                    break;

                case R.id.menu_analyzer:
                    intent.setClass(this, AnalyzerActivity.class);
                    startActivity(intent);
                    break;

                default:
                    r = super.onOptionsItemSelected(item);
            }
        }

        return r;
    }

    /**
     * Finishes the live activity if there is one, then ends the whole process with System.exit.
     */
    public static void exitApp() {
        if (instance != null) {
            instance.finish();
        }
        instance = null;
        System.exit(0);
    }

    @Override
    public void onMessage(int code, Object... values) {

        // Code 0: pages and status bar are refreshed, the UI registry is cleared and updated, and
        // type 2 is dispatched. A valid mixbus selection is then saved: always under the general
        // key, and under the connected key only outside demo mode.
        if (code == 0) {
            this.dispatchEvent(new Object[0]);
            this.injector.getUiRegistry().clear();
            this.injector.getUiRegistry().update(new int[0]);
            this.monitorRegistry.dispatch(this, this, null, null, 2);
            if (this.mixbusSelection.isValid()) {
                SharedPreferences.Editor prefsEditor = this.prefs.edit();
                prefsEditor.putInt("mixbus_selection", this.mixbusSelection.getSelection());
                if (!this.consoleConnection.isDemoMode()) {
                    prefsEditor.putInt("mixbus_selection_connected", this.mixbusSelection.getSelection());
                }
                prefsEditor.commit();
            }
        }

        // Code 1: refreshes the status bar task and the pages, rebuilds the UI registry and
        // dispatches type 3 through the monitor registry.
        if (code == 1) {
            this.consoleConnector.post(this.statusBarPage, new Object[0]);
            this.notifyPages(new Object[0]);
            this.injector.getUiRegistry().clear();
            this.injector.getUiRegistry().update(new int[0]);
            this.monitorRegistry.dispatch(this, this, null, null, 3);
        }

        if (code == 2) {
            this.monitorRegistry.dispatch(this, this, null, null, 4);
        }

        // Code 6 expects values[0] to be an Integer orientation. It is applied only if the shared
        // OrientationState is locked; otherwise the orientation is set to unspecified.
        if (code == 6) {
            OrientationState orientationState = (OrientationState) this.injector.getEventDispatcher().lookup(OrientationState.class);
            this.setOrientation(orientationState.isLocked(), ((Integer) values[0]).intValue());
        }
    }

    /**
     * Tracks whether the last known console link was up. Loss events clear it and a re-established
     * link sets it, so the toast and the dismissal of the lost notification happen once per
     * outage.
     */
    private boolean lastConnected = true;

    @Override
    public void onContextMessage(Context context, int eventType, Object... values) {

        // Types 2 and 3 refresh the mixbus notification. Type 1 carries a StateChange in
        // values[0]. Types 4 and 5 are swallowed here, and any other type goes to the superclass.
        switch (eventType) {

            case 2:
            case 3:
                if (this.mixbusSelection.isValid()) {
                    this.notificationController.setState(0);
                } else {
                    this.notificationController.show(MixerEvent.MIXBUS_SELECTION_BECAME_INVALID);
                }
                break;

            case 1:
                StateChange event = (StateChange) values[0];
                // An established link always sets the notification state to 1. The toast and
                // dismissal happen only when recovering from a recorded loss.
                if (event == StateChange.DEVICE_CONNECTION_STATUS_BECAME_ESTABLISHED) {
                    this.notificationController.setState(1);
                    if (!this.lastConnected) {
                        this.lastConnected = true;
                        showConnectionToast();
                        notificationController.dismiss(MixerEvent.CONSOLE_CONNECTION_IS_LOST);
                    }

                } else if (event == StateChange.DEVICE_CONNECTION_STATUS_BECAME_LOST) {
                    // Losses are ignored in demo mode. Otherwise the network state decides whether
                    // the notice names the Wi-Fi link or the console connection.
                    if (!this.consoleConnection.isDemoMode()) {
                        if (this.consoleConnection.getNetworkState() != ConnectionState.CONNECTED) {
                            notificationController.show(MixerEvent.WIFI_CONNECTION_BECAME_LOST);
                        } else {
                            notificationController.show(MixerEvent.CONSOLE_CONNECTION_IS_LOST);
                        }

                        this.lastConnected = false;
                    }

                } else if (event == StateChange.NETWORK_STATUS_BECAME_NOT_CONNECTED) {
                    notificationController.show(MixerEvent.WIFI_CONNECTION_BECAME_LOST);
                    this.lastConnected = false;

                } else if (event == StateChange.NETWORK_STATUS_BECAME_CONNECTED) {
                    // After an outage, a returning network starts a reconnect on a separate thread
                    // instead of on the caller's thread.
                    if (!this.lastConnected) {
                        new Thread(new ReconnectRunnable(this)).start();
                    }

                }

                // Runs for every type 1 event, whichever state change it carries.
                this.injector.getUiRegistry().update(new int[0]);

                break;

            case 4:
            case 5:
                break;
            default:
                super.onContextMessage(context, eventType, values);
                break;
        }
    }

    private void showConnectionToast() {
        // The toast appears only when the console itself reports CONNECTED; its name fills the
        // format placeholder of the localized string.
        if (this.consoleConnection.getConsole().getStatus() == ConnectionStatus.CONNECTED) {
            String toastTxt = ControlApplication.getAppContext().getString(
                    R.string.global_connection_toast_connection_established);

            Toast toast = Toast.makeText(this,
                    String.format(toastTxt, this.consoleConnection.getConsole().getInfo().getName()), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public static void notifyRestart() {

        // Sends type -1 with a RestartCallback through the live instance's monitor registry.
        if (MainActivity.instance.monitorRegistry != null) {
            MainActivity.instance.monitorRegistry.dispatch(new RestartCallback(), MainActivity.instance,
                    null, null, -1);
        }
    }

    /**
     * In portrait the adapter forwards the values to its pages directly. In landscape they are
     * posted to the input fader task on the connector instead.
     */
    private void notifyPages(Object... values) {
        if (portrait) {
            if (portraitAdapter != null) {
                portraitAdapter.dispatch(values);
            }
        } else {
            if (landscapeAdapter != null) {
                consoleConnector.post(inputFaderPage, values);
            }
        }
    }

    @Override
    public void dispatchEvent(Object... values) {
        // Pages are refreshed first, then the status bar task.
        notifyPages(values);
        consoleConnector.post(statusBarPage, values);
    }

    @Override
    public void onDevicesChanged(List devices) {
        super.onDevicesChanged(devices);
    }

    @Override
    public void onPageChanging(int page) {
    }

    @Override
    public void onPageChanged(int page) {
        // Each completed page change posts a refresh to the status bar task.
        this.consoleConnector.post(this.statusBarPage, new Object[0]);
    }

    /**
     * Reports the orientation chosen in the most recent setup, even after that activity has been
     * destroyed.
     */
    public static boolean isPortrait() {
        return portrait;
    }

}
