/*
 * Shows a modal "SENDS TO" dialog that lays out a list of labels as a two-column grid of tiles
 * under a header bar, plus a preview that opens it with sample data. The caller passes the labels
 * and a dismiss callback, and the callback runs when the dialog asks to close. Colours come from
 * app resources on each composition and are wrapped as Compose colours. The items are split into
 * pairs, and each pair becomes one row of equal-width tiles.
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

@Composable
fun SendsToPopupView(
    items: List<String>,
    onDismiss: () -> Unit
) {
    Dialog(
        onDismissRequest = onDismiss
    ) {
        // The colours are read inside the dialog content, so they resolve against the context that
        // `LocalContext` provides there.
        val context = LocalContext.current
        val PopUpGrayBG = ContextCompat.getColor(context, R.color.PopUpGray)
        val primaryGrayBorder = ContextCompat.getColor(context, R.color.PrimaryGray)
        val secondaryGrayBorder = ContextCompat.getColor(context, R.color.SecondaryGray)
        val popUpHeaderGray = ContextCompat.getColor(context, R.color.PopUpHeaderGray)

        val popUpShape = RoundedCornerShape(1.dp)
        val popUpHeaderText = Color(popUpHeaderGray)

        // The Surface paints PrimaryGray, and the inner Column applies its 16dp padding before its
        // PopUpGray background, so PrimaryGray shows as a 16dp frame around the content.
        Surface(
            modifier = Modifier
                .width(320.dp),
            shape = popUpShape,
            color = Color(primaryGrayBorder)
        ) {
            Column(
                modifier = Modifier
                    .padding(16.dp)
                    .background(Color(PopUpGrayBG)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The header bar is a fixed 42dp tall and fills the width, and its text is centred
                // vertically within it.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(42.dp)
                        .background(color = Color(secondaryGrayBorder)),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    // `align(CenterHorizontally)` overrides the column's Start alignment for this
                    // child only, so the title is centred.
                    Text(
                        text = "SENDS TO",
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        color = popUpHeaderText,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal
                    )
                }

                Spacer(modifier = Modifier.height(4.dp))

                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(1.dp)
                ) {
                    // `chunked(2)` turns the list into rows of at most two labels. For example, 17
                    // labels give 8 full rows and a ninth row holding only the last label. An
                    // empty list gives no rows, and only the header shows.
                    items(items.chunked(2)) { rowItems ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(2.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Each tile has weight 1, so two tiles share the row width equally
                            // after the 2dp gap between them.
                            rowItems.forEach { item ->
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .height(48.dp)
                                        .background(
                                            color = Color(secondaryGrayBorder),
                                            shape = RoundedCornerShape(1.dp)
                                        )
                                        .clickable { },
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        text = item,
                                        color = Color.White,
                                        fontSize = 14.sp
                                    )
                                }
                            }
                            // Keep a lone item at half width
                            if (rowItems.size == 1) {
                                // The spacer takes the second weight share. A single tile then
                                // gets weight 1 of a total of 2, the same width as tiles in full
                                // rows.
                                Spacer(modifier = Modifier.weight(1f))
                            }
                        }
                    }
                }
            }
        }
    }
}

@Preview
@Composable
fun SendsToPopupPreview() {
    // The 17 entries repeat labels on purpose and end with an odd one, so the preview shows both
    // full rows and the half-width last row.
    val sample = listOf(
        "B1", "B2", "C1", "C2",
        "B1", "B2", "C1", "C2",
        "B1", "B2", "C1", "C2",
        "B1", "B2", "C1", "C2",
        "D1"
    )
    // Dismissing the dialog sets `show` to false, which removes the dialog from composition.
    // Nothing here sets it back to true.
    var show by remember { mutableStateOf(true) }

    if (show) {
        SendsToPopupView(items = sample) { show = false }
    }
}
