/*
 * Renders the fixed uppercase text CANCEL in normal weight; the RowScope receiver means it can be
 * called only inside a Row-based content lambda.
 */
package com.velrario.android.control.app.x32q.presentation.connection

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
fun RowScope.ConnectionPopupCancelLabel() {
    Text(
        "CANCEL",
        fontWeight = FontWeight.Normal
    )
}
