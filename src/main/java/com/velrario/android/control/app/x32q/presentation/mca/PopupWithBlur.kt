package com.velrario.android.control.app.x32q.presentation.mca

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velrario.android.control.app.x32q.R

/** Done button content with checkmark icon */
val popupWithBlurDoneButtonContent: @Composable RowScope.() -> Unit = {
    Text("Done", fontSize = 18.sp, color = Color.White)
    Spacer(modifier = Modifier.width(4.dp))
    Icon(painterResource(id = R.drawable.ic_check_circle), "Done", modifier = Modifier.size(22.dp), tint = Color.White)
}

/** Gray clear (X) icon. */
val popupWithBlurClearIconContent: @Composable () -> Unit = {
    Icon(Icons.Filled.Clear, contentDescription = "Clear text", tint = Color.Gray)
}
