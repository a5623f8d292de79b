/*
 * Launches the app against StandIn consoles on loopback on a 1280 by 800 screen and checks the
 * connection screen's jobs. The scan lists each family and rescan drops consoles that stopped
 * answering. A typed address is probed and saved, while an address nothing answers reports no
 * console. A sync without answers ends in an error, and demo and disconnect start and end a
 * session. Outcomes are read from MajorViewModel's state, from the stored settings and from the
 * screen texts. Several tests rely on use ending a StandIn process when its block ends, to make a
 * console vanish partway through.
 */
package com.velrario.android.control.app.x32q

import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.espresso.Espresso
import com.velrario.android.control.app.x32q.AppHost.connectTo
import com.velrario.android.control.app.x32q.AppHost.screenTexts
import com.velrario.android.control.app.x32q.AppHost.viewModel
import com.velrario.android.control.app.x32q.AppHost.waitForTexts
import com.velrario.android.control.app.x32q.data.network.console.x32.console.X32_Base
import com.velrario.android.control.app.x32q.data.settings.PreferenceManager
import com.velrario.android.control.app.x32q.presentation.connection.BottomButtonRow
import com.velrario.android.control.app.x32q.presentation.main.SyncState
import com.velrario.android.control.app.x32q.service.MXQService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp")
class ConnectionJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Built anew on each access, so each check reads the settings as they are stored at that
     * moment.
     */
    private val prefs get() = PreferenceManager(AppHost.app)

    @Test
    fun scanListsEachFamilyAndRescanSearchesAgain() {
        StandIn.x32().use {
            // Kept out of use so it can be ended on its own before the rescan.
            val band = StandIn.xair()
            val app = AppHost.launch()
            compose.waitForTexts("X32 Stage", "X32", "XR18 Band", "XR18")
            val images = app.viewModel().state.value.discoveredConsoles.associate { it.name to it.imgRes }
            // Each family gets its own image, so this map shows both consoles were told apart.
            assertEquals(mapOf("X32 Stage" to R.drawable.x32_console, "XR18 Band" to R.drawable.ic_xr18), images)

            band.close()
            compose.onNodeWithText("RESCAN").performClick()
            // After the XR18 process ends, a rescan must drop it while the x32 still answers.
            compose.waitUntil(10000) { "XR18 Band" !in compose.screenTexts() }
            compose.waitForTexts("X32 Stage")
        }
    }

    @Test
    fun manualConnectProbesTheTypedAddressAndSavesIt() {
        StandIn.x32("Manual Desk").use {
            val app = AppHost.launch()
            compose.onNodeWithText("MANUAL").performClick()
            compose.onNodeWithTag("manualIp").performTextReplacement("127.0.0.1")
            compose.onNodeWithText("CONNECT").performClick()
            // The reported name must be the one given to StandIn, which shows the typed address
            // was the one probed.
            compose.waitUntil(10000) { app.viewModel().state.value.connectedDeviceName == "Manual Desk" }
            assertEquals("127.0.0.1", prefs.getManualDeviceIp())
            assertEquals("127.0.0.1", prefs.getDeviceIp())
        }
    }

    @Test
    fun bottomRowManualCallsItsCallback() {
        var manual = 0
        // Replaces the whole screen with the row alone and counts MANUAL clicks.
        AppHost.launch().onActivity { it.setContent { BottomButtonRow(onManualClick = { manual++ }, onRescanClick = {}, onDemoClick = {}) } }
        compose.onNodeWithText("MANUAL").performClick()
        assertEquals(1, manual)
    }

    @Test
    fun manualConnectWithNothingAnsweringShowsNoConsoleFoundUntilRescan() {
        // No StandIn runs in this test, so the probe gets no answer.
        val app = AppHost.launch()
        compose.onNodeWithText("MANUAL").performClick()
        compose.onNodeWithTag("manualIp").performTextReplacement("")
        compose.onNodeWithText("CONNECT").performClick()
        compose.waitUntil(10000) { app.viewModel().state.value.noConsoleFound }
        // A failed probe saves no address and leaves the connected IP blank.
        assertEquals("", app.viewModel().state.value.connectedDeviceIp)
        assertNull(prefs.getDeviceIp())
        // RESCAN also sits in the bottom row; matching inside the dialog picks the one that
        // dismisses it.
        compose.onNode(hasText("RESCAN") and hasAnyAncestor(isDialog())).performClick()
        compose.onNodeWithText("NO CONSOLE FOUND").assertDoesNotExist()
    }

    @Test
    fun connectSyncsTheConsoleSetsItsClockAndOpensTheDashboard() {
        StandIn.x32().use { console ->
            val app = compose.connectTo("X32 Stage")
            compose.waitForTexts("ASSIGN")
            val state = app.viewModel().state.value
            assertTrue(state.console is X32_Base)
            assertEquals("X32 Stage", prefs.getDeviceName())
            // Reading /-action/setclock back shows the app wrote a 14-character value during the
            // sync.
            assertEquals(14, (console.query("/-action/setclock") as String).length)
        }
    }

    @Test
    fun syncWithoutAnswersEndsInTheReportedError() {
        // The process ends as soon as its name is listed, so the entry stays on screen but nothing
        // answers the sync.
        val app = StandIn.x32("Gone Desk").use {
            AppHost.launch().also { compose.waitForTexts("Gone Desk") }
        }
        compose.onNodeWithText("Gone Desk").performClick()
        compose.waitUntil(30000) { app.viewModel().state.value.syncState is SyncState.Error }
        assertTrue((app.viewModel().state.value.syncState as SyncState.Error).message.startsWith("No response for"))
        compose.waitForTexts("❌ Sync Failed")
    }

    @Test
    fun demoOpensTheDashboardAndDisconnectEndsTheSession() {
        val app = AppHost.launch()
        compose.waitForTexts("Demo")
        // Demo runs with no StandIn, yet the checks below show it still builds an X32 console at
        // 127.0.0.1.
        compose.onNodeWithText("Demo").performClick()
        compose.waitForTexts("MCA", "MIX")
        assertTrue(app.viewModel().state.value.console is X32_Base)
        assertEquals("127.0.0.1", app.viewModel().state.value.connectedDeviceIp)

        // Back on the dashboard asks before disconnecting.
        Espresso.pressBack()
        compose.waitForTexts("DO YOU WANT TO DISCONNECT FROM THE CONSOLE?")
        compose.onNodeWithText("Yes").performClick()
        compose.waitForTexts("MANUAL", "DISCONNECT")
        // The service drops its network bridge when the session ends, which may lag the UI, hence
        // the wait.
        compose.waitUntil(5000) { MXQService.instance?.networkBridge == null }
        assertEquals("", app.viewModel().state.value.connectedDeviceIp)
        assertNull(prefs.getDeviceName())
        assertFalse("MCA" in compose.screenTexts())
    }
}
