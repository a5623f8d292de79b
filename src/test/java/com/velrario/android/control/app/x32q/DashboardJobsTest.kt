/*
 * Checks the dashboard on a 1280 by 800 landscape screen, either connected to an x32 StandIn
 * process or with single composables as the only content. It covers the sends list, the mix strips
 * and what they write to the console, MCA groups with their stored files per device and bus, and
 * the return to the connection screen. Tests drive MajorViewModel through clicks and through
 * onEvent, then read its state, the console's values through query, or the files through
 * MCAFileManagerV2. AddToMCAGroup takes a group, then a channel, and channelAssignments maps
 * channel to group, as the per-bus test shows.
 */
package com.velrario.android.control.app.x32q

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.foundation.layout.size
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.unit.dp
import androidx.compose.ui.test.performTextReplacement
import androidx.test.espresso.Espresso
import com.velrario.android.control.app.x32q.AppHost.connectTo
import com.velrario.android.control.app.x32q.AppHost.screenTexts
import com.velrario.android.control.app.x32q.AppHost.viewModel
import com.velrario.android.control.app.x32q.AppHost.waitForTexts
import com.velrario.android.control.app.x32q.data.network.console.adapters.groups.GroupFloatAdapter
import com.velrario.android.control.app.x32q.data.network.console.channel.MCAFileManagerV2
import com.velrario.android.control.app.x32q.data.settings.PreferenceManager
import com.velrario.android.control.app.x32q.presentation.common.GridPopup
import com.velrario.android.control.app.x32q.presentation.main.MajorViewEvent
import com.velrario.android.control.app.x32q.presentation.main.MajorViewModel
import com.velrario.android.control.app.x32q.presentation.main.McaFilter
import com.velrario.android.control.app.x32q.presentation.mca.MCAVolumeSlider
import com.velrario.android.control.app.x32q.presentation.mix.MIXScreen
import org.robolectric.Robolectric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import android.os.Looper.getMainLooper
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class DashboardJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Zero-based, so channel(0) is Ch 01, as the /ch/01 paths below confirm.
     */
    private fun MajorViewModel.channel(index: Int) = state.value.channels[index]

    /** Waits for condition, running what the main thread has queued in between. */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(15000) { shadowOf(getMainLooper()).idle(); condition() }

    @Test
    fun gridPopupOpensOnScreen() {
        // Replaces the launched app's content with only the popup, anchored at (10, 50).
        AppHost.launch().onActivity { it.setContent { GridPopup(listOf("Bus 01", "Bus 02"), 0, {}, {}, Offset(10f, 50f)) } }
        compose.waitForTexts("Bus 01")
        // The first item must lie inside the root, not be pushed to a negative x.
        assertTrue(compose.onNodeWithText("Bus 01").fetchSemanticsNode().positionInRoot.x >= 0f)
    }

    @Test
    fun sendsToListsTheTargetsAndSavesTheChosenBusPerDevice() {
        StandIn.x32().use {
            val model = compose.connectTo("X32 Stage").viewModel()
            compose.onNodeWithText("MIX").performClick()
            // Puts channel 0 into group 0, so the bus switch below has an assignment to clear.
            model.onEvent(MajorViewEvent.AddToMCAGroup(0, 0))
            compose.onNodeWithText("SENDS TO").performClick()
            compose.waitForTexts("Bus 16")
            // Bus 03 is the third entry, so sendsID becomes 2.
            compose.onNodeWithText("Bus 03").performClick()
            waitFor { model.state.value.sendsID == 2 }
            // The bus is stored together with the device name, so each console keeps its own
            // choice.
            assertEquals("X32 Stage" to 2, PreferenceManager(AppHost.app).getSelectedBus())
            // Groups are kept per bus, so the newly chosen bus starts with no assignments.
            waitFor { model.state.value.channelAssignments.isEmpty() }
            compose.waitForTexts("Bus 03")
        }
    }

    @Test
    fun mixStripsShowTheConsoleAndSendWhatIsMoved() {
        StandIn.x32().use { console ->
            val model = compose.connectTo("X32 Stage").viewModel()
            compose.onNodeWithText("MIX").performClick()
            compose.waitForTexts("Ch 01", "Ch 02")
            // A meter above -90 shows that meter data from the console has reached the model.
            waitFor { model.channel(0).meterInputL!!.value > -90f }

            // The first MUTE belongs to Ch 01.
            compose.onAllNodesWithText("MUTE")[0].performClick()
            waitFor { console.query("/ch/01/mix/01/on") == 0 }
            model.onEvent(MajorViewEvent.UpdateFader(model.channel(0), 0.3f))
            waitFor { console.query("/ch/01/mix/01/level") == 0.3f }
            model.onEvent(MajorViewEvent.UpdatePan(model.channel(1), 0.2f))
            waitFor { console.query("/ch/02/mix/pan") == 0.2f }

            // The master is looked up at busOffset in the console's channel map; the checks below
            // show its fader and mute write to /bus/01.
            val master = model.state.value.console!!.channels[model.state.value.console!!.information!!.channelCount.busOffset]!!
            model.onEvent(MajorViewEvent.UpdateMainFader(0.6f, master))
            waitFor { console.query("/bus/01/mix/fader") == 0.6f }
            // The last MUTE on screen belongs to the master.
            compose.onAllNodesWithText("MUTE").onLast().performClick()
            waitFor { console.query("/bus/01/mix/on") == 0 }

            // Channel 1 (Ch 02) joins group 0, so filtering by that group must keep Ch 02 and hide
            // Ch 01.
            model.onEvent(MajorViewEvent.AddToMCAGroup(0, 1))
            // The first node reading 1 acts as the filter for group index 0; the second click
            // below turns the filter off again.
            compose.onAllNodesWithText("1")[0].performClick()
            waitFor { "Ch 01" !in compose.screenTexts() }
            // The screen texts serve as the failure message, to show what was visible.
            assertTrue(compose.screenTexts().toString(), "Ch 02" in compose.screenTexts())
            compose.onAllNodesWithText("1")[0].performClick()
            compose.waitForTexts("Ch 01")

            // The NONE filter shows every strip and the master, as no filter does.
            val mutes = compose.onAllNodesWithText("MUTE").fetchSemanticsNodes().size
            // Comparing the MUTE counts before and after compares strip counts, the master's
            // included.
            model.onEvent(MajorViewEvent.OnSelectFilerMCAGroup(McaFilter.NONE))
            compose.waitForIdle()
            assertEquals(mutes, compose.onAllNodesWithText("MUTE").fetchSemanticsNodes().size)
        }
    }

    @Test
    fun mixScreenWithoutAGivenListStateKeepsItsScroll() {
        StandIn.x32().use {
            val app = compose.connectTo("X32 Stage")
            val model = app.viewModel()
            app.onActivity { it.setContent { MIXScreen(model = model) } }
            compose.waitForTexts("Ch 01")
            // Scrolls the first list that supports ScrollToIndex to index 20, the 21st strip.
            compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.ScrollToIndex)).performScrollToIndex(20)
            compose.waitForTexts("Ch 21")
            // The assignment change recomposes the screen; afterwards Ch 01 must still be scrolled
            // out of view.
            model.onEvent(MajorViewEvent.AddToMCAGroup(0, 0))
            waitFor { model.state.value.channelAssignments == mapOf(0 to 0) }
            compose.waitForIdle()
            assertFalse(compose.screenTexts().toString(), "Ch 01" in compose.screenTexts())
        }
    }

    @Test
    fun mcaSliderShowsZeroDbAtTheTop() {
        // Hosts the slider alone in a plain activity, 100 by 300 dp, with progress at its top.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { MCAVolumeSlider(Modifier.size(100.dp, 300.dp), progress = 1f, onValueChange = {}) }
        // Drags down 80 px in two steps; onValueChange ignores the values, so progress stays at 1.
        compose.onRoot().performTouchInput { down(center); moveBy(Offset(0f, 40f)); moveBy(Offset(0f, 40f)) }
        compose.waitForIdle()
        // At progress 1 the only text on screen must read 0.0 dB.
        assertEquals(listOf("0.0 dB"), compose.screenTexts())
    }

    @Test
    fun mcaFaderMovesEveryAssignedSendKeepingItsOffset() {
        StandIn.x32().use { console ->
            val model = compose.connectTo("X32 Stage").viewModel()
            // Sets the first send of two channels directly; the asserts below imply these are -10
            // and -5 dB.
            model.channel(0).mix!!.sends!![0].level.set(0.5f, this)
            model.channel(1).mix!!.sends!![0].level.set(0.625f, this)
            model.onEvent(MajorViewEvent.AddToMCAGroup(0, 0))
            model.onEvent(MajorViewEvent.AddToMCAGroup(0, 1))
            val db = model.state.value.console!!.converter!!.dBConverter
            // Once group 0 has heard both sends, its average is -7.5 dB and the offsets are -2.5
            // and +2.5; the wait below rounds them to the nearest 0.5 dB before comparing.
            val group = model.state.value.mcaGroups[0]!!.fader as GroupFloatAdapter
            // Each send's offset is taken from the group average once the group hears from it.
            waitFor { group.faderDeltas.values.map { Math.round(it * 2) / 2f }.toSet() == setOf(-2.5f, 2.5f) }

            // Raises the group by 4 dB: its normalized value is turned into dB, increased and
            // turned back, so -7.5 becomes -3.5.
            group.set(db.getNormalizedFromValue(db.getValue(group.get()) + 4f), this)
            waitFor { console.query("/ch/01/mix/01/level") != 0.5f && console.query("/ch/02/mix/01/level") != 0.625f }
            // Each send keeps its offset: -3.5 - 2.5 = -6 and -3.5 + 2.5 = -1, each within 0.05
            // dB.
            val first = db.getValue(console.query("/ch/01/mix/01/level") as Float)
            val second = db.getValue(console.query("/ch/02/mix/01/level") as Float)
            assertEquals(-6f, first, 0.05f)
            assertEquals(-1f, second, 0.05f)
            // Neither send reaches the top, so the top-limit flag stays off.
            assertFalse(group.extremeIndicators.value.topLimitReached)
        }
    }

    @Test
    fun assignPopupAddsRemovesClearsAndAsksBeforeMoving() {
        StandIn.x32().use {
            val model = compose.connectTo("X32 Stage").viewModel()
            // The popup starts on group 0; each channel click toggles that channel in or out.
            compose.onNodeWithText("ASSIGN").performClick()
            compose.onNodeWithText("Ch 01").performClick()
            compose.onNodeWithText("Ch 02").performClick()
            waitFor { model.state.value.channelAssignments == mapOf(0 to 0, 1 to 0) }
            compose.onNodeWithText("Ch 02").performClick()
            waitFor { model.state.value.channelAssignments == mapOf(0 to 0) }

            // Next moves the popup to group index 1.
            compose.onNodeWithContentDescription("Next").performClick()
            // Ch 01 already belongs to group 0, so the popup asks before moving it.
            compose.onNodeWithText("Ch 01").performClick()
            compose.waitForTexts("Overwrite Channel?")
            compose.onNodeWithText("Yes").performClick()
            waitFor { model.state.value.channelAssignments == mapOf(0 to 1) }
            compose.onNodeWithText("Ch 03").performClick()
            // Clear removes every channel of the current group, here Ch 01 and Ch 03.
            compose.onNodeWithText("Clear").performClick()
            waitFor { model.state.value.channelAssignments.isEmpty() }
            compose.onNodeWithText("Ch 04").performClick()

            val console = model.state.value.console!!
            waitFor {
                // The file for device key X32_Stage and bus 0 must show group 1 holding only
                // channel index 3, Ch 04, which was added after Clear.
                MCAFileManagerV2.loadMCAStateForDevice(AppHost.app, "X32_Stage", 0, console)
                    ?.get(1)?.getSources()?.map { it.channelID } == listOf(3)
            }
        }
    }

    @Test
    fun editSavesTheGroupsName() {
        StandIn.x32().use {
            val model = compose.connectTo("X32 Stage").viewModel()
            // The first MCA 2 on screen opens the edit for group index 1, the group the check
            // below reads.
            compose.onAllNodesWithText("MCA 2")[0].performClick()
            // The name field is the node that accepts SetText.
            compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetText)).performTextReplacement("Drums")
            compose.onNodeWithText("Done").performClick()

            val console = model.state.value.console!!
            waitFor {
                MCAFileManagerV2.loadMCAStateForDevice(AppHost.app, "X32_Stage", 0, console)?.get(1)?.config?.name?.get() == "Drums"
            }
        }
    }

    @Test
    fun mcaGroupsAreLoadedPerBusAndOnTheNextConnect() {
        StandIn.x32().use {
            val model = compose.connectTo("X32 Stage").viewModel()
            val console = model.state.value.console!!
            // Returns the stored channel list of one group on one bus for this console, or null if
            // none is stored.
            fun saved(bus: Int, group: Int) = MCAFileManagerV2.loadMCAStateForDevice(AppHost.app, "X32_Stage", bus, console)
                ?.get(group)?.getSources()?.map { it.channelID }
            model.onEvent(MajorViewEvent.AddToMCAGroup(2, 5))
            waitFor { saved(0, 2) == listOf(5) }
            // Switching to bus 1 brings its own empty groups, while bus 0's file keeps group 2.
            model.onEvent(MajorViewEvent.SendsItemSelected(1))
            waitFor { model.state.value.channelAssignments.isEmpty() }
            model.onEvent(MajorViewEvent.AddToMCAGroup(0, 7))
            waitFor { saved(1, 0) == listOf(7) }
            // Back on bus 0, its stored assignment returns as channel 5 in group 2.
            model.onEvent(MajorViewEvent.SendsItemSelected(0))
            waitFor { model.state.value.channelAssignments == mapOf(5 to 2) }

            // Leaves bus 1 selected, then disconnects and reconnects; the same model must come
            // back on bus 1 with that bus's assignment.
            model.onEvent(MajorViewEvent.SendsItemSelected(1))
            Espresso.pressBack()
            compose.onNodeWithText("Yes").performClick()
            compose.waitForTexts("X32 Stage")
            compose.onNodeWithText("X32 Stage").performClick()
            compose.waitForTexts("MCA", "MIX", seconds = 60)
            waitFor { model.state.value.sendsID == 1 && model.state.value.channelAssignments == mapOf(7 to 0) }
        }
    }

    @Test
    fun connectionLostLeadsBackToTheConnectionScreen() {
        val console = StandIn.x32()
        compose.connectTo("X32 Stage")
        // Ending the StandIn process cuts the connection partway through the session.
        console.close()
        // The loss can take a while to be noticed, hence the 30 s wait.
        compose.waitForTexts("CONNECTION LOST", seconds = 30)
        compose.onNodeWithText("Yes").performClick()
        compose.waitForTexts("MANUAL", "RESCAN")
    }
}
