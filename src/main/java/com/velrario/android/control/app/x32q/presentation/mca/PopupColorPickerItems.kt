/*
 * Renders a colour swatch for each entry in colors. A tap writes a colour index into the config of
 * the group at mcaIndex in the current view state, moves the highlight to that swatch, and then
 * sends UpdateMCAJSON through the event callback. When isInverted is set, the index written to the
 * config is shifted up by 10, while the highlight keeps the plain position.
 */
package com.velrario.android.control.app.x32q.presentation.mca

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.velrario.android.control.app.x32q.Utils
import com.velrario.android.control.app.x32q.presentation.main.MajorViewEvent
import com.velrario.android.control.app.x32q.presentation.main.MajorViewState

/**
 * Draws one tappable swatch per colour.
 */
class PopupColorPickerItems(
    private val colors: List<Color>,
    private val state: State<MajorViewState>,
    private val mcaIndex: MutableIntState,
    private val event: (MajorViewEvent) -> Unit,
    private val selectedColor: MutableState<Int>,
    private val isInverted: MutableState<Boolean>,
) {
    /**
     * Called from a FlowRow content block, and the same scope is handed to the colour setter when
     * a swatch is tapped.
     */
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        // Swatches are 32dp wide on tablets and 72dp otherwise, and a yellow border marks the one
        // whose position equals selectedColor.
        colors.forEachIndexed { index, color ->
            Box(
                modifier = Modifier
                    .height(32.dp)
                    .width(if (Utils.isTablet()) 32.dp else 72.dp)
                    .background(color, RoundedCornerShape(4.dp))
                    .border(
                        2.dp,
                        if (index == selectedColor.value) Color.Yellow else Color.Transparent,
                        RoundedCornerShape(4.dp)
                    )
                    .clickable(onClick = remember(index, state, mcaIndex, scope, event) {
                        {
                            var colorIndex = index
                            // Inverted colors sit 10 above their plain index
                            if (isInverted.value) {
                                colorIndex += 10
                            }
                            // If the group at mcaIndex, its config or its colour is null, nothing
                            // is written, but the highlight and the event below still run.
                            state.value.mcaGroups[mcaIndex.intValue]?.config?.color?.set(colorIndex, scope)
                            // Stores the plain position, so index 3 inverted sends 13 to the
                            // config and leaves selectedColor at 3. isInverted is read at tap
                            // time, so the remembered lambda always sees its current value.
                            selectedColor.value = if (isInverted.value) colorIndex - 10 else colorIndex
                            event(MajorViewEvent.UpdateMCAJSON)
                        }
                    })
            )
        }
    }
}
