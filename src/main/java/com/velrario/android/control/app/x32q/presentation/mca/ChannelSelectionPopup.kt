/*
 * Shows a full-screen popup in which channels are assigned to MCA groups, backed by the dashboard
 * view model's state. Selection indices live here in saveable state and go down to the card
 * content with setter lambdas, so the card reads and updates them through this function. The
 * overwrite flag and linked channel name are handed down as MutableState objects. Whenever the
 * flag is true, a confirmation dialog is drawn on top. Confirming moves the selected channel from
 * its current group into the target group.
 */
package com.velrario.android.control.app.x32q.presentation.mca

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velrario.android.control.app.x32q.presentation.common.CustomDialogWithTwoActions
import com.velrario.android.control.app.x32q.presentation.dashboard.DashboardEvent
import com.velrario.android.control.app.x32q.presentation.dashboard.DashboardViewModel

@Composable
fun ChannelSelectionPopup(
    model: DashboardViewModel = hiltViewModel(),
    onDismiss: () -> Unit
) {
    val channelInput = remember { mutableStateOf(TextFieldValue()) }
    // rememberSaveable keeps these indices across configuration changes and activity recreation,
    // unlike the plain remember values below.
    var groupIndex by rememberSaveable { mutableIntStateOf(0) }
    var targetGroupIndex by rememberSaveable {mutableIntStateOf(0)}
    var channelIndex by rememberSaveable { mutableIntStateOf(0) }

    // Passed down as the MutableState object itself rather than its value, so the card content can
    // raise the flag that this function reads.
    var showOverwriteDialog = remember { mutableStateOf(false) }
    var linkedChannelName = remember {mutableStateOf("")}

    val dashboardState by model.state.collectAsState()
    // Keyed on model so the same function reference is reused across recompositions and rebuilt
    // only if the view model instance changes.
    val event = remember(model) { model::onEvent }
    var mcaGroups = dashboardState.mcaGroups


    // The effect restarts whenever the mcaGroups value differs from the previous key, so a log
    // line is written on each change.
    LaunchedEffect(mcaGroups) {
        Log.d("ComposeTest", "MCA Groups updated: ${dashboardState.mcaGroups}")
    }


    // The outer box covers the whole screen, so the no-op clickable catches every tap outside the
    // card.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Transparent)
            // Consumes taps so they don't reach the content behind the popup
            .clickable(
                indication = null,
                interactionSource = remember { MutableInteractionSource() },
                onClick = {}),
        contentAlignment = Alignment.TopStart
    ) {

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // The card takes 70% of the available width and height and is centered by the
            // enclosing box.
            Card(
                modifier = Modifier
                    .fillMaxWidth(0.7f)
                    .fillMaxHeight(0.7f),
                shape = RoundedCornerShape(6.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color(0xFF2C2C2C)
                )
            ) {
                ChannelSelectionPopupCardContent(
                    dashboardState = dashboardState,
                    groupIndex = groupIndex,
                    onGroupIndexChange = { groupIndex = it },
                    onEvent = event,
                    targetGroupIndex = targetGroupIndex,
                    onTargetGroupIndexChange = { targetGroupIndex = it },
                    channelIndex = channelIndex,
                    onChannelIndexChange = { channelIndex = it },
                    linkedChannelName = linkedChannelName,
                    showOverwriteDialog = showOverwriteDialog)
            }
        }

        // Declared after the centered box, so it draws above the card in the top-right corner.
        TextButton(
            onClick = onDismiss,
            modifier = Modifier
                .padding(4.dp)
                .align(Alignment.TopEnd)
        ) {
            ChannelSelectionPopupButtonContent()
        }

        // Because this sits inside the outer box after the card, the dialog draws over both the
        // card and the close button.
        if (showOverwriteDialog.value) {
            CustomDialogWithTwoActions(
                title = "Overwrite Channel?",
                message = "Channel already linked to ${linkedChannelName.value}",
                leftButtonText = "NO",
                rightButtonText = "Yes",
                onRightClick = {
                    showOverwriteDialog.value = false
                    val channelToRemove = dashboardState.channelAssignments[channelIndex] ?: 0
                    event(
                        DashboardEvent.RemoveFromMCAGroup(
                            groupIndex = channelToRemove,
                            channelIndex = channelIndex
                        )
                    )
                    event(
                        DashboardEvent.AddToMCAGroup(
                            groupIndex = targetGroupIndex,
                            channelIndex = channelIndex
                        )
                    )
                },
                onLeftClick = {
                    showOverwriteDialog.value = false
                },
                onDismiss = { showOverwriteDialog.value = false }
            )
        }
    }
}

/**
 * The parameterless overload calls the main composable with an empty trailing lambda as onDismiss.
 * The view model comes from the hiltViewModel default.
 */
@Preview
@Composable
fun ChannelSelectionPopup() {
    ChannelSelectionPopup {  }
}
