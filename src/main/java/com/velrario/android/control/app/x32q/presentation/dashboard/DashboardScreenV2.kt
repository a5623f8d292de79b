/*
 * Builds the main console dashboard: a black column with a header bar above either the MCA view or
 * the MIX view, chosen by a segment control, plus overlays for sends, channel assignment,
 * per-channel detail, disconnecting and reconnecting. Popup flags and selections live in
 * remembered local state. Console data, the sends index, the MCA filter and the network status are
 * read from MajorViewModel flows, and every user action goes back to it through model.onEvent. The
 * header changes with orientation: landscape keeps all its controls in one top row, while portrait
 * moves the assign and sends controls to a second 50dp row and forces the MCA view.
 */
package com.velrario.android.control.app.x32q.presentation.dashboard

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.velrario.android.control.app.x32q.R.drawable
import com.velrario.android.control.app.x32q.navigation.Screen
import com.velrario.android.control.app.x32q.presentation.common.CustomDialogWithTwoActions
import com.velrario.android.control.app.x32q.presentation.common.PopupGrid
import com.velrario.android.control.app.x32q.presentation.helpers.DropDownControl
import com.velrario.android.control.app.x32q.presentation.helpers.ImageTitleButton
import com.velrario.android.control.app.x32q.presentation.helpers.MXQSegmentControl
import com.velrario.android.control.app.x32q.presentation.main.MajorViewEvent
import com.velrario.android.control.app.x32q.presentation.main.MajorViewModel
import com.velrario.android.control.app.x32q.presentation.main.McaFilter
import com.velrario.android.control.app.x32q.presentation.common.SingleSelectToggleGroup
import com.velrario.android.control.app.x32q.presentation.mca.ChannelSelectionPopup
import com.velrario.android.control.app.x32q.presentation.mca.MCAScreen
import com.velrario.android.control.app.x32q.presentation.mca.PopupWithBlur
import com.velrario.android.control.app.x32q.presentation.mix.MIXScreen
import com.velrario.android.control.app.x32q.service.MXQService

