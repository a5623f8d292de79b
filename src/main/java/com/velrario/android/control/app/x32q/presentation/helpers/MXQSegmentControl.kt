/*
 * A segmented switch drawn as a rounded row with one equal-width segment per option; the option
 * equal to selected is white with black text. A tap reports its option through onSelectedChange,
 * and the caller must pass it back as selected for the highlight to move, since the control keeps
 * no state.
 */
package com.velrario.android.control.app.x32q.presentation.helpers

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The MCA/MIX switch of the dashboard: one segment per option, the selected one highlighted.
 */
@Composable
fun MXQSegmentControl(
    selected: String,
    onSelectedChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    options: List<String> = listOf("MCA", "MIX")
) {
    // clip comes before background, so the fill stays inside the rounded corners.
    Row(modifier = modifier.clip(RoundedCornerShape(8.dp)).background(Color(0xFF333333))) {
        options.forEach { option ->
            val isSelected = option == selected
            // weight(1f) splits the width evenly, so the two default options each get half.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .background(if (isSelected) Color.White else Color.Transparent)
                    .clickable { onSelectedChange(option) }
                    .padding(vertical = 6.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(option, color = if (isSelected) Color.Black else Color.White)
            }
        }
    }
}
