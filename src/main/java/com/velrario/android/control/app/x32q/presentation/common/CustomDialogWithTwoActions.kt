/*
 * Draws a modal dialog in Compose with a title band, a message and two equal-width text buttons
 * along the bottom. Each button click and each dismiss request is only passed to the matching
 * callback. The dialog never hides itself, so the caller must drop it from composition, usually
 * through a state flag, for it to close.
 */
package com.velrario.android.control.app.x32q.presentation.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

@Composable
fun CustomDialogWithTwoActions(
    title: String,
    message: String,
    leftButtonText: String,
    rightButtonText: String,
    onRightClick: () -> Unit,
    onLeftClick: () -> Unit,
    onDismiss: () -> Unit
) {
    // With default dialog properties, onDismiss fires on a back press or a tap outside the dialog,
    // not when either button is clicked.
    Dialog(onDismissRequest = onDismiss) {
        // Custom dialog UI
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = Color(0xFF000000),
                    shape = RoundedCornerShape(8.dp)
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // The title sits on a darker band than the message, and its 14dp padding makes it
            // taller than the message's 8dp.
            Text(
                text = title,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFF202020))
                    .padding(14.dp),
                color = Color.White,
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
            )
            Text(
                text = message,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFF444444))
                    .padding(8.dp),
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center
            )

            // The Row's grey background shows through its 4dp top padding, so the message's grey
            // area runs on into a thin strip above the buttons.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFF444444))
                    .padding(top = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) on both buttons splits the row in half whatever the text lengths.
                // Because clickable comes before padding, the 14dp padding is part of the touch
                // target.
                Text(
                    text = leftButtonText,
                    modifier = Modifier
                        .weight(1f)
                        .clickable {
                            onLeftClick()
                        }
                        .background(Color(0xFF202020))
                        .padding(14.dp),
                    color = Color.White,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                )

                // The right button differs from the left only in its black background and gold
                // text, which set the two actions apart.
                Text(
                    text = rightButtonText,
                    modifier = Modifier
                        .weight(1f)
                        .clickable {
                            onRightClick()
                        }
                        .background(Color(0xFF000000))
                        .padding(14.dp),
                    color = Color(0xFFFFD700),
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }

}

/**
 * The preview passes empty lambdas, so its clicks and dismiss requests do nothing.
 */
@Preview
@Composable
fun CustomeDialogPreview() {
    CustomDialogWithTwoActions("DISCONNECT", "DO YOU WANT TO DISCONNECT FROM THE CONSOLE?","NO","Yes", {

    }, {
        
    }, {
        
    })
}
