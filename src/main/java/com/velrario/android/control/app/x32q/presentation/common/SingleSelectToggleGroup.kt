/*
 * Draws a horizontal filter bar: a fixed label followed by one fixed-width segment per option,
 * with the segment equal to the selected value highlighted. Selection is not stored here; each tap
 * is only reported through the callback, and the bar changes only when the caller passes a new
 * selected value. Device orientation picks tighter spacing and narrower segments in portrait.
 */
package com.velrario.android.control.app.x32q.presentation.common

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Single-select toggle group with a "Filter" label.
 *
 * Stateless: callers supply the [options] list, the current [selected] value,
 * and an [onSelect] callback. Tapping the selected option calls [onSelect]
 * with `null`.
 */
@Composable
fun <T> SingleSelectToggleGroup(
    modifier: Modifier = Modifier,
    options: List<T>,
    selected: T,
    onSelect: (T?) -> Unit = {},
    label: (T) -> String,
) {
    // Re-read on each recomposition, so rotating the device switches spacing between 4.dp and 8.dp
    // and segment width between 30.dp and 40.dp.
    val isPortrait = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
    // Background of the selected segment.
    val selectedSegmentBackground = Color(0xFFFFC107)
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(if (isPortrait) 4.dp else 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "Filter",
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
        )
        // The clip rounds only the group's outer corners, so just the outer edges of the first and
        // last segments appear rounded.
        Row(
            modifier = Modifier.clip(RoundedCornerShape(4.dp)),
            horizontalArrangement = Arrangement.spacedBy(if (isPortrait) 4.dp else 8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            options.forEach { option ->
                val isSelected = option == selected
                // Keyed on selected as well as option and onSelect, so the lambda is rebuilt after
                // each selection change; otherwise it would compare against a stale selected
                // value.
                val onClick = remember(option, selected, onSelect) {
                    {
                        // Tapping the selected option clears the selection.
                        if (option == selected) onSelect(null) else onSelect(option)
                    }
                }
                // Modifier order matters: the black fill is drawn beneath the selection fill, so
                // unselected segments show black through Color.Transparent, and padding comes
                // after both fills so they cover the padded area.
                Box(
                    modifier = Modifier
                        .background(Color.Black)
                        .width(if (isPortrait) 30.dp else 40.dp)
                        .clickable(onClick = onClick)
                        .background(
                            if (isSelected) selectedSegmentBackground else Color.Transparent,
                        )
                        .padding(vertical = 8.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // Black bold text keeps contrast on the yellow selected fill.
                    Text(
                        text = label(option),
                        color = if (isSelected) Color.Black else Color.White,
                        fontSize = 12.sp,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                    )
                }
            }
        }
    }
}
