/*
 * Draws one tappable tile per channel in a range inside a FlowRow, each showing the channel's
 * icon, its name, a badge for its MCA membership and a thin color strip, then adds blank spacers
 * after the tiles. A tap checks the channel's live assignment against the MCA being edited. It
 * then removes the channel, adds it, or, when another MCA already holds it, writes the target MCA,
 * the channel and a label into caller-owned mutable states and raises the dialog flag. Icon, name
 * and color values are collected from flows, so each tile recomposes when the console changes
 * them.
 */
package com.velrario.android.control.app.x32q.presentation.mca

import android.util.Log

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velrario.android.control.app.x32q.R
import com.velrario.android.control.app.x32q.Utils
import com.velrario.android.control.app.x32q.presentation.main.MajorViewEvent
import com.velrario.android.control.app.x32q.presentation.main.MajorViewState

/**
 * Renders channels from startChannel inclusive to endChannel exclusive. The badge is drawn from
 * the assignments map, which maps a channel index to an MCA index and is fixed at construction,
 * while the click handler reads channelAssignments from stateProvider at tap time.
 */
@OptIn(ExperimentalLayoutApi::class)
class ChannelSelectionRowContent(
    private val startChannel: Int,
    private val endChannel: Int,
    private val assignments: Map<Int, Int>,
    private val stateProvider: State<MajorViewState>,
    private val mcaIndexState: MutableIntState,
    private val onEvent: (MajorViewEvent) -> Unit,
    private val newMcaIndexState: MutableIntState,
    private val newChannelIdState: MutableIntState,
    private val extraFillItemsCount: Int,
    private val linkedMcaState: MutableState<String>,
    private val showExitDialogState: MutableState<Boolean>
) {
    /**
     * Takes the FlowRowScope as a parameter because weight is only available in that scope, and it
     * is applied through with(self) on each tile and spacer.
     */
    @Composable
    operator fun invoke(self: FlowRowScope) {
        for (i in startChannel until endChannel) {
            // -1 marks an unassigned channel. For example, if channel 3 is missing from
            // assignments, its badge box stays empty.
            val mcaIndex = assignments.get(i) ?: -1
            Column(
                modifier = with(self) { Modifier.height(50.dp).weight(1f) }
                    .background(color = Color(0xFF333333))
                    .clickable(
                        onClick = {
                            val assignedMca = stateProvider.value.channelAssignments[i]
                            if (assignedMca == mcaIndexState.intValue) {
                                // Tapping a channel that is already in the edited MCA works as a
                                // toggle and takes it out.
                                onEvent(MajorViewEvent.RemoveFromMCAGroup(mcaIndexState.intValue, i))
                            } else {
                                if (stateProvider.value.channelAssignments.containsKey(i)) {
                                    // Already linked to another MCA: ask before moving it
                                    newMcaIndexState.intValue = mcaIndexState.intValue
                                    // These states are read by whoever shows the dialog, so they
                                    // are set before the flag is raised at the end of this branch.
                                    newChannelIdState.intValue = i
                                    // The label is one-based, so a channel held by MCA index 2
                                    // shows "MCA 3".
                                    linkedMcaState.value = "MCA ${(assignedMca ?: 0) + 1}"
                                    showExitDialogState.value = true
                                } else {
                                    // A channel with no assignment joins the edited MCA at once,
                                    // with no prompt.
                                    onEvent(MajorViewEvent.AddToMCAGroup(mcaIndexState.intValue, i))
                                }
                            }
                        }
                    )
            ) {
                // In the 50 dp column, this row has weight 0.8 and the color strip has weight 0.1.
                // They share the height 8 to 1, which is roughly 44 dp and 6 dp.
                Row (
                    modifier = Modifier
                        .padding(2.dp, 4.dp)
                        .fillMaxWidth()
                        .weight(0.8f),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // Collecting the flow subscribes this tile to icon changes. If the channel,
                    // its config or its icon is absent, a remembered 0 is used.
                    val channelIconState = stateProvider.value.channels[i]?.config?.icon?.valueFlow?.collectAsState() ?: remember { mutableIntStateOf(0) }
                    Icon(
                        painter = painterResource(
                            id = Utils.getChannelIconRes(channelIcon(channelIconState))
                        ),
                        contentDescription = null,
                        modifier = Modifier
                            .size(24.dp)
                            .padding(2.dp, 0.dp, 0.dp, 0.dp), // Start padding
                        tint = Color.White
                    )
                    // The name comes from the console's channel list, not from the channels map
                    // used for the icon and color. If that lookup fails, an empty string is used.
                    val nameState =
                        stateProvider.value.console?.channels?.get(i)?.config?.name?.valueFlow?.collectAsState()
                            ?: remember { mutableStateOf("") }
                    // The test passes only when the current name is non-null and non-empty,
                    // because any null in the chain compares unequal to 0. Otherwise the name's
                    // fallback is used, or failing that "CH" plus the one-based number, so index 0
                    // gives "CH 1".
                    val titleText =
                        if (stateProvider.value.console?.channels?.get(i)?.config?.name?.get()?.isNotEmpty()?.compareTo(true) == 0) {
                            channelName(nameState)
                        } else
                            stateProvider.value.console?.channels?.get(i)?.config?.name?.fallback
                                ?: "CH ${i+1}"
                    Text(
                        text = titleText,
                        modifier = Modifier
                            .weight(1f)
                            .then(Modifier.padding(8.dp, 0.dp, ) ),
                        color = Color.White,
                        fontSize = 14.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )

                    // The circular 24 dp badge slot keeps its black circle even when the channel
                    // has no MCA, so names line up across tiles.
                    Box (
                        modifier = Modifier
                            .then(
                                Modifier
                                    .padding(0.dp, 0.dp, 5.dp, 0.dp)
                                    .size(24.dp)
                                    .clip(CircleShape)
                                    .background(Color.Black)
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        if (mcaIndex != -1) {
                            // A channel in the MCA being edited gets a tick. A channel in any
                            // other MCA gets a colored disc with that MCA's number.
                            if (mcaIndex == mcaIndexState.intValue) {
                                Image(
                                    painter = painterResource(R.drawable.tick_circle_yellow),
                                    contentDescription = null,
                                    modifier = Modifier.size(24.dp),
                                )
                            } else {
                                // This holds the other MCA's color value, and it
                                // falls back to 0 when that MCA or its color is absent.
                                val mcaColorState =
                                    stateProvider.value.mcaGroups[mcaIndex]?.config?.color?.valueFlow?.collectAsState()
                                        ?: remember { mutableIntStateOf(0) }
                                // Logs the one-based MCA number and the raw color value on each
                                // recomposition of this badge.
                                Log.d("MCA CHANNEL", "MCA ${mcaIndex + 1} >> ${mcaColorIndex(mcaColorState)}")
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .background(
                                            Utils.getMCAColor(
                                                if (mcaColorIndex(mcaColorState) > 9) {
                                                    // A color value above 9 is the inverted variant,
                                                    // stored 10 above its base color, so 13 becomes 3,
                                                    // while 0 through 9 are passed through as they are.
                                                    mcaColorIndex(mcaColorState) - 10
                                                } else {
                                                    mcaColorIndex(mcaColorState)
                                                }
                                            )
                                        ),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // The text color follows the base color: a value whose
                                    // remainder mod 10 is 6 or 8 gets black text, and all others
                                    // get white. For example, 16 gives 6, so the text is black,
                                    // and 13 gives 3, so it is white.
                                    Text(
                                        text = (mcaIndex + 1).toString(),
                                        fontSize = 12.sp,
                                        color = if (mcaColorIndex(mcaColorState) % 10 == 6 || mcaColorIndex(mcaColorState) % 10 == 8) Color.Black else Color.White,
                                        fontWeight = FontWeight.Normal
                                    )
                                }
                            }
                        }
                    }
                }
                // The channel's color value is used directly as an index into colorList. If the
                // channel has no color, it defaults to 0.
                val colorIndexState = stateProvider.value.channels[i]?.config?.color?.valueFlow?.collectAsState() ?: remember { mutableIntStateOf(0) }
                val colorInfo = stateProvider.value.colorList[colorIndex(colorIndexState)]
                // Any entry whose name contains "inv", in any letter case, counts as inverse. It
                // uses its backgroundColor for the strip, and every other entry uses
                // foregroundColorNew.
                val isInverse = colorInfo.name.lowercase().contains("inv")
                val backgroundColor = if (isInverse) colorInfo.backgroundColor else colorInfo.foregroundColorNew

                Box (
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.1f)
                        .background(Color(backgroundColor))
                )
            }
        }
        // Each spacer has the same weight and height as a tile. A row holding fewer tiles plus
        // these spacers therefore divides its width as if it held that many more tiles.
        for (i in 0 until extraFillItemsCount) {
            Spacer(modifier = with(self) {
                Modifier
                    .weight(1f)
                    .then(Modifier.height(50.dp))
            })
        }
    }

    /**
     * These helpers read the current State value. Because they are called during composition, the
     * read subscribes the calling composable to later changes.
     */
    private fun channelIcon(channelIconState: State<Int>): Int = channelIconState.value
    private fun channelName(channelNameState: State<String>): String = channelNameState.value
    private fun mcaColorIndex(mcaColorState: State<Int>): Int = mcaColorState.value
    private fun colorIndex(colorIndexState: State<Int>): Int = colorIndexState.value
}
