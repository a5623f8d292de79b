/*
 * Shows a modal dialog titled ASSIGN that lays out a list of text labels as a grid of equal-width
 * tiles, four per row. AssignPopupView resolves its colours from app resources and draws a header
 * band. It then splits the items into rows with chunked and renders those rows lazily. Dismissing
 * the dialog only calls the caller's onDismiss, and AssignPopupPreview reacts by clearing a
 * boolean state so the dialog leaves composition.
 */
package com.velrario.android.control.app.x32q.presentation.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.core.content.ContextCompat
import com.velrario.android.control.app.x32q.R

/**
 * Items appear in list order, left to right then top to bottom. An empty list leaves only the
 * header, since chunked yields no rows. onDismiss is only a notification, so the dialog stays up
 * until the caller stops calling this function.
 */
@Composable
fun AssignPopupView(items: List<String>, onDismiss: () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        val context = LocalContext.current

        val rounded = RoundedCornerShape(1.dp)

        // Colours are looked up through the context whenever the dialog content recomposes, so
        // each named colour resource must exist in R.color.
        val popUpGray = Color(ContextCompat.getColor(context, R.color.PopUpGray))
        val primaryGray = Color(ContextCompat.getColor(context, R.color.PrimaryGray))
        val headerGray = Color(ContextCompat.getColor(context, R.color.PopUpHeaderGray))

        val itemBackground = Color(ContextCompat.getColor(context, R.color.SecondaryGray))
        val buttonShape = RoundedCornerShape(1.dp)

        // The fixed 320 dp width, less the inner column's 16 dp padding on each side, leaves 288
        // dp for content, framed in primaryGray.
        Surface(
            modifier = Modifier
                .width(320.dp),
            shape = rounded,
            color = primaryGray
        ) {
            Column(
                modifier = Modifier
                    .padding(16.dp)
                    .background(
                        color = popUpGray,
                        ) ) {
                // Header band 42 dp high, whose title is centred horizontally even though the
                // column aligns children to the start.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(42.dp)
                        .background(
                            color = itemBackground)
                    , verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        "ASSIGN",
                        fontSize = 14.sp,
                        color = headerGray,
                        fontWeight = FontWeight.Normal,
                        modifier = Modifier.align(Alignment.CenterHorizontally) // centers text
                    )

                }

                Spacer(Modifier.height(4.dp))

                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(1.dp)) {

                    // Four buttons per row
                    val rows = items.chunked(4)

                    items(rows) { rowItems ->
                        Row(
                            modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(2.dp),
                            verticalAlignment = Alignment.Top
                        ) {

                            // Each tile has weight 1, so tiles share the row width equally. A full
                            // row of 288 dp, minus three 2 dp gaps, gives each tile 70.5 dp, and a
                            // row of 2 gives each tile about half.
                            for (item in rowItems) {
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .height(48.dp)
                                        .background(
                                            color = itemBackground,
                                            shape = buttonShape,

                                            )
                                        .clickable { },
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Text(text = item, color = Color.White, fontSize = 14.sp)
                                }
                            }
                            // A lone tile would otherwise stretch across the whole row, and the
                            // weighted spacer limits it to half. Rows of 2 or 3 still fill the
                            // row.
                            if (rowItems.size == 1) {
                                Spacer(modifier = Modifier.weight(1f))
                            }
                        }

                    }
                }

            }

        }
    }
}

/**
 * Sixteen labels make four full rows. Dismissing sets showDialog to false, which removes the
 * dialog from composition.
 */
@Preview(showBackground = true, widthDp = 400, heightDp = 600)
@Composable
fun AssignPopupPreview() {
    val channels = listOf(
        "B1", "B2", "C1", "C2",
        "B1", "B2", "C1", "C2",
        "B1", "B2", "C1", "C2",
        "B1", "B2", "C1", "C2"
    )
    var showDialog by remember { mutableStateOf(true) }

    if (showDialog) {
        AssignPopupView(
            items = channels,
            onDismiss = { showDialog = false }
        )
    }

}
