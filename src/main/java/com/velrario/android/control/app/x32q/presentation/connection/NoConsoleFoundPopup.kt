/*
 * Shows a modal dialog saying no console was found and offering manual connection or a rescan. It
 * stacks a title band, a message band and a row of two equal buttons in a column. Each button only
 * forwards its tap to its callback, and dismissal goes to onDismiss. The composable keeps no
 * state, so the dialog stays up until the caller stops composing it.
 */
package com.velrario.android.control.app.x32q.presentation.connection

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

@Composable
fun NoConsoleFoundPopup(
    onManualClick: () -> Unit,
    onRescanClick: () -> Unit,
    onDismiss: () -> Unit
) {
    // With the default dialog properties, onDismiss fires on a back press or a tap outside the
    // dialog.
    Dialog(onDismissRequest = onDismiss) {
        // The zero padding adds no inset, so every band reaches the column's edges.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = Color(0xFF000000), shape = RoundedCornerShape(8.dp))
                .padding(0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "NO CONSOLE FOUND",
                modifier = Modifier
                    .fillMaxWidth()
                    .background(color = Color(0xFF202020))
                    .padding(14.dp),
                color = Color.White,
                fontSize = 18.sp,
                textAlign = TextAlign.Center
            )

            // The aspect ratio fixes the height at a quarter of the width, whatever the text
            // length. For example, a 320dp-wide dialog gives an 80dp band.
            Text(
                text = "TRY MANUAL CONNECTION OR RESCAN",
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(4.0f)
                    .background(color = Color(0xFF444444))
                    .padding(vertical = 8.dp),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center
            )

            // The row's grey background shows through the 4dp strip above the buttons and the 2dp
            // plus 2dp gap between them, which separates the two buttons.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(color = Color(0xFF444444))
                    .padding(top = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The outer end padding comes before clickable, so the gap does not take taps. The
                // dark box and its 14dp inner padding all respond.
                Text(
                    text = "MANUAL",
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = 2.dp)
                        .clickable { onManualClick() }
                        .background(color = Color(0xFF202020))
                        .padding(14.dp),
                    color = Color.White,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center
                )
                // This mirrors MANUAL with start padding, a black fill and gold text. The equal
                // weights give each button half the row.
                Text(
                    text = "RESCAN",
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 2.dp)
                        .clickable { onRescanClick() }
                        .background(color = Color(0xFF000000))
                        .padding(14.dp),
                    color = Color(0xFFFFD700),
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center
                )
            }

        }
    }

}
