/*
 * Renders a 40dp cell holding a white-tinted icon for each drawable in currentIcons. Selection is
 * tracked by resource entry name, so the yellow border follows the name rather than the position
 * in the list. A tap records the position and the name, writes the value from getIconForChannel
 * into the icon config of the group at mcaIndex, and then sends UpdateMCAJSON.
 */
package com.velrario.android.control.app.x32q.presentation.mca

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.foundation.Image
import androidx.compose.ui.unit.dp
import com.velrario.android.control.app.x32q.presentation.main.MajorViewEvent
import com.velrario.android.control.app.x32q.presentation.main.MajorViewState

/**
 * Draws one bordered, tappable cell per icon resource inside a flow row.
 */
class PopupIconPickerItems(
    private val currentIcons: List<Int>,
    private val context: Context,
    private val state: State<MajorViewState>,
    private val mcaIndex: MutableIntState,
    private val event: (MajorViewEvent) -> Unit,
    private val selectedIconName: MutableState<String>,
    private val selectedIcon: MutableState<Int>,
) {
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        // The entry name is looked up from resources for every icon on each composition. It serves
        // both for the border match and as the input to getIconForChannel.
        currentIcons.forEachIndexed { index, icon ->
            val name = context.resources.getResourceEntryName(currentIcons[index])
            // context and currentIcons are remember keys because the captured name depends on
            // them, so a new list rebuilds the click lambdas.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(Color.Transparent, RoundedCornerShape(4.dp))
                    .border(
                        2.dp,
                        if (name == selectedIconName.value) Color.Yellow else Color.Transparent,
                        RoundedCornerShape(4.dp)
                    )
                    .clickable(
                        onClick = remember(
                            context,
                            currentIcons,
                            index,
                            state,
                            mcaIndex,
                            scope,
                            event
                        ) {
                            {
                                val iconValue = getIconForChannel(name)
                                // selectedIcon keeps the position within currentIcons, while the
                                // border check above compares only selectedIconName.
                                selectedIcon.value = index
                                // The config update is skipped when the group at mcaIndex is null,
                                // but the JSON update event still fires.
                                selectedIconName.value = name
                                (state.value.mcaGroups[mcaIndex.intValue]?.config?.icon?.set(
                                    iconValue,
                                    scope
                                ))
                                // Sent last, after both selection states and the config write.
                                event(MajorViewEvent.UpdateMCAJSON)
                            }
                        }
                    ),
                contentAlignment = Alignment.Center
            ) {
                // With a null content description, accessibility services get no label for the
                // icon.
                Image(
                    painter = painterResource(id = icon),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    colorFilter = ColorFilter.tint(Color.White)
                )
            }
        }
    }
}
