/*
 * Drives the main console screen in Compose. MainScreen reads the connection state from
 * MajorViewModel, sends system back to either a disconnect or closing the activity, always
 * composes DashboardUI, and composes ConnectionUI after it while not connected. DashboardUI keeps
 * local UI state (selected tab, popup flags, the dropdown anchor rectangle) and swaps between
 * MCAScreen and MIXScreen, with header controls that depend on orientation and tab. ConnectionUI
 * watches the sync state and calls its connect callback once a sync completes. When not passed in,
 * each composable resolves MajorViewModel through hiltViewModel() from the current
 * ViewModelStoreOwner, so under one owner they share a single instance.
 */
package com.velrario.android.control.app.x32q.presentation.main

import android.app.Activity
import android.content.res.Configuration
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.velrario.android.control.app.x32q.R
import com.velrario.android.control.app.x32q.presentation.common.CustomDialogWithTwoActions
import com.velrario.android.control.app.x32q.presentation.common.PopupGrid
import com.velrario.android.control.app.x32q.presentation.common.SingleSelectToggleGroup
import com.velrario.android.control.app.x32q.presentation.connection.LogoWithImageRow
import com.velrario.android.control.app.x32q.presentation.connection.SyncProgressDialog
import com.velrario.android.control.app.x32q.presentation.helpers.DropDownControl
import com.velrario.android.control.app.x32q.presentation.helpers.ImageTitleButton
import com.velrario.android.control.app.x32q.presentation.helpers.MXQSegmentControl
import com.velrario.android.control.app.x32q.presentation.mca.ChannelSelectionPopup
import com.velrario.android.control.app.x32q.presentation.mca.MCAScreen
import com.velrario.android.control.app.x32q.presentation.mca.PopupWithBlur
import com.velrario.android.control.app.x32q.presentation.mix.MIXScreen
import com.velrario.android.control.app.x32q.service.MXQService

/**
 * Entry composable. It turns the view model's connection flow into back-press behaviour and
 * decides whether the connection screen is layered over the dashboard.
 */
@Composable
fun MainScreen(
    navController: NavController,
    model: MajorViewModel = hiltViewModel()
) {
    val uiState by model.state.collectAsState()
    val event = model::onEvent
    // Holds the full ConnectionState rather than a Boolean, so the checks below can match on the
    // Connected type; every new emission recomposes this function.
    val isConnected by model.connectionState.collectAsState()
    val context = LocalContext.current
    val activity = context as? Activity

    // While connected, back only disconnects and the app stays open; in any other state it
    // finishes the activity. If the context is not an Activity, the safe call does nothing and
    // back is consumed silently.
    val handleBackPress: () -> Unit = {
        when (isConnected) {
            is ConnectionState.Connected -> {
                // Disconnect when connected
                model.disconnect()

            }
            else -> {
                activity?.finish()
            }
        }
    }

    // Always enabled, so the system's default back action never runs while this screen is
    // composed. BackHandler keeps its newest lambda, so the branch follows the current
    // isConnected.
    BackHandler(enabled = true, onBack = handleBackPress)

    // The dashboard is composed whatever the connection state; it only receives a Boolean. Its
    // wifi icon disconnects at once, with no confirmation.
    DashboardUI(
        isConnected = isConnected is ConnectionState.Connected,
        onWifiClick = {
            model.disconnect()
        }
    )

    // Equality is checked here rather than a type match, so any state other than Connected shows
    // the connection screen. It is emitted after the dashboard, so inside a stacking parent it is
    // drawn over it.
    if (isConnected != ConnectionState.Connected) {
        ConnectionUI(onConnectClick = {
            model.connect()
        })
    }
}

/**
 * Dashboard composable. The header row feeds local state (tab, popup flags, anchor rect), and that
 * state picks the body screen and the overlays drawn after the main Column.
 */
