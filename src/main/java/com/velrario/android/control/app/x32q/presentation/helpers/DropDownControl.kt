/*
 * Draws a fixed 160 by 50 dp tappable control: a small gray caption above a larger white value,
 * with a lighter strip of three white dots on the right. A tap anywhere on the row calls onClick.
 * The caller supplies both texts and decides what the tap does.
 */
package com.velrario.android.control.app.x32q.presentation.helpers

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun DropDownControl(
    label :String = "SENDS TO",
    inputText :String,
    onClick :()->Unit,
    modifier: Modifier = Modifier
){


    // The caller's modifier comes first in the chain, so any size it sets constrains the fixed 50
    // by 160 dp. Clip comes before background so the fill follows the rounded corners. Clickable
    // comes before padding, so the 4 dp inset also responds to taps.
    Row (modifier = modifier
        .height(50.dp)
        .width(160.dp)
        .clip(RoundedCornerShape(4.dp)) // set corner roundness
        .background(Color(0xFF1E1E1E)) // set background color
        .clickable { onClick() }
        .padding(4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ){
        // weight(1f) gives this column all the width left after the 40 dp dot strip: 160 minus 8
        // dp of row padding minus 40 leaves 112 dp.
        Column ( modifier = Modifier
            .weight(1f)
            .background(Color.Black)
            .padding(
                horizontal = 12.dp,
                vertical = 0.dp
            )
            ,
            verticalArrangement = Arrangement.spacedBy(-5.dp),
            horizontalAlignment = Alignment.Start){
            // The negative spacing in the column pulls the caption and value 5 dp closer, so they
            // overlap slightly.
            Text(text = label,
                color = Color.Gray,
                fontSize = 12.sp)
            Text(text = inputText,
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal)
        }
        // fillMaxHeight takes the row's inner height: 50 minus 8 dp of padding gives 42 dp.
        Column(modifier = Modifier.width(40.dp)
            .fillMaxHeight()
            .background(Color(0xFF2C2C2C))
            ,
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally){



            // Each pass adds an 8 dp dot and a 4 dp spacer, including after the last dot, so the
            // centered group is 36 dp tall.
            repeat(3){
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .clip(CircleShape) // Set the shape to CircleShape
                        .background(Color.White)
                        .padding(vertical = 2.dp) // Padding inside the box
                )
                Spacer(modifier = Modifier.height(4.dp))
            }
        }

    }


}
