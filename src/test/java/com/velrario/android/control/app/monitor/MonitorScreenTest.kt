/*
 * Drives the monitor MainActivity under Robolectric and checks its pagers and swipe dots, its
 * console connection, the demo-mode switch and the mixbus selection rules. Queued main-thread work
 * runs only when idle() drains the main looper, so each test idles after any change it expects the
 * UI or the registries to have taken up. setUp resets LegacyHost and points the console address at
 * loopback before every test. Tests that need a working monitor go through startMonitor: a
 * MainActivity built with no intent only hands over to StartupActivity.
 */
package com.velrario.android.control.app.monitor

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.velrario.android.control.app.monitor.model.mixbus.MixbusSelectionFactory
import com.velrario.android.control.app.monitor.ui.screenbuildup.MainActivity
import com.velrario.android.control.app.x32q.AppHost
import com.velrario.android.control.app.x32q.R
import com.velrario.android.control.app.x32q.StandIn
import com.velrario.android.control.core.AppContainer
import com.velrario.android.control.launch.LegacyHost
import com.velrario.android.control.launch.StartupActivity
import com.velrario.android.control.m.b.ConnectionManager
import com.velrario.android.control.paging.worker.ConsoleConnectorProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MonitorScreenTest {
    @Before
    fun setUp() {
        LegacyHost.newProcess()
        // commit() writes synchronously, so the address is stored before any activity or service
        // reads it; the connection test replaces it with 127.0.0.3.
        LegacyHost.prefs.edit().putString("connection_console_ip", "127.0.0.1").commit()
    }

    /**
     * Posted work, such as pager callbacks or connection updates, runs only when this drains the
     * main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Started as the app starts it: by the splash, after a saved setup. */
    private fun startMonitor(saved: Bundle? = null): ActivityController<MainActivity> {
        LegacyHost.savedSetup()
        // startup() yields a future; awaitStarted turns its result into the intent MainActivity is
        // built with, so the activity gets the extras it needs instead of handing over to
        // StartupActivity.
        val intent = LegacyHost.awaitStarted(LegacyHost.startup().get())
        val monitor = Robolectric.buildActivity(MainActivity::class.java, intent)
        // setup() runs create through resume. The Bundle variant also restores saved state, which
        // the landscape test uses to inject a page index.
        return (if (saved == null) monitor.setup() else monitor.setup(saved)).also { idle() }
    }

    @Test
    fun portraitHasTwoPagesWhoseDotsFollowTheSwipeAndTheIndexSurvivesRecreation() {
        val monitor = startMonitor()
        val pager = monitor.get().findViewById<ViewPager>(R.id.viewpager_portrait)!!
        assertEquals(2, pager.adapter!!.count)
        pager.currentItem = 1
        idle()
        assertEquals(1, monitor.get().getSwipeDots(true).currentPage)
        assertEquals(0.8f, monitor.get().findViewById<View>(R.id.swipedot_2)!!.alpha)
        // recreate() rebuilds the activity from its saved state, so index 1 must come back from
        // that state rather than from the default 0.
        monitor.recreate()
        idle()
        assertEquals(1, monitor.get().findViewById<ViewPager>(R.id.viewpager_portrait)!!.currentItem)
    }

    /** Runs the UI thread until check holds. */
    private fun await(seconds: Int, check: () -> Boolean) {
        // Twenty rounds per second with a 50 ms sleep each, so the budget is roughly the given
        // seconds plus idle time; the sleep lets the connection's background threads work between
        // UI passes.
        repeat(seconds * 20) { idle(); if (check()) return; Thread.sleep(50) }
        error("not reached in $seconds s")
    }

    @Test
    fun theConsoleConnectionComesUpIsLostAndReturns() {
        LegacyHost.prefs.edit().putString("connection_console_ip", "127.0.0.3").commit()
        PreferenceManager.getDefaultSharedPreferences(LegacyHost.app).edit().putBoolean("demo_mode", false).commit()
        AppHost.hostService()
        val notifications = shadowOf(LegacyHost.app.getSystemService(NotificationManager::class.java))
        val lost = { notifications.allNotifications.any { it.extras.getString(Notification.EXTRA_TEXT) == "Connection to the console lost" } }
        // use ends the StandIn process once the status bar reads connected, which is what drops
        // the connection; monitor is returned so it outlives the block.
        val monitor = StandIn.x32(bind = "127.0.0.3").use {
            startMonitor().also { monitor ->
                val statusBar = monitor.get().findViewById<TextView>(R.id.status_bar_in_top_level)!!
                await(60) { statusBar.text == "X32 Stage: connected" }
            }
        }
        await(30, lost)
        StandIn.x32(bind = "127.0.0.3").use {
            await(60) { ShadowToast.getTextOfLatestToast() == "Connected to X32 Stage" }
            // Reconnecting must also withdraw the lost notification, not only show the toast.
            assertFalse(lost())
            assertEquals("X32 Stage: connected", monitor.get().findViewById<TextView>(R.id.status_bar_in_top_level)!!.text)
        }
        // Disconnects the shared connector so this session does not carry into later tests.
        ConsoleConnectorProvider.getConnector().disconnect()
    }

    @Test
    @Config(qualifiers = "land")
    fun landscapeHasSixGroupPagesAndClampsTheSavedIndex() {
        // Index 9 lies beyond the six landscape pages; the pager must clamp it to the last page,
        // 5.
        val monitor = startMonitor(Bundle().apply { putInt("landscapePagerPageIndex", 9) })
        val pager = monitor.get().findViewById<ViewPager>(R.id.viewpager_landscape)!!
        assertEquals(6, pager.adapter!!.count)
        assertEquals(5, pager.currentItem)
        assertNotNull(monitor.get().findViewById<View>(R.id.swipedot_6))
    }

    @Test
    fun demoModeLoadsTheDemoParametersAndOffAgainTheDefaultOnes() {
        val monitor = startMonitor()
        val container = AppContainer.getInstance()
        assertTrue(container.parameterRegistry.isDemo)
        assertEquals(4, MixbusSelectionFactory.getInstance().selection)
        // The preference is written before setDemoMode is called, and idle() lets the switch's
        // posted work finish before the checks.
        PreferenceManager.getDefaultSharedPreferences(monitor.get()).edit().putBoolean("demo_mode", false).commit()
        ConnectionManager.getInstance().setDemoMode(false, true, false)
        idle()
        assertFalse(container.parameterRegistry.isDemo)
        // Once demo mode is off, /config/buslink/3-4 reads 0 and the selection falls back from 4
        // to 1.
        assertEquals(0, container.parameterRegistry.getDefinition("/config/buslink/3-4").getValue(1))
        assertEquals(1, MixbusSelectionFactory.getInstance().selection)
    }

    @Test
    fun startedDirectlyItHandsOverToTheSplash() {
        val monitor = Robolectric.buildActivity(MainActivity::class.java).create()
        assertEquals(StartupActivity::class.java.name, shadowOf(monitor.get()).nextStartedActivity.component!!.className)
        assertTrue(monitor.get().isFinishing)
    }

    @Test
    fun aMixbusSelectionIsValidForABusThatIsNotTheSecondOfALinkedPair() {
        AppContainer.create().reloadParamDefs()
        val selection = MixbusSelectionFactory.getInstance()
        selection.setBusLinked(1, false)
        selection.select(-2)
        assertFalse(selection.isValid)
        selection.select(2)
        assertTrue(selection.isValid)
        // Linking bus 1 makes 2 the second of a linked pair, so the current selection turns
        // invalid without a new select.
        selection.setBusLinked(1, true)
        assertFalse(selection.isValid)
        selection.select(1)
        assertTrue(selection.isValid)
        selection.setBusLinked(1, false)
        // 99 lies past the last bus.
        selection.select(99)
        assertFalse(selection.isValid)
    }
}
