/*
 * A Compose button made of the assign image and a title in one row; the whole row reacts to taps
 * and calls onClick.
 */
package com.velrario.android.control.app.x32q.presentation.helpers

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.velrario.android.control.app.x32q.R

/**
 * The ASSIGN button: the assign image with its title.
 */
@Composable
fun ImageTitleButton(onClick: () -> Unit, title: String = "ASSIGN") {
    // clickable comes before padding in the chain, so the 8 dp side margins are part of the touch
    // area.
    Row(
        modifier = Modifier.clickable(onClick = onClick).padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // contentDescription is null, so accessibility services read only the title text.
        Image(painterResource(R.drawable.assign_button), contentDescription = null, modifier = Modifier.size(24.dp))
        Text(title, color = Color.White)
    }
}