@Composable
fun DashboardScreenV2(navController: NavController,model: MajorViewModel = hiltViewModel(),) {
    // The when block further down matches the literal labels "MCA" and "MIX", so any other value
    // shows the header with no body content.
    var selected by remember { mutableStateOf("MCA") }
    var dialogShown by remember { mutableStateOf(false) }
    var showSendsPopup by remember { mutableStateOf(false) }
    var showChannelPopup by remember { mutableStateOf(false) }
    // Holds the id reported by MCAScreen when a channel is tapped, and is later handed to
    // PopupWithBlur as mcaIndex.
    var selectedChannel by remember { mutableIntStateOf(0) }
    var uiState = model.state.collectAsState()
    val context = LocalContext.current
    var showDialog by remember { mutableStateOf(false) }

    // 0 while MCA is shown and 1 while MIX is shown; the header reads it to decide which extra
    // controls appear, and only the body's when block assigns it.
    var selectedTab by remember { mutableStateOf(0) }
    var showAssignPopup by remember { mutableStateOf(false) }
    // Window-space bounds of the SENDS TO control, refreshed on every layout pass; it stays null
    // until that control has been placed once, and PopupGrid is anchored to it.
    var targetRect by remember { mutableStateOf<Rect?>(null) }
    var tapPosition by remember { mutableStateOf(Offset.Zero) }
    var rootSize by remember { mutableStateOf(IntSize.Zero) }
    // Null when no console is loaded; the SENDS title then falls back to an empty string and the
    // popup gets an empty list.
    var sentTarges = uiState.value.console?.getSendTargetNames()

    // The safe cast yields null when no Activity is in scope, and the window calls below use ?. so
    // they then do nothing.
    val activity = LocalActivity.current as? Activity
    val orientation = LocalConfiguration.current.orientation
    val isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT

    val networkStatus = model.networkStatus.collectAsState()
    // Saved with LazyListState.Saver so the MIX list keeps its scroll position when MIXScreen
    // leaves composition during MCA and comes back, and across configuration changes.
    val lazylistState = rememberSaveable(saver = LazyListState.Saver,) { LazyListState(0, 0) }
    // Read as state, so the back handler always compares against the route that is current at the
    // moment of the press.
    val navigateTo = navController.currentBackStackEntryAsState().value?.destination?.route

    // The screen stays on for as long as this screen is composed; leaving it clears the flag.
    DisposableEffect(activity) {
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        onDispose { activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
    }

    // The dashboard shows the console connected when it opens.
    LaunchedEffect(Unit) {
        model.loadDashboard()
    }

    // Runs each time the orientation flips; turning to portrait resets the view to MCA, while
    // turning to landscape keeps whatever view is selected.
    LaunchedEffect(isPortrait) {
        if(isPortrait) selected = "MCA"
    }

   // Intercepts every back press while composed: on the dashboard route it opens the disconnect
   // dialog instead of leaving, and on any other route it pops the back stack.
   BackHandler(enabled = true) {
        println("OnClick Back navigateTo = $navigateTo")
        if(navigateTo == Screen.Dashboard.route) {
            showDialog = true
        } else {
            navController.popBackStack()
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().background(Color.Black),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        // 100dp in portrait leaves room for the top row plus the 50dp control row below it; the
        // 54dp landscape height fits the single row.
        Box(modifier = Modifier.height(if (isPortrait) 100.dp else 54.dp).fillMaxWidth()
            .background(Color(0xFF111111)),contentAlignment = Alignment.TopStart)
        {
            Column(modifier = Modifier.fillMaxWidth(),verticalArrangement = Arrangement.Top,horizontalAlignment = Alignment.Start,) {
                Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 0.dp),
                    verticalAlignment = Alignment.CenterVertically,horizontalArrangement = Arrangement.Start,) {
                    // With no console this is the string "null", which matches none of the checks
                    // below, so the model drawable falls back to ic_x32_new and the logo to
                    // logo_x.
                    val consoleName = uiState.value.console?.consoleModel.toString()
                    // Picks the first case-insensitive substring match in this order; for example
                    // "XR12" gives xr12, and a name matching nothing gives ic_x32_new.
                    val mxName = if(consoleName.contains("xr18", ignoreCase = true)) drawable.xr18
                    else if(consoleName.contains("x18", ignoreCase = true)) drawable.x18
                    else if(consoleName.contains("xr16", ignoreCase = true)) drawable.xr16
                    else if(consoleName.contains("xr12", ignoreCase = true)) drawable.xr12
                    else if(consoleName.contains("mr18", ignoreCase = true)) drawable.mr18
                    else if(consoleName.contains("mr12", ignoreCase = true)) drawable.mr12
                    else if(consoleName.contains("x32", ignoreCase = true)) drawable.ic_x32_new
                    else if(consoleName.contains("m32", ignoreCase = true)) drawable.m32
                    else drawable.ic_x32_new

                    // Names starting with m or M, such as "M32" or "MR18", get logo_m32; every
                    // other name gets logo_x.
                    Icon(
                        painter = painterResource(
                            id = if(consoleName.startsWith("m", ignoreCase = true)) drawable.logo_m32
                            else drawable.logo_x
                        ),
                        contentDescription = "Logo",
                        modifier = Modifier.size(40.dp),
                        tint = Color(0xFF333333)
                    )
                    Spacer(Modifier.width(16.dp))
                    MXQSegmentControl(selected, onSelectedChange = { selected = it },modifier = Modifier.width(if(isPortrait) 200.dp else 248.dp))
                    // The weighted spacer takes all leftover width, pushing the remaining controls
                    // to the right edge of the row.
                    Spacer(Modifier.weight(1f))
                    // In landscape the assign button sits in the top row while MCA is shown; in
                    // portrait the same button moves to the second row instead.
                    if(selectedTab==0 && !isPortrait) {
                        ImageTitleButton(onClick = { showAssignPopup = true })
                    }

                    // Sends WifiButtonClick, the same event used by the reconnect dialog below.
                    Image(
                        painter = painterResource(id = drawable.baseline_wifi_24),
                        contentDescription = null,
                        modifier = Modifier.size(30.dp).clickable { model.onEvent(MajorViewEvent.WifiButtonClick) },
                        contentScale = ContentScale.Fit
                    )

                    Spacer(Modifier.width(8.dp))
                    if(selectedTab==1 && !isPortrait) {
                        // The MCA filter shows only the strips of one MCA group; tapping it again shows all.
                        SingleSelectToggleGroup(
                            modifier = Modifier.padding(end = 8.dp),
                            options = listOf(McaFilter.MCA1, McaFilter.MCA2, McaFilter.MCA3, McaFilter.MCA4),
                            selected = uiState.value.selectedFilterMcaGroup,
                            onSelect = { model.onEvent(MajorViewEvent.OnSelectFilerMCAGroup(it)) },
                            label = { it?.display ?: "" }
                        )
                        Column(modifier = Modifier, verticalArrangement = Arrangement.Top,horizontalAlignment = Alignment.Start,){
                            // Looks up the send target name at sendsID; with no console loaded,
                            // the label shows an empty title.
                            val sentToName = sentTarges?.get(uiState.value.sendsID)?.toString()
                            val title = sentToName ?: ""
                            DropDownControl(label = "SENDS TO", inputText = title, onClick ={ showSendsPopup = true },modifier = Modifier.onGloballyPositioned {
                                    coordinates ->
                                val position = coordinates.localToWindow(Offset.Zero)
                                // The bottom edge is lifted by 10 pixels: a control at y = 40 with
                                // height 60 gives bottom 90 rather than 100.
                                targetRect = Rect(
                                    left = position.x,
                                    top = position.y,
                                    right = position.x + coordinates.size.width,
                                    bottom = position.y-10f + coordinates.size.height)})
                        }
                    }
                }

                // Portrait-only second row, aligned to the start for the MCA assign button and to
                // the end for the MIX sends control.
                if(isPortrait) Row(modifier = Modifier.fillMaxWidth().height(50.dp).background(Color(0xFF202020)),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = if(selectedTab==0) Arrangement.Start else Arrangement.End)
                {

                    if(selectedTab==0) {
                        ImageTitleButton(onClick = { showAssignPopup = true },)
                    }

                    if(selectedTab==1) {
                        Column(modifier = Modifier, verticalArrangement = Arrangement.Top,horizontalAlignment = Alignment.Start,){
                            val sentToName = sentTarges?.get(uiState.value.sendsID)?.toString()
                            val title = sentToName ?: ""
                            // Writes the same targetRect as the landscape control; the two never
                            // coexist, because the landscape one requires !isPortrait.
                            DropDownControl(label = "SENDS TO", inputText = title, onClick ={ showSendsPopup = true },modifier = Modifier.onGloballyPositioned {
                                    coordinates ->
                                val position = coordinates.localToWindow(Offset.Zero)
                                targetRect = Rect(
                                    left = position.x,
                                    top = position.y,
                                    right = position.x + coordinates.size.width,
                                    bottom = position.y-10f + coordinates.size.height)})
                        }
                    }
                }
            }
        }

        // Besides choosing the body, each branch sets selectedTab, which keeps the header's extra
        // controls in step with the shown view.
        when (selected) {
            "MCA" -> {
                selectedTab = 0
                // Tapping an MCA channel stores its id and opens the blurred channel popup.
                MCAScreen(MCAChannelClick = { id ->
                selectedChannel = id
                    showChannelPopup = true})
            }
            "MIX" -> {
                selectedTab = 1
                MIXScreen(state = lazylistState)
            }
            else -> {}
        }
    }

    if (showSendsPopup) {
        // Dimmed backdrop that closes the popup when tapped
        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { showSendsPopup = false })
        // The grid appears only after targetRect has been measured; until then only the backdrop
        // shows, and tapping it still closes the popup.
        if (showSendsPopup && targetRect!=null) {
            val listData = sentTarges?.toList() ?: emptyList()
            // Options are the send target names as a list, with the current sendsID marked as
            // selected; picking one sends SendsItemSelected and closes the popup.
            PopupGrid(rect =  targetRect!!, options = listData, selectedPosition = uiState.value.sendsID,
                onDismissRequest = { showSendsPopup = false }, onItemSelected ={
                    model.onEvent(MajorViewEvent.SendsItemSelected(it))
                    showSendsPopup = false })
        }
    }

    // Uses a darker 0.8 alpha backdrop; tapping it or the popup's own dismiss clears the flag.
    if (showAssignPopup) {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.8f))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { showAssignPopup = false })
        ChannelSelectionPopup(onDismiss = { showAssignPopup = false })
    }

    // No backdrop is drawn here; closing depends entirely on PopupWithBlur calling onDismiss.
    if (showChannelPopup) {
        PopupWithBlur(mcaIndex = selectedChannel, onDismiss = { showChannelPopup = false })
    }

    if(showDialog) {
        // Yes sends StopService and hides the dialog; NO and outside dismissal only hide it and
        // leave the connection running.
        CustomDialogWithTwoActions(
            title = "DISCONNECT",
            message = "DO YOU WANT TO DISCONNECT FROM THE CONSOLE?",
            leftButtonText = "NO",
            rightButtonText = "Yes",
            onRightClick = {
                model.onEvent(MajorViewEvent.StopService)
                showDialog = false
            },
            onLeftClick = {showDialog = false },
            onDismiss = {showDialog = false }
        )
    }


    // While the console does not answer, the dialog leads back to the connection screen.
    if(networkStatus.value == MXQService.NetworkStatus.TIMEOUT) {
        // No local flag guards this dialog, so it stays composed as long as networkStatus is
        // TIMEOUT and goes away only when the model reports another status; its only non-empty
        // callback sends WifiButtonClick.
        CustomDialogWithTwoActions(
            "RECONNECT",
            "CONNECTION LOST",
            "NO",
            "Yes",
            { model.onEvent(MajorViewEvent.WifiButtonClick) },
            {},
            {}
        )
    }
}

@Composable
fun TabItem(title: String,selected: Boolean, onClick: () -> Unit,) {
    // Selected tabs show black text on white; unselected ones show white text on a transparent
    // background.
    val background = if (selected) Color.White else Color.Transparent
    val content = if (selected) Color.Black else Color.White

    // Clipping comes before clickable and background so both the touch feedback and the fill
    // follow the rounded corners, and padding comes last so the whole padded area is filled and
    // tappable.
    Box(modifier = Modifier.clip(RoundedCornerShape(8.dp))
            .clickable { onClick() }.background(background)
            .padding(horizontal = 12.dp, vertical = 6.dp), contentAlignment = Alignment.TopStart) {
        Text(text = title,color = content,fontWeight = FontWeight.Normal)
    }
}

@Preview(showBackground = true)
@Composable
fun DashboardPreview() {
    // Only a fresh NavController is passed; the view model comes from the hiltViewModel default
    // parameter.
    DashboardScreenV2(rememberNavController())
}
