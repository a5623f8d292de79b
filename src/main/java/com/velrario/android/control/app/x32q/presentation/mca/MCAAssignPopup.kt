/*
 * Shows a full-screen overlay holding the MCA channel-assignment card, a Done button in the
 * top-right corner and an overwrite confirmation dialog when one is needed. ChannelSelectionPopup
 * collects MajorViewModel.state and builds the card body with ChannelSelectionPopupColumnContent.
 * It passes that body the state holder, the view model's onEvent and the mutable holders for the
 * group index, the selected group, the selected channel, the linked channel name and the dialog
 * flag. The dialog reads those same holders back. When the user confirms, it sends a
 * RemoveFromMCAGroup event and then an AddToMCAGroup event through onEvent.
 */
package com.velrario.android.control.app.x32q.presentation.mca

import android.content.res.Configuration
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velrario.android.control.app.x32q.R
import com.velrario.android.control.app.x32q.presentation.common.CustomDialogWithTwoActions
import com.velrario.android.control.app.x32q.presentation.main.MajorViewEvent
import com.velrario.android.control.app.x32q.presentation.main.MajorViewModel

/**
 * Built as a RowScope extension so the text, spacer and icon are placed side by side inside the
 * TextButton's row.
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

/**
 * Both parameters have defaults, with the view model taken from Hilt and a no-op dismiss, which is
 * why the preview below can call it with only onDismiss.
 */
@Composable
fun ChannelSelectionPopup(
    model: MajorViewModel = hiltViewModel(),
    onDismiss: () -> Unit = {}
) {
    val textFieldValue = remember { mutableStateOf(TextFieldValue()) }
    // These three ints use rememberSaveable, so they survive a configuration change such as
    // rotation, while the dialog flag and linked name use remember and reset.
    val mcaGroupIndex = rememberSaveable { mutableIntStateOf(0) }
    val selectedMcaGroup = rememberSaveable { mutableIntStateOf(0) }
    val selectedChannel = rememberSaveable { mutableIntStateOf(0) }
    val showOverwriteDialog = remember { mutableStateOf(false) }
    val linkedChannelName = remember { mutableStateOf<String>("") }


    // The State object itself is passed down instead of its value, so the content reads the
    // current value each time it recomposes, while uiState gives this function a plain delegated
    // read.
    val uiStateHolder = model.state.collectAsState()
    val uiState by uiStateHolder
    val isPortrait = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
    
    LaunchedEffect(key1 = uiState.mcaGroups) {
        Log.d("ComposeTest", "MCA Groups updated: ${uiState.mcaGroups}")
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Transparent)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {} // block outside clicks
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center) {

            // The card takes 70% of the height and either the full width in portrait or 70% of the
            // width in landscape.
            Card(
                modifier = Modifier
                    .fillMaxWidth(if (isPortrait) 1f else 0.7f)
                    .fillMaxHeight(0.7f),
                shape = RoundedCornerShape(6.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color(0xFF2C2C2C)
                ),
            ) {
                // ChannelSelectionPopupColumnContent returns something that is invoked with the
                // Card's scope (this), which places its content inside the card.
                ChannelSelectionPopupColumnContent(
                    isPortrait,
                    uiStateHolder,
                    mcaGroupIndex,
                    model::onEvent,
                    selectedMcaGroup,
                    selectedChannel,
                    linkedChannelName,
                    showOverwriteDialog
                )(this)
            }
        }
        // Declared after the card in the outer Box, so it is drawn on top of it in the top-end
        // corner, and it only calls onDismiss without sending any event.
        TextButton(
            onClick = onDismiss,
            modifier = Modifier
                .padding(4.dp)
                .align(Alignment.TopEnd),
        ) {
            mcaAssignDoneButtonContent()
        }

        // Composed last in the Box, so the dialog draws above the card and the Done button, and it
        // appears only while the flag is true.
        if (showOverwriteDialog.value) {
            CustomDialogWithTwoActions(
                "Overwrite Channel?",
                "Channel already linked to ${linkedChannelName.value}",
                "NO",
                "Yes",
                {
                    showOverwriteDialog.value = false
                    // Move the channel from its current MCA group to the selected one
                    model.onEvent(
                        MajorViewEvent.RemoveFromMCAGroup(
                            uiState.channelAssignments[selectedChannel.intValue] ?: 0, selectedChannel.intValue)
                    )
                    model.onEvent(MajorViewEvent.AddToMCAGroup(selectedMcaGroup.intValue, selectedChannel.intValue))
                },
                { showOverwriteDialog.value = false },
                { showOverwriteDialog.value = false },
            )
        }
    }
}

@Preview(showBackground = false)
@Composable
fun ChannelSelectionPopup() {
    ChannelSelectionPopup(
        onDismiss = {}
    )
}
