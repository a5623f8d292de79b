/*
 * Draws a stateless "MUTE" toggle: it only shows the checked value it is given and reports the
 * requested new value through onClicked, so the caller must store that value and pass it back.
 * When checked, it draws a red filled box with black text and no border. When unchecked, it draws
 * a transparent box with a grey border and grey text.
 */
package com.velrario.android.control.app.x32q.presentation.mix

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.velrario.android.control.app.x32q.ui.theme.MXQTheme

@Composable
fun MuteButton(modifier: Modifier = Modifier,
               checked: Boolean, onClicked: (Boolean) -> Unit
               ) {
    // Modifier order matters here: clickable comes before padding, so the 2dp outer margin is
    // still tappable, while the background and border are inset by it.
    Box(
        modifier = modifier
            .clickable {
                // Sends the inverted value without changing anything locally, so the look updates
                // only when the caller feeds it back.
                onClicked(!checked)
            }
            .padding(2.dp)
            .background(
                if (checked)
                    Color(0xFFBF0000)
                else
                    Color.Transparent,
                RoundedCornerShape(2.dp)
            )
    .border(
        if (checked)
        0.dp
    else
        2.dp,
        if (checked)
        Color.Transparent
    else
        Color(0xFF999999),
        RoundedCornerShape(2.dp)
    )
    .wrapContentSize(Alignment.Center)
    ) {

        Text(
            text = "MUTE",
            modifier = Modifier
                .padding(2.dp),
            color = if (checked) Color.Black else Color(0xFF999999),
            textAlign = TextAlign.Center
        )
    }
}

@Preview
@Composable
fun MuteButtonPreview() {
    MXQTheme {
        // Shows only the checked (red) look.
        MuteButton(modifier = Modifier, checked = true, onClicked = {})
    }
}
