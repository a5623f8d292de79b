/*
 * Shows a modal Compose dialog for parameter transfer progress, driven entirely by state the
 * caller passes in. The caller sets isVisible and feeds progressPercent, then sets isComplete or
 * errorMessage to end the sync. Either flag changes the header text, hides the bar and percentage,
 * and makes the dialog call onDismissRequest at once, so the caller must clear isVisible.
 */
package com.velrario.android.control.app.x32q.presentation.connection

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

@Composable
fun SyncProgressDialog(
    progressPercent: Int,
    message: String = "Transferring Parameters...",
    isVisible: Boolean,
    onDismissRequest: () -> Unit = {},
    errorMessage: String? = null,
    isComplete: Boolean = false
) {
    // Returning before Dialog composes nothing while hidden, so the window is removed rather than
    // left empty.
    if (!isVisible) return

    // The same callback handles back or outside-tap dismissal and the automatic close below.
    Dialog(onDismissRequest = onDismissRequest) {
        Box(
            modifier = Modifier
                .fillMaxWidth(0.85f)
                .background(
                    color = Color(0xFF222222),
                    shape = RoundedCornerShape(16.dp)
                )
                .padding(24.dp)
        ) {
            // The header is empty once complete, shows the failure label whenever errorMessage is
            // non-null, and otherwise shows message; the errorMessage text itself is never
            // displayed.
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Header
                Text(
                    text = if (isComplete) "" else if (errorMessage != null) "❌ Sync Failed" else message,
                    style = MaterialTheme.typography.titleMedium,
                    color = Color(0xFF666666),
                    textAlign = TextAlign.Center
                )

                if (!isComplete && errorMessage == null) {
                    // The percent becomes a fraction, so 45 gives 0.45; zero gap and an empty stop
                    // indicator draw it as one plain bar.
                    LinearProgressIndicator(
                        progress = { progressPercent / 100f },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(8.dp)
                            .clip(RoundedCornerShape(4.dp)),
                        color = Color(0xFFFFB819),
                        strokeCap = StrokeCap.Butt,
                        gapSize = 0.dp,
                        drawStopIndicator = {}
                    )

                    Text(
                        text = "$progressPercent%",
                        style = MaterialTheme.typography.bodyLarge,
                        color = Color(0xFF666666)
                    )
                }

                // Finished or failed: dismiss right away
                if (isComplete || errorMessage != null) {
                    // This runs during composition, so it fires again on each recomposition until
                    // the caller hides the dialog.
                    onDismissRequest()
                }
            }
        }
    }
}
