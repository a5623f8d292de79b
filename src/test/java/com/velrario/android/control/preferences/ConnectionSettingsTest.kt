/*
 * Tests the connection settings screen, opened after the monitor. A console IP is saved before
 * each test, and the console connector is disconnected after it. openSettings stores the demo flag
 * in the default preferences, starts the host service and runs the saved-setup startup, then stops
 * MainActivity before building ActivityPreferenceConnection. Rows are clicked through the screen's
 * root adapter, and results that arrive later (pings, connection state, summaries) are awaited by
 * polling the main looper. The last test calls ConnectionHelper.ping directly while it sets
 * ConnectionManager's console state, demo mode and network state by hand.
 */
package com.velrario.android.control.preferences

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.DhcpInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.preference.Preference
import android.preference.PreferenceManager
import com.velrario.android.control.app.monitor.ui.screenbuildup.MainActivity
import com.velrario.android.control.app.x32q.AppHost
import com.velrario.android.control.app.x32q.StandIn
import com.velrario.android.control.connectivity.ConnectionStatus
import com.velrario.android.control.launch.LegacyHost
import com.velrario.android.control.m.b.ConnectionManager
import com.velrario.android.control.net.address.IpAddressParser
import com.velrario.android.control.paging.worker.ConsoleConnectorProvider
import com.velrario.android.control.preferences.helpers.ConnectionHelper
import com.velrario.android.control.preferences.helpers.PingResult
import com.velrario.android.control.preferences.ui.connectionsettings.ActivityPreferenceConnection
import com.velrario.android.control.preferences.ui.connectionsettings.ConsoleIpEditTextPreference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo

@RunWith(RobolectricTestRunner::class)
class ConnectionSettingsTest {
    private val manager get() = ConnectionManager.getInstance()

    @Before
    fun setUp() {
        LegacyHost.newProcess()
        LegacyHost.prefs.edit().putString("connection_console_ip", "127.0.0.5").commit()
    }

    @After
    fun tearDown() = ConsoleConnectorProvider.getConnector().disconnect()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun await(seconds: Int, check: () -> Boolean) {
        // Polls 20 times a second and runs the main looper each time, so work posted from other
        // threads gets delivered; it fails once the given seconds have passed.
        repeat(seconds * 20) { idle(); if (check()) return; Thread.sleep(50) }
        error("not reached in $seconds s")
    }