@Composable
fun DashboardUI(
    viewModel: MajorViewModel = hiltViewModel(),
    isConnected: Boolean,
    onWifiClick: () -> Unit = {}
   )
{
    val context = LocalContext.current

    // The tab is held in rememberSaveable, so it survives a configuration change such as rotation.
    val selectedTab = rememberSaveable { mutableStateOf("MCA") }
    // Opens the send-target grid. Only the SENDS TO dropdowns set it, and only a tap on the scrim
    // or a grid selection clears it.
    var sendPopupOpen by remember { mutableStateOf(false) }

    val isLoading = remember { mutableStateOf(false) }

    // Set together with selectedChannel by a name click in MCAScreen, so PopupWithBlur opens on
    // the clicked channel's index.
    val showPopup = remember { mutableStateOf(false) }
    val selectedChannel = remember { mutableIntStateOf(0) }

    val uiState by viewModel.state.collectAsState()
    val event = viewModel::onEvent
    val disconnectDialogVisible = remember { mutableStateOf(false) }

    // MCA = 0, MIX = 1
    val mcamix = remember { mutableStateOf(0) }
    // Set by ImageTitleButton in either orientation; controls the channel selection overlay.
    val showPopups = remember { mutableStateOf(false) }
    // State for storing the anchor rect
    var anchorRect by remember { mutableStateOf<Rect?>(null) }

// State for storing the anchor offset
    var anchorOffset by remember { mutableStateOf(Offset.Zero) }

// State for storing the anchor size
    var anchorSize by remember { mutableStateOf(IntSize.Zero) }

    // Null while the console is not loaded. The dropdown label then becomes an empty string and
    // the grid gets an empty list.
    val allNames = uiState.console?.sendTargetNames

    val activity = LocalActivity.current as? Activity
    // Determine orientation
    val configuration = LocalConfiguration.current
    // Portrait gives the header 100dp and adds a second 50dp row that holds the tab-specific
    // controls. Landscape uses one 54dp row with those controls inline.
    val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    val networkState by viewModel.networkStatus.collectAsState()
    // Create persistent scroll state
    val scrollState = rememberSaveable(saver = LazyListState.Saver) { LazyListState() }



    // The screen stays on while the dashboard is composed; leaving it clears the flag.
    DisposableEffect(activity) {
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Keyed on activity: if the activity changes, the old window's flag is cleared before the
        // new one's is set.
        onDispose { activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
    }


    // The dashboard loads each time the connection flag becomes true.
    LaunchedEffect(isConnected) {
        if (!isConnected) return@LaunchedEffect
        println("Dashboard Connected")
        // The key goes false to true on each reconnect, so the dashboard reloads every time, not
        // only on first composition.
        viewModel.loadDashboard()
    }


    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),

        ) {


        Box(
            modifier = Modifier
                .height(if (isPortrait) 100.dp else 54.dp)
                .fillMaxWidth()
                .background(Color(0xFF111111)),

            ) {
            Column(
                modifier = Modifier.fillMaxWidth()
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 0.dp),
                    verticalAlignment = Alignment.CenterVertically

                ) {
                    // toString() on the nullable chain gives the literal "null" when the console
                    // or its model is missing. That text matches none of the checks below, so the
                    // X logo is used.
                    val consoleModel = uiState.console?.consoleModel.toString()


                    val cleanedModel = consoleModel.let {
                        // Case-insensitive substring tests; the first match wins. For example
                        // "XR18" matches the first branch. Any text that matches nothing, "null"
                        // included, falls back to ic_x32_new.
                        when {
                            it.contains("xr18", ignoreCase = true) -> { R.drawable.xr18 }
                            it.contains("x18", ignoreCase = true) -> { R.drawable.x18 }
                            it.contains("xr16", ignoreCase = true) -> { R.drawable.xr16 }
                            it.contains("xr12", ignoreCase = true) -> { R.drawable.xr12 }
                            it.contains("mr18", ignoreCase = true) -> { R.drawable.mr18 }
                            it.contains("mr12", ignoreCase = true) -> { R.drawable.mr12 }
                            it.contains("x32", ignoreCase = true) -> { R.drawable.ic_x32_new }
                            it.contains("m32", ignoreCase = true) -> { R.drawable.m32 }
                            else -> {   R.drawable.ic_x32_new  }
                        }
                    }

                    Icon(
                        painter = painterResource(
                            when {
                                // Any model whose text starts with "m", such as "M32" or "MR18",
                                // gets the M logo; everything else gets the X logo.
                                consoleModel.startsWith("m", ignoreCase = true) -> R.drawable.logo_m32
                                else -> R.drawable.logo_x
                            }
                        ),
                        contentDescription = "Logo",
                        modifier = Modifier.size(40.dp),
                        tint = Color(0xFF333333),
                    )

                    Spacer(modifier = Modifier.width(16.dp)) // Space between logo and tab selection


                    // Writes selectedTab, which the when block below reads to choose the body
                    // screen and set mcamix.
                    MXQSegmentControl(
                        selectedTab = selectedTab.value,
                        onTabSelected = { selectedTab.value = it },
                        modifier = Modifier
                            .width(if (isPortrait) (200.dp) else (248.dp))



                    )

                    // The weighted spacer takes the leftover width and pushes the following
                    // controls to the row's right end.
                    Spacer(modifier = Modifier.weight(1f))
                    // Landscape MIX only. In portrait the same toggle group moves to the second
                    // row.
                    if (mcamix.value == 1 && !isPortrait) {
                        SingleSelectToggleGroup(
                            modifier = Modifier
                                .fillMaxWidth(0.5f),
                            items = listOf(
                                McaFilter.MCA1,
                                McaFilter.MCA2,
                                McaFilter.MCA3,
                                McaFilter.MCA4
                            ),
                            selectedItem = uiState.selectedFilterMcaGroup,
                            onItemSelected = {
                                event(MajorViewEvent.OnSelectFilerMCAGroup(it))

                            },
                            itemToId = { it.display } // for MCA Enum class
                        )
                    }

                    // Landscape MCA only; opens the channel selection overlay.
                    if (mcamix.value == 0 && !isPortrait) {
                        ImageTitleButton(
                            onClick = {    showPopups.value = true},
                        )
                    }

                    // Calls onWifiClick directly; MainScreen passes a lambda that disconnects.
                    Image(    // Disconnect icon
                        painter = painterResource(id = R.drawable.baseline_wifi_24),
                        contentDescription = null,
                        modifier = Modifier
                            .size(30.dp)
                            .clickable { onWifiClick()},
                        contentScale = ContentScale.Fit // Scales to fit bounds
                    )

                    Spacer(modifier = Modifier.width(8.dp))


                    if (mcamix.value == 1 && !isPortrait) {

                        Column(
                            modifier = Modifier,
                        ) {


                            // sendsID indexes the target names; a missing name list shows an empty
                            // label.
                            val selectedName = allNames?.get(uiState.sendsID) ?: ""
                            DropDownControl(
                                label = "SENDS TO",
                                selectedText = selectedName,
                                onDropdownClick = {

                                    sendPopupOpen = true

                                },

                                modifier = Modifier
                                    .onGloballyPositioned { coordinates ->
                                        val position = coordinates.localToWindow(Offset.Zero)
                                        // Calculate precise dropdown position
                                        val rect = Rect(
                                            left = position.x,
                                            top = position.y,
                                            right = position.x + coordinates.size.width,
                                            bottom = position.y -10 + coordinates.size.height
                                        )
                                        // Records the dropdown's window bounds so PopupGrid can
                                        // place itself under it. Example: position (600, 10) and
                                        // size 140×40 give left 600, top 10, right 740, bottom 10
                                        // − 10 + 40 = 40. The bottom edge is pulled up by 10
                                        // pixels.
                                        anchorRect = rect
                                    }
                            )


                        }
                    }


                }

                // This second row exists only in portrait. Content is start-aligned for MCA and
                // end-aligned for MIX.
                if (isPortrait) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp)
                            .background(Color(0xFF202020)),
                        horizontalArrangement = if (mcamix.value == 0) Arrangement.Start else Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically
                    ) {

                        if (mcamix.value == 0) {
                            ImageTitleButton(
                                onClick = {    showPopups.value = true},
                            )
                        }


                        if (mcamix.value == 1) {
                            Row(
                                modifier = Modifier,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Because this row sits inside the portrait-only branch, the start
                                // padding is the modifier that applies.
                                SingleSelectToggleGroup(
                                    modifier = if (isPortrait) Modifier.padding(start = 3.dp) else Modifier
                                        .fillMaxWidth(0.5f),
                                    items = listOf(
                                        McaFilter.MCA1,
                                        McaFilter.MCA2,
                                        McaFilter.MCA3,
                                        McaFilter.MCA4
                                    ),
                                    selectedItem = uiState.selectedFilterMcaGroup,
                                    onItemSelected = {
                                        event(MajorViewEvent.OnSelectFilerMCAGroup(it))
                                    },
                                    itemToId = { it.display } // for MCA Enum class
                                )
                                // Pushes the dropdown to the right edge of this inner row.
                                Spacer(modifier = Modifier.weight(1f))

                                Column(
                                    modifier = Modifier,
                                ) {


                                    val selectedName = allNames?.get(uiState.sendsID) ?: ""
                                    // Fixed 140dp width here; the landscape dropdown takes its
                                    // natural width.
                                    DropDownControl(
                                        label = "SENDS TO",
                                        selectedText = selectedName,
                                        onDropdownClick = {

                                            sendPopupOpen = true

                                        },

                                        modifier = Modifier
                                            .width(140.dp)
                                            .onGloballyPositioned { coordinates ->
                                                val position = coordinates.localToWindow(Offset.Zero)
                                                // Calculate precise dropdown position
                                                val rect = Rect(
                                                    left = position.x,
                                                    top = position.y,
                                                    right = position.x + coordinates.size.width,
                                                    bottom = position.y - 10+ coordinates.size.height
                                                )
                                                // Writes the same anchorRect as the landscape
                                                // dropdown. Orientation selects only one of the two
                                                // branches, so just one dropdown supplies the
                                                // anchor.
                                                anchorRect = rect
                                            }
                                    )


                                }
                            }
                        }
                    }
                }
            }
        }

        // The string tab decides the body and sets mcamix, which the header reads on its next
        // composition. The MIX list gets the saveable scroll state held here, so its position
        // survives tab switches and rotation.
        when (selectedTab.value) {
            "MCA" -> {
                // mcamix is state read by the header, so setting it here recomposes the header to
                // match the tab.
                mcamix.value = 0
                MCAScreen(

                    onNameClick = { index ->
                        selectedChannel.intValue = index
                        showPopup.value = true
                    }

                )
            }
            "MIX" -> {
                mcamix.value = 1
                MIXScreen(
                    listState=scrollState
                )
            }
        }



    }
    // Overlays emitted after the main Column so a stacking parent draws them on top. The 50% scrim
    // has no ripple; tapping it closes the grid.
    if (sendPopupOpen) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { sendPopupOpen = false }
                )
        )

        // Until a dropdown has been laid out, anchorRect is null and only the scrim shows; a tap
        // still dismisses it.
        anchorRect?.let { rect ->
        PopupGrid(
            anchorRects = rect,
            items = allNames?.toList() ?: emptyList(),
            selectedIndex = uiState.sendsID,
            onDismiss = { sendPopupOpen = false },
            onItemSelected = {

                event(MajorViewEvent.SendsItemSelected(it))
                sendPopupOpen = false

            }
        )
        }

    }
    // 80% scrim behind the channel selection popup; a tap on the scrim or the popup's own dismiss
    // closes it.
    if (showPopups.value) {
        // A click overlay to dismiss
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.8f))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { showPopups.value = false }
                )
        )

        // Popup drawn on top of the overlay
        ChannelSelectionPopup(
            onDismiss = { showPopups.value = false }
        )
    }

    // Opens at the index stored by the last MCAScreen name click.
    if(showPopup.value){
        PopupWithBlur(
            initialChannelIndex = selectedChannel.intValue,
            onDismiss = {
                showPopup.value = false
            }
        )
    }

    // Confirm sends WifiButtonClick and closes the dialog. Dismiss and cancel only close it.
    if (disconnectDialogVisible.value) {
        CustomDialogWithTwoActions(
            title = "DISCONNECT",
            message = "DO YOU WANT TO DISCONNECT FROM THE CONSOLE?",
            negativeButtonText = "NO",
            positiveButtonText = "Yes",
            onConfirm = {
                event(
                    MajorViewEvent.WifiButtonClick
                )
                disconnectDialogVisible.value = false
            },
            onDismiss = {
                disconnectDialogVisible.value = false
            },
            onCancel = {
                disconnectDialogVisible.value = false
            }
        )
    }

    // A network timeout currently triggers nothing
    if (networkState == MXQService.NetworkStatus.TIMEOUT) {
    }
}

