/*
 * Draws a black full-width row holding one MixerChannelStrip for each entry in the view model's
 * mcaGroups. The screen reads MajorViewModel's state as Compose state, so any change to the groups
 * redraws the row. A click on a strip passes that strip's position in the list to the caller.
 */
package com.velrario.android.control.app.x32q.presentation.mca

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velrario.android.control.app.x32q.presentation.main.MajorViewModel

@Composable
fun MCAScreen(MCAChannelClick: (id: Int) -> Unit, model: MajorViewModel = hiltViewModel()) {
    // Collecting here makes the screen recompose whenever the state flow emits a new value.
    val state by model.state.collectAsState()
    val event = remember(model) { model::onEvent }

    Box {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Black),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {

            // The value passed to MCAChannelClick is the loop index, so the third group reports 2.
            // Keying the remembered lambda on the callback and the index keeps each strip's
            // handler the same across recompositions.
            state.mcaGroups.forEachIndexed { index, mca ->

                val onClick = remember(key1 = MCAChannelClick, key2 = index) {
                    {
                        println("SHOW popup")
                        MCAChannelClick(index)
                    }
                }

                // weight(1f) splits the row width equally among strips, so eight groups each get
                // one eighth, less 1dp padding per side.
                MixerChannelStrip(
                    modifier = Modifier
                        .padding(1.dp)
                        .weight(1f),
                    mca = mca,
                    onChannelClick = onClick
                )
            }

        }

    }
}


@Preview(showBackground = true, widthDp = 1600, heightDp = 800)
@Composable
fun MCAScreenPreview() {
    // The preview passes a no-op click handler.
    MCAScreen(remember { {} })
}
