package com.velrario.android.control.app.x32q.presentation.mca

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velrario.android.control.app.x32q.R

/**
 * Button-style content for the MCA assign popup. The RowScope receiver means it must be placed
 * inside a Row-based slot, where the label and the 22dp white check icon sit side by side with a
 * 4dp gap.
 */
val mcaAssignDoneButtonContent: @Composable RowScope.() -> Unit = {
    Text("Done", fontSize = 18.sp, color = Color.White)
    Spacer(modifier = Modifier.width(4.dp))
    Icon(
        painter = painterResource(id = R.drawable.ic_check_circle),
        contentDescription = "Done",
        modifier = Modifier.size(22.dp),
        tint = Color.White
    )
}
