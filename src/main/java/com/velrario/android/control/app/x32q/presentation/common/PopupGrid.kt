/*
 * Shows a list of text options as a two-column grid in a popup that opens just below an anchor
 * rectangle given in pixels, and reports the tapped option's index to the caller. The popup's
 * height is capped to the space between the anchor's bottom and the screen's bottom, and its width
 * depends on orientation. Closing the popup is left to onDismissRequest and the caller.
 */
package com.velrario.android.control.app.x32q.presentation.common

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup

@Composable
fun PopupGrid(
    rect: Rect,
    options: List<String>,
    selectedPosition: Int,
    onDismissRequest: () -> Unit,
    onItemSelected: (Int) -> Unit
) {
    val density = LocalDensity.current
    // The screen height is converted to pixels so it can be compared with rect, whose coordinates
    // are in pixels.
    val screenHeightPx = with(density) { LocalConfiguration.current.screenHeightDp.dp.toPx() }
    // Height left below the anchor, minus an 8 dp margin. At density 2 with an 800 dp screen and
    // rect.bottom at 1000 px, this gives 300 dp.
    val availableHeightDp = with(density) { (screenHeightPx - rect.bottom).toDp() - 8.dp }
    // A rotation recomposes with the new orientation and switches the width fraction below.
    val isPortrait = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT

    // The offset is in pixels, so rect.left and rect.bottom are truncated to ints, placing the
    // popup's top-left corner at the anchor's bottom-left corner.
    Popup(
        alignment = Alignment.TopStart,
        offset = IntOffset(rect.left.toInt(), rect.bottom.toInt()),
        onDismissRequest = onDismissRequest
    ) {
        // Portrait takes 70% of the available width and landscape 30%; the height cap keeps the
        // popup above the screen's bottom edge.
        Surface(
            modifier = Modifier
                .fillMaxWidth(if (isPortrait) 0.7f else 0.3f)
                .heightIn(max = availableHeightDp)
                .background(Color(0xFF111111), RoundedCornerShape(6.dp))
                .padding(end = 0.dp),
            tonalElevation = 8.dp
        ) {
            // The grid is fixed at 180 dp, so each column gets about 90 dp whatever the Surface's
            // width; longer lists scroll within the capped height.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier
                    .width(180.dp)
                    .heightIn(max = availableHeightDp)
                    .background(Color(0xFF111111), RoundedCornerShape(0.dp))
                    .padding(0.dp),
                // Negative spacing lets neighbouring cell borders overlap
                verticalArrangement = Arrangement.spacedBy(-1.dp),
                horizontalArrangement = Arrangement.spacedBy(-1.dp)
            ) {
                itemsIndexed(options) { index, item ->
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .border(1.dp, Color(0xFF333333), RoundedCornerShape(0.dp))
                            .clickable {
                                // Selecting does not call onDismissRequest, so the popup stays
                                // open until the caller stops composing it.
                                onItemSelected(index)
                            }
                            .padding(horizontal = 8.dp, vertical = 10.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // Highlighting compares text, not index, so every option whose label
                        // equals options[selectedPosition] is coloured; selectedPosition must be a
                        // valid index into options or the lookup throws. The label "BUS 1" is
                        // always bold.
                        Text(
                            text = item,
                            modifier = Modifier.fillMaxWidth(),
                            color = if (options[selectedPosition] == item) Color(0xFFFFB819) else Color.White,
                            fontWeight = if (item == "BUS 1") FontWeight.Bold else FontWeight.Normal,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }
    }
}