/**
 * Connection composable. Its view model's sync state drives a progress dialog and, once complete,
 * the connect callback.
 */
@Composable
fun ConnectionUI(
    viewModel: MajorViewModel = hiltViewModel(),
    onConnectClick: () -> Unit = {}
) {

    val context = LocalContext.current
    val state by viewModel.state.collectAsState()
    val event = viewModel::onEvent

    LaunchedEffect(Unit) {
        viewModel.discoveredConsoles
    }

    // A completed sync connects, which brings up the dashboard, then resets the state
    LaunchedEffect(state.syncState) {
        // Keyed on syncState. On Completed it connects first and then resets. The reset changes
        // the key and runs the effect again, but the check stops it from connecting twice.
        if (state.syncState is SyncState.Completed) {
            onConnectClick()
            viewModel.resetSyncState()
        }
    }

    // Background colour comes from the colour resource, resolved through ContextCompat for the
    // current context.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(ContextCompat.getColor(context, R.color.PrimaryGray))),
        contentAlignment = Alignment.Center
    ) {
        // The view model's loading flag is passed to the logo row.
        LogoWithImageRow(logoResId = R.drawable.logo, state.isLoading)
    }

    // Progress is read only in InProgress and is 0 in other states. The dialog is active in every
    // non-Idle state, including Completed and Error. The error text exists only for Error, and
    // onDismiss does nothing.
    SyncProgressDialog(
        progress = (state.syncState as? SyncState.InProgress)?.progress ?: 0,
        isActive = state.syncState !is SyncState.Idle,
        isCompleted = state.syncState is SyncState.Completed,
        error = (state.syncState as? SyncState.Error)?.message,
        onDismiss = { }
    )

}