    /** The monitor screen as the app starts it, then the connection settings over it. */
    private fun openSettings(demo: Boolean): ActivityPreferenceConnection {
        PreferenceManager.getDefaultSharedPreferences(LegacyHost.app).edit().putBoolean("demo_mode", demo).commit()
        AppHost.hostService()
        LegacyHost.savedSetup()
        val intent = LegacyHost.awaitStarted(LegacyHost.startup().get())
        // The monitor is started, then paused and stopped, leaving the settings screen in front.
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }.pause().stop()
        return Robolectric.buildActivity(ActivityPreferenceConnection::class.java,
            Intent(LegacyHost.app, ActivityPreferenceConnection::class.java)).setup().get().also { idle() }
    }

    private fun ActivityPreferenceConnection.click(key: String) {
        val adapter = preferenceScreen.rootAdapter
        preferenceScreen.onItemClick(listView, null, (0 until adapter.count).first { (adapter.getItem(it) as Preference).key == key }, 0)
        idle()
    }

    @Test
    fun consoleIpPingsTheTypedAddressAndOkConnectsToIt() {
        StandIn.x32(bind = "127.0.0.3").use {
            val settings = openSettings(demo = false)
            settings.click("console_ip")
            val row = settings.findPreference("console_ip") as ConsoleIpEditTextPreference
            val dialog = row.dialog as AlertDialog
            // 300 is out of range for an address byte, so the field shows an error.
            row.editText.setText("300.1.2.3")
            idle()
            assertEquals("Not a valid IP address", row.editText.error)
            // Nothing answers at .4, so the ping times out and the title says so.
            row.editText.setText("127.0.0.4")
            await(10) { shadowOf(dialog).title == "Timeout: no console answers " }
            row.editText.setText("127.0.0.3")
            await(10) { shadowOf(dialog).title == "Console found: X32, v4.06. Connect?" }
            // OK connects, and the summary must show connected with model and version within a
            // minute.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            await(60) { row.summary == "IP: 127.0.0.3\nStatus: connected\nDevice: X32, v4.06" }
        }
    }

    @Test
    fun demoModeSwitchesTheManagerAndTheConsoleIpTextsAndIsStoredWhereTheMonitorReadsIt() {
        val settings = openSettings(demo = true)
        val row = settings.findPreference("console_ip")
        // Demo mode was on, so the first click turns it off, and the summary then shows the saved
        // address as disconnected.
        settings.click("demo_mode")
        await(10) { row.summary == "IP: 127.0.0.5\nStatus: disconnected" }
        assertFalse(manager.isDemoMode)
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("demo_mode", true))
        settings.click("demo_mode")
        // Only the start of the demo-mode summary is checked.
        await(10) { row.summary.startsWith("IP: 127.0.0.5\nStatus: unknown (demo mode)") }
        assertTrue(manager.isDemoMode)
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("demo_mode", false))
    }

    @Test
    fun wifiRowsShowTheNetworkAndThisDeviceAndStoreAndApplyTheirOptions() {
        val settings = openSettings(demo = true)
        // The application's WifiManager and the activity's each get the same network and DHCP
        // info.
        for (wifi in listOf(LegacyHost.app, settings).map { it.getSystemService(Context.WIFI_SERVICE) as WifiManager }) {
            shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also {
                shadowOf(it).setSSID("Stage")
                shadowOf(it).setRssi(-50)
                shadowOf(it).setBSSID("aa:bb:cc:dd:ee:ff")
                shadowOf(it).setInetAddress(IpAddressParser.parse("10.0.0.7"))
                shadowOf(it).setMacAddress("02:11:22:33:44:55")
            })
            shadowOf(wifi).setDhcpInfo(DhcpInfo().apply { netmask = 0x00ffffff })
        }
        settings.click("wifi_lock_state")
        settings.click("wifi_keep_active_state")
        assertTrue(manager.isWifiLockEnabled && manager.isWifiKeepActive)
        assertTrue(LegacyHost.prefs.getBoolean("wifi_lock_state", false) && LegacyHost.prefs.getBoolean("wifi_keep_active_state", false))
        // Focus makes the screen refresh the wifi rows from the data just set.
        settings.onWindowFocusChanged(true)
        idle()
        assertEquals("Stage\nSignal: -50 dBm\naa:bb:cc:dd:ee:ff", settings.findPreference("wifi_selection").summary)
        assertEquals("IP: 10.0.0.7\nSubnet: 255.255.255.0\nMAC: 02:11:22:33:44:55", settings.findPreference("device_addresses").summary)
    }

    @Test
    fun pingResultsForDemoOfflineNoWifiAndUnchanged() {
        val helper = ConnectionHelper.getInstance()
        val console = IpAddressParser.parse("127.0.0.5")
        val other = IpAddressParser.parse("127.0.0.6")
        // With the console connected at .5, pinging that same address reports UNCHANGED_CONNECTED.
        manager.console.address = console
        manager.console.status = ConnectionStatus.CONNECTED
        assertEquals(PingResult.UNCHANGED_CONNECTED, helper.ping(true, "127.0.0.5", console))
        // Out of demo mode and connected, a different address is VALID.
        manager.setDemoMode(false, false, false)
        assertEquals(PingResult.VALID, helper.ping(true, "127.0.0.6", other))
        manager.console.status = ConnectionStatus.DISCONNECTED
        // Once disconnected, the same ping reports offline mode.
        assertEquals(PingResult.VALID_BUT_IN_OFFLINE_MODE, helper.ping(true, "127.0.0.6", other))
        manager.setDemoMode(true, false, false)
        assertEquals(PingResult.VALID_BUT_IN_DEMO_MODE, helper.ping(true, "127.0.0.6", other))
        manager.updateNetworkState(ConnectionManager.NETWORK_DOWN)
        // With the network down, the result is no wifi, even though demo mode is on.
        assertEquals(PingResult.VALID_BUT_NO_WIFI, helper.ping(true, "127.0.0.6", other))
        // Sets the network state back up at the end.
        manager.updateNetworkState(true)
    }
}
