/*
 * Renders one selectable tile per console channel inside a flow row, so the user can add channels
 * to the MCA group whose index is in mcaIndex or remove them from it. Each tile shows the channel
 * icon, its name, a badge for its current MCA membership and a colour strip, all read from the
 * shared DashboardState. A click becomes a DashboardEvent passed to the supplied event function.
 * If the channel already belongs to another MCA, the tile instead fills the caller-owned dialog
 * states and raises showExitDialog so the caller can ask before moving it.
 */
package com.velrario.android.control.app.x32q.presentation.mca

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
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
import com.velrario.android.control.app.x32q.presentation.dashboard.DashboardEvent
import com.velrario.android.control.app.x32q.presentation.dashboard.DashboardState
import java.util.Locale
import kotlin.reflect.KFunction

/**
 * Holds no state of its own; every mutable holder is owned by the caller, and the click handler
 * writes newMCAIndex, newChannelId and linkedMca for the caller's dialog to use.
 */
class ChannelSelectionFlowContent(
    private val state: State<DashboardState>,
    private val mcaIndex: MutableIntState,
    private val event: KFunction<Unit>,
    private val newMCAIndex: MutableIntState,
    private val newChannelId: MutableIntState,
    private val linkedMca: MutableState<String>,
    private val showExitDialog: MutableState<Boolean>,
) {
    @Composable
    @ExperimentalLayoutApi
    operator fun FlowRowScope.invoke() = with(state.value) {
        val mcaAssignments = channelAssignments
        // The tile count is the sum of the XLR, stereo aux-in and FX return counts, and any
        // missing part counts as zero; for example 32 + 8 + 4 gives indices 0 to 43, and a null
        // console gives no tiles.
        val numberOfChannels = (console?.information?.channelCount?.xlrCount ?: 0).plus(console?.information?.channelCount?.stereoAuxInCount ?: 0).plus(console?.information?.channelCount?.fxReturnCount ?: 0)
        for (i in 0 until numberOfChannels) {
            // Minus one marks an unassigned channel for the badge logic below; this value is
            // captured at composition time, unlike the fresh read inside the click handler.
            val mcaGroup = mcaAssignments[i] ?: -1
            Column(
                modifier = Modifier.height(50.dp).fillMaxWidth(0.24f)
                    .background(Color(0xFF333333))
                    .clickable {
                        // Read the current assignments, the click handler outlives the composition it was created in
                        val associatedMCA = state.value.channelAssignments[i]
                        // The event is held as a KFunction and cast to a one-argument function so
                        // it can be called with a DashboardEvent.
                        @Suppress("UNCHECKED_CAST")
                        val onEvent = event as (DashboardEvent) -> Unit
                        // A channel already in the selected MCA is toggled off.
                        if (associatedMCA != null && associatedMCA == mcaIndex.intValue) {
                            onEvent(
                                DashboardEvent.RemoveFromMCAGroup(
                                    mcaIndex.intValue,
                                    i
                                )
                            )
                        } else if (state.value.channelAssignments.containsKey(i)) {
                            //Channel is already assigned to another MCA, show a popup asking if you want to unassign from other MCAs
                            newMCAIndex.intValue = mcaIndex.intValue
                            newChannelId.intValue = i
                            // Labels are one-based, so stored group 2 shows as MCA 3.
                            linkedMca.value = "MCA ${((associatedMCA ?: 0) + 1)}"
                            showExitDialog.value = true
                        } else {
                            // Unassigned channels join the selected MCA directly.
                            onEvent(
                                DashboardEvent.AddToMCAGroup(
                                    mcaIndex.intValue,
                                    i
                                )
                            )
                        }
                    }
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 2.dp, vertical = 4.dp).fillMaxWidth().weight(0.8f),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // If the channel or its icon setting is absent, a remembered zero stands in,
                    // so icon id 0 is passed to Utils.getChannelIconRes.
                    val channelIcon =
                        (channels[i]?.config?.icon?.valueFlow?.collectAsState()
                            ?: remember { mutableIntStateOf(0) }).value
                    Icon(
                        painter = painterResource(id = Utils.getChannelIconRes(channelIcon)),
                        contentDescription = null,
                        modifier = Modifier
                            .size(24.dp)
                            .padding(start = 2.dp),
                        tint = Color.White
                    )
                    val channel = console?.channels?.get(i)
                    val name =
                        (channel?.config?.name?.valueFlow?.collectAsState()
                            ?: remember { mutableStateOf("") }).value
                    // The live name flow is shown only when the stored name is non-empty.
                    // Otherwise the parameter's fallback is used, and without a channel the label
                    // becomes CH plus the one-based index, so index 0 shows CH 1.
                    Text(
                        text = if (channel?.config?.name?.get()?.isNotEmpty() == true) name else channel?.config?.name?.fallback ?: "CH ${i + 1}",
                        fontSize = 14.sp,
                        color = Color.White,
                        modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        softWrap = false
                    )

                    Box(
                        modifier = Modifier
                            .padding(end = 5.dp)
                            .size(24.dp)
                            .clip(CircleShape)
                            .background(Color.Black),
                        contentAlignment = Alignment.Center
                    ) {
                        // The badge is an empty black circle for unassigned channels, a yellow
                        // tick for the selected MCA and a coloured number for any other MCA.
                        if (mcaGroup != -1) {
                            if (mcaGroup == mcaIndex.intValue) {
                                Image(
                                    painter = painterResource(R.drawable.tick_circle_yellow),
                                    contentDescription = null,
                                    modifier = Modifier.size(24.dp)
                                )
                            } else {
                                // The group colour is read from mcaGroups at the same index that
                                // channelAssignments stores, falling back to zero when no colour
                                // flow exists.
                                val mcaColor =
                                    (mcaGroups[mcaGroup].config?.color?.valueFlow?.collectAsState()
                                        ?: remember { mutableIntStateOf(0) }).value
                                Log.d("MCA CHANNEL", "MCA ${mcaGroup + 1} >> $mcaColor")
                                Box(
                                    modifier = Modifier.fillMaxSize().background(
                                        Utils.getMCAColor(
                                            if (mcaColor > 9) mcaColor / 10 else mcaColor
                                        )
                                    ),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        text = (mcaGroup + 1).toString(),
                                        fontSize = 12.sp,
                                        color = if (mcaColor == 6 || mcaColor == 8) Color.Black else Color.White,
                                        fontWeight = FontWeight.Normal
                                    )
                                }
                            }

                        }
                    }
                }


                // The channel colour defaults to entry 0 of colorList when the channel has no
                // colour flow.
                val colorId =
                    (channels[i]?.config?.color?.valueFlow?.collectAsState()
                        ?: remember { mutableIntStateOf(0) }).value
                val channelColorInfo = colorList[colorId]
                val colorName = channelColorInfo.name.lowercase(Locale.ROOT)
                // Names containing inv, compared in lower case, draw the strip with
                // backgroundColor; all other names use foregroundColorNew.
                val isInverted = colorName.contains("inv")
                val backgroundColor = channelColorInfo.backgroundColor
                val foregroundColorNew = channelColorInfo.foregroundColorNew
                // The strip takes a 0.1 weight against the row's 0.8, so it fills the lower part
                // of the 50 dp tile.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.1f)
                        .background(if (isInverted) Color(backgroundColor) else Color(foregroundColorNew))
                )
            }
        }
    }
}
