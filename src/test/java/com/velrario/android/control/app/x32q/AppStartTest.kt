/*
 * Launches the app against a plain UDP socket on the port the x32 StandIn uses, then checks that
 * the connection screen shows its buttons and a running scan, and that the scan sends an /xinfo
 * request.
 */
package com.velrario.android.control.app.x32q

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun launcherShowsTheConnectionScreenAndTheBoundServiceScans() {
        // The socket holds the port before launch, so the scan's request lands here; the 10 s
        // timeout makes receive fail instead of hanging.
        DatagramSocket(InetSocketAddress(InetAddress.getLoopbackAddress(), 10023)).use { console ->
            console.soTimeout = 10000
            AppHost.launch()
            compose.onNodeWithText("MANUAL").assertExists()
            compose.onNodeWithText("DISCONNECT").assertExists()
            compose.onNodeWithText("Demo").assertExists()
            // RESCAN shows its spinner while the scan runs
            compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertExists()

            // Sessions of earlier tests may still send here: wait for the scan's request.
            val packet = DatagramPacket(ByteArray(512), 512)
            do console.receive(packet) while (String(packet.data, 0, 6) != "/xinfo")
            // OSC ends a path with zero bytes, so a first zero at index 6 means the request is
            // exactly /xinfo, not a longer path.
            assertEquals(6, packet.data.indexOf(0))
        }
    }
}
