/*
 * Draws the mix view: a horizontally scrolling row of channel fader strips, with a fixed strip
 * beside it for either a master bus or a selected MCA group. All data comes from the
 * MajorViewModel state flow. Channel fader and mute changes, and the master mute, are sent as
 * MajorViewEvent values through the view model's onEvent. The master fader instead writes the gain
 * straight to the master channel's fader. Which master channel appears is chosen by the bus offset
 * plus the current sends ID, and strip sizes change with screen orientation.
 */
package com.velrario.android.control.app.x32q.presentation.mix

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velrario.android.control.app.x32q.presentation.main.MajorViewEvent
import com.velrario.android.control.app.x32q.presentation.main.MajorViewModel
import com.velrario.android.control.app.x32q.presentation.main.McaFilter
import com.velrario.android.control.app.x32q.presentation.mca.MixerChannelStrip

@Composable
fun MIXScreen(
    state: LazyListState? = null,
    model: MajorViewModel = hiltViewModel(),
) {
    // The State object is kept rather than unwrapped, so lambdas that read uiState.value get the
    // latest state at the moment they run.
    val uiState = model.state.collectAsState()
    var sliderValue by remember { mutableStateOf(0F) }
    val config = LocalConfiguration.current
    val isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT
    // Remembering the method reference per model gives one stable function instance, so the
    // remember(channelTmp, onEvent) callbacks below are not rebuilt on every recomposition.
    val onEvent = remember(model) { model::onEvent }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.Black),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        // Without a caller-supplied state, a remembered LazyListState keeps the scroll position.
        LazyRow(
            state = state ?: rememberLazyListState(),
            modifier = Modifier
                .weight(0.88F)
                .background(Color.Black)
        ) {
            val channels = uiState.value.channels
            val channelAssignments = uiState.value.channelAssignments
            val mcaFilter = uiState.value.selectedFilterMcaGroup
            // Without an MCA filter all channels are shown, otherwise only those assigned to the selected group
            val filtered = if (mcaFilter == null || mcaFilter == McaFilter.NONE) {
                channels.filterNotNull()
            } else {
                // Channels that are null or have no information are excluded. For example, with a
                // filter mcaIndex of 2, a channel whose channelAssignments entry is 2 is kept, and
                // one mapped to 1 or unmapped is dropped.
                channels.filter { channel ->
                    channel?.information?.let { channelAssignments[it.channelID] == mcaFilter.mcaIndex } ?: false
                }
            }
            // The index counts positions in the filtered list, so the alternating grey shades
            // follow on-screen order rather than channel IDs.
            itemsIndexed(filtered) { index, channel ->
                val even = index % 2 == 0
                // Every strip gets the same sendsID, so all visible faders show the same send.
                val sendsID = uiState.value.sendsID
                channel?.let { channelTmp ->
                    FaderMixStrip(
                        modifier = Modifier
                            .width(if (isPortrait) 80.dp else 100.dp)
                            .padding(vertical = 0.dp),
                        faderColor = if (even) Color(0xFF333333) else Color(0xFF444444),
                        onValueChange = remember(channelTmp, onEvent) {
                            { gain ->
                                onEvent(MajorViewEvent.UpdateFader(channelTmp, gain))
                            }
                        },
                        onMuteClicked = remember(channelTmp, onEvent) {
                            { isPushed ->
                                onEvent(
                                    MajorViewEvent.UpdateChannelMute(
                                        isPushed,
                                        channelTmp
                                    )
                                )
                            }
                        },
                        channel = channelTmp,
                        sendIndex = sendsID,
                        isSend = false,
                        backgroundColor = if (even) Color(0xFF444444) else Color(0xFF333333)
                    )
                }
            }
        }
        // The master channel is found by position: busOffset, or 0 if unknown, plus sendsID. For
        // example, busOffset 32 and sendsID 3 select channels[35].
        val master = uiState.value.console?.channels?.get(
            (uiState.value.console?.information?.channelCount?.busOffset ?: 0) + uiState.value.sendsID
        )
        // When no master channel resolves, nothing is drawn beside the channel list.
        if (master != null) {
            // The master fader appears when no MCA filter is set; McaFilter.NONE counts as none,
            // as in the channel list, which treats NONE as unfiltered.
            if (uiState.value.selectedFilterMcaGroup?.mcaIndex == null)
                // Its weight of 0.3 in portrait or 0.12 in landscape is shared with the list's
                // 0.88 weight.
                FaderMixStrip(
                    modifier = Modifier
                        .padding(0.dp)
                        .weight(if (isPortrait) 0.3F else 0.12F),
                    faderColor = Color(0xFF202020),
                    onValueChange = remember(uiState) {
                        { gain ->
                            val currentMaster = uiState.value.console?.channels?.get(
                                (uiState.value.console?.information?.channelCount?.busOffset ?: 0) + uiState.value.sendsID
                            )
                            // The master is looked up again at call time, because the callback is
                            // remembered only on the stable uiState holder. This makes the gain go
                            // to the channel for the current sendsID, not the one captured at
                            // composition.
                            currentMaster?.fader?.set(gain, this)
                        }
                    },
                    onMuteClicked = remember(onEvent, master) {
                        { isPushed ->
                            onEvent(MajorViewEvent.UpdateMasterMute(isPushed, master))
                        }
                    },
                    channel = master,
                    sendIndex = uiState.value.sendsID,
                    isSend = true
                )
            else {
                // Only MCA1 to MCA4 reach this branch, so the filter's index is set here and below.
                val mcaIndex = uiState.value.selectedFilterMcaGroup?.mcaIndex ?: 0
                // Keying on the group index makes Compose drop and rebuild the strip's internal
                // state whenever a different group is selected.
                androidx.compose.runtime.key(mcaIndex) {
                    // Clicks on the group strip do nothing here. The strip shows the mcaGroups
                    // entry at the filter's index.
                    MixerChannelStrip(
                        modifier = Modifier
                            .padding(0.dp)
                            .weight(if (isPortrait) 0.3F else 0.12F),
                        onChannelClick = {},
                        mca = uiState.value.mcaGroups[uiState.value.selectedFilterMcaGroup?.mcaIndex
                            ?: 0])

                }
            }

        }
    }
}
	@Composable
	fun MIXScreenPreview() {
        // The screen is called with its defaults, so the view model comes from hiltViewModel and
        // the list scroll state is created internally.
        MIXScreen()
    }
