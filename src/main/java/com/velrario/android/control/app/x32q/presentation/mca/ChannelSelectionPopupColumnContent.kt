/*
 * Builds the body of a channel-selection popup: a scrollable grid of input-channel cells above a
 * footer bar that steps between MCA groups and clears the current one. It reads the channel counts
 * and the channel assignments from the shared MajorViewState. It hands them, along with the
 * caller's state holders, to ChannelSelectionRowContent, which fills the grid. The footer writes
 * mcaIndex directly, and the grid receives that same holder. Clearing a group is not done here; it
 * is sent as a MajorViewEvent through the event callback.
 */
package com.velrario.android.control.app.x32q.presentation.mca

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velrario.android.control.app.x32q.R
import com.velrario.android.control.app.x32q.presentation.main.MajorViewEvent
import com.velrario.android.control.app.x32q.presentation.main.MajorViewState
import kotlin.reflect.KFunction1

/**
 * Holds no state of its own: every mutable holder comes from the caller, so edits made here or in
 * the grid's cells are seen by whoever owns them.
 */
class ChannelSelectionPopupColumnContent(
    private val isPortrait: Boolean,
    private val state: State<MajorViewState>,
    private val mcaIndex: MutableIntState,
    private val event: KFunction1<MajorViewEvent, Unit>,
    private val newMCAIndex: MutableIntState,
    private val newChannelID: MutableIntState,
    private val linkedMCA: MutableState<String>,
    private val showExitDialog: MutableState<Boolean>
) {
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // weight(1f) gives the grid all the height the footer does not use, so the footer
            // stays pinned at the bottom however many rows there are.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Column(
                    modifier = Modifier.padding(0.dp),
                    verticalArrangement = Arrangement.spacedBy(1.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    var selectedChannel by remember { mutableStateOf(0) }
                    val scrollState = rememberScrollState()
                    // The same count drives both the FlowRow wrapping and the placeholder count
                    // below, so the two always agree on the row width.
                    val itemsPerRow = if (isPortrait) 3 else 4
                    val mcaAssignments = readMajorViewState(state).channelAssignments
                    // This sums the XLR, stereo aux-in and FX-return counts, and each missing part
                    // counts as 0. With no console information the total is 0, and so is
                    // itemsToFill.
                    val inputChannelCount = (readMajorViewState(state).console?.information?.channelCount?.xlrCount ?: 0) +
                                          (readMajorViewState(state).console?.information?.channelCount?.stereoAuxInCount ?: 0) +
                                          (readMajorViewState(state).console?.information?.channelCount?.fxReturnCount ?: 0)
                    // Number of placeholder cells needed to complete the last row
                    val remainder = inputChannelCount % itemsPerRow
                    // For example, 17 channels at 4 per row give a remainder of 1, so 3
                    // placeholders are added and the grid has 20 cells in five full rows. 18
                    // channels in portrait give a remainder of 0, so none are added.
                    val itemsToFill = if (remainder == 0) 0 else itemsPerRow - remainder
                    
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 4.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // The vertical scroll sits on the FlowRow itself, so rows beyond the
                        // weighted height scroll instead of pushing the footer off screen.
                        FlowRow(
                            modifier = Modifier
                                .verticalScroll(scrollState),
                            horizontalArrangement = Arrangement.spacedBy(2.dp),
                            verticalArrangement = Arrangement.spacedBy(1.dp),
                            maxItemsInEachRow = itemsPerRow
                        ) {
                            // A new ChannelSelectionRowContent is built on each recomposition and
                            // invoked with the FlowRow scope as its receiver. It gets the starting
                            // value 0, the channel total and the filler count, plus the selection
                            // holders it may write to.
                            ChannelSelectionRowContent(
                                0,
                                inputChannelCount,
                                mcaAssignments,
                                state,
                                mcaIndex,
                                event,
                                newMCAIndex,
                                newChannelID,
                                itemsToFill,
                                linkedMCA,
                                showExitDialog
                            )(this)
                        }
                    }
                }
            }
                    
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFF1E1E1E))
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_arrow_back),
                    contentDescription = "Previous",
                    modifier = Modifier
                        .size(24.dp)
                        .clickable(
                            enabled = readIntState(mcaIndex) > 0,
                            onClick = {
                                writeIntState(
                                    mcaIndex,
                                    readIntState(mcaIndex) - 1
                                )
                            }
                        ),
                    tint = Color.White
                )
                // The label is 1-based, while mcaIndex is 0-based.
                Text("MCA ${readIntState(mcaIndex) + 1}", color = Color.White, fontWeight = FontWeight.Normal)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        painter = painterResource(R.drawable.ic_arrow_forward),
                        contentDescription = "Next",
                        modifier = Modifier
                            .size(24.dp)
                            .clickable(
                                enabled = readIntState(mcaIndex) < (readMajorViewState(state).mcaGroups.size - 1),
                                onClick = {
                                    writeIntState(
                                        mcaIndex,
                                        readIntState(mcaIndex) + 1
                                    )
                                }
                            ),
                        tint = Color.White
                    )
                    Spacer(Modifier.width(16.dp))
                    // Clear is not gated and sends ClearMCAGroup for whatever index is showing.
                    // Only this text is clickable; the icon next to it has no click handler.
                    Text(
                        "Clear",
                        modifier = Modifier
                            .clickable(
                                onClick = {
                                    (event)(
                                        MajorViewEvent.ClearMCAGroup(
                                            readIntState(mcaIndex)
                                        )
                                    )
                                }
                            )
                            .padding(end = 4.dp),
                        color = Color.White
                    )
                    Icon(
                        painter = painterResource(R.drawable.close_circle_white),
                        contentDescription = "Clear",
                        modifier = Modifier.size(20.dp),
                        tint = Color.White
                    )
                }
            }
        }
    }

    /**
     * These helpers read or write .value. Reading it during composition subscribes this content to
     * the state, so any change recomposes the grid and the footer.
     */
    private fun readMajorViewState(state: State<MajorViewState>): MajorViewState = state.value
    /**
     * A MutableIntState is a MutableState<Int>, so mcaIndex can be passed here directly.
     */
    private fun readIntState(state: MutableState<Int>): Int = state.value
    private fun writeIntState(state: MutableState<Int>, value: Int) { state.value = value }
}
