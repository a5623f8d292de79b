/*
 * Builds the console dashboard: a top bar with a console logo, an MCA/MIX segment control and
 * context controls, then the matching content screen, then overlays emitted after the main column.
 * Data comes down from DashboardViewModel, whose state and networkStatus flows are collected as
 * Compose state, and user actions go back up through model.onEvent. Local remembered flags choose
 * which overlay is shown. tabIndex is written while the content area composes and read by the top
 * bar, so the bar catches up on the following recomposition. Navigation away is driven by
 * state.navigateTo rather than by direct calls from the UI.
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
import androidx.compose.runtime.SideEffect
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
import com.velrario.android.control.app.x32q.R
import com.velrario.android.control.app.x32q.navigation.Screen
import com.velrario.android.control.app.x32q.presentation.common.CustomDialogWithTwoActions
import com.velrario.android.control.app.x32q.presentation.common.PopupGrid
import com.velrario.android.control.app.x32q.presentation.helpers.DropDownControl
import com.velrario.android.control.app.x32q.presentation.helpers.ImageTitleButton
import com.velrario.android.control.app.x32q.presentation.helpers.MXQSegmentControl
import com.velrario.android.control.app.x32q.presentation.mca.ChannelSelectionPopup
import com.velrario.android.control.app.x32q.presentation.mca.MCAScreen
import com.velrario.android.control.app.x32q.presentation.mca.PopupWithBlur
import com.velrario.android.control.app.x32q.presentation.mix.MIXScreen
import com.velrario.android.control.app.x32q.service.MXQService

/**
 * Main dashboard composable; the view model defaults to the Hilt-provided instance scoped to the
 * current navigation entry.
 */
@Composable
fun DashboardScreen(navController: NavController, model: DashboardViewModel = hiltViewModel()) {

    val context = LocalContext.current
    // Holds "MCA" or "MIX", the same strings the segment control reports and the when block below
    // matches; any other value renders no content area.
    var selected by remember { mutableStateOf("MCA") }
    var showItemSelector by remember { mutableStateOf(false) }
    var showWifiIcon by remember { mutableStateOf(false) }
    var showPopupWithBlur by remember { mutableStateOf(false) }
    // Index reported by MCAScreen and passed on to PopupWithBlur so it knows which popup to show.
    var popUpIndex by remember { mutableIntStateOf(0) }
    val state by model.state.collectAsState()
    val event = model::onEvent
    // Observing the back stack as state recomposes this screen on every navigation, keeping
    // navigateTo current for the back handler.
    val navBackStackEntry = navController.currentBackStackEntryAsState().value
    val navigateTo = navBackStackEntry?.destination?.route
    var showQuit by remember { mutableStateOf(false) }
    // Mirrors selected: 0 while MCA is shown, 1 while MIX is shown; it controls whether the
    // channel button or the sends dropdown appears in the top bar.
    var tabIndex by remember { mutableStateOf(0) }
    var showChannelPopUp by remember { mutableStateOf(false) }
    // Window-space bounds of the sends dropdown, filled by onGloballyPositioned; the sends popup
    // is not drawn until this is non-null.
    var position by remember { mutableStateOf<Rect?>(null) }
    var pressOffset by remember { mutableStateOf(Offset.Zero) }
    var parentSize by remember { mutableStateOf(IntSize.Zero) }

    // Null while no console is known; it is indexed by state.sendsID for the dropdown label and
    // listed in full for the popup grid.
    val sendTargetNames = state.console?.sendTargetNames
    // as? yields null when there is no Activity, for example in a preview, and the keep-screen-on
    // step below is then skipped.
    val activity = LocalActivity.current as? Activity
    val isPortrait = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
    val networkStatus by model.networkStatus.collectAsState()
    // Hoisted here so the MIX list keeps its scroll position while MCA is shown; the Saver also
    // lets it be restored through saved instance state.
    val listState = rememberSaveable(saver = LazyListState.Saver) { LazyListState() }

    // Keep screen always on
    SideEffect {
        // Runs after every successful recomposition; adding a flag that is already set leaves the
        // window unchanged, so repeating it is harmless.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    // On the dashboard route, Back asks for confirmation through the quit dialog instead of
    // leaving; on any other route it just pops one entry.
    BackHandler(enabled = true) {
        println("OnClick Back navigateTo = $navigateTo")
        if (navigateTo == Screen.Dashboard.route) {
            showQuit = true
        } else {
            navController.popBackStack()
        }
    }

    // Re-runs only when state.navigateTo changes, so emitting the same destination twice navigates
    // once. popUpTo with inclusive removes the dashboard itself from the back stack.
    LaunchedEffect(state.navigateTo) {
        val destination = state.navigateTo
        if (destination != null) {
            navController.navigate(destination) {
                popUpTo(Screen.Dashboard.route) {
                    inclusive = true
                }
            }
        }
    }

    // Runs on first composition and on each orientation change, so turning to portrait resets the
    // view to MCA. A later MIX choice made while in portrait is not overridden.
    LaunchedEffect(isPortrait) {
        if (isPortrait) {
            selected = "MCA"
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // Portrait needs 100dp to fit the extra 50dp control row below the main row; landscape
        // keeps everything in one 54dp row.
        Box(modifier = Modifier
            .height(if (isPortrait) 100.dp else 54.dp)
            .fillMaxWidth()
            .background(Color(0xFF111111))) {
            Column(modifier = Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 0.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The template turns a missing console into the text "null", which matches no
                    // model below and falls back to ic_x32_new, while its "n" start selects
                    // logo_x.
                    val consoleModel = "${state.console?.consoleModel}"
                    // Case-insensitive substring checks where the first match wins; for example
                    // "XR18" picks xr18, and any unknown name falls back to the X32 image.
                    val consoleImage = when {
                        consoleModel.contains("xr18", true) -> R.drawable.xr18
                        consoleModel.contains("x18", true) -> R.drawable.x18
                        consoleModel.contains("xr16", true) -> R.drawable.xr16
                        consoleModel.contains("xr12", true) -> R.drawable.xr12
                        consoleModel.contains("mr18", true) -> R.drawable.mr18
                        consoleModel.contains("mr12", true) -> R.drawable.mr12
                        consoleModel.contains("x32", true) -> R.drawable.ic_x32_new
                        consoleModel.contains("m32", true) -> R.drawable.m32
                        else -> R.drawable.ic_x32_new
                    }
                    // The logo depends only on the first letter: "M32" or "MR18" gives logo_m32,
                    // anything else gives logo_x.
                    Icon(
                        painter = painterResource(id =
                            if (consoleModel.startsWith("m", true)) {
                                R.drawable.logo_m32
                            } else {
                                R.drawable.logo_x
                            }
                        ),
                        contentDescription = "Logo",
                        modifier = Modifier.size(40.dp),
                        tint = Color(0xFF333333)
                    )
                    Spacer(modifier = Modifier.width(16.dp))

                    // Main Tab Segment
                    MXQSegmentControl(
                        selectedItem = selected,
                        onItemSelected = { selected = it },
                        modifier = Modifier.width(if (isPortrait) 200.dp else 248.dp)
                    )

                    // The weighted spacer takes the leftover width, pushing the channel button,
                    // wifi icon and sends dropdown to the right end.
                    Spacer(modifier = Modifier.weight(1f))
                    // In landscape the channel button sits in the main row; in portrait the second
                    // row shows it instead.
                    if (tabIndex == 0 && !isPortrait) {
                        ImageTitleButton(
                            onButtonClick = {
                                showChannelPopUp = true
                            }
                        )
                    }

                    // Tapping Wi-Fi sends the same WifiButtonClick event that the quit dialog's
                    // first callback sends.
                    Image(
                        painter = painterResource(id = R.drawable.baseline_wifi_24),
                        contentDescription = null,
                        modifier = Modifier.size(30.dp).clickable(onClick = {
                            event(DashboardEvent.WifiButtonClick)
                        }),
                        contentScale = ContentScale.Fit
                    )
                    Spacer(modifier = Modifier.width(8.dp))

                    // The sends dropdown appears only while MIX is shown; its label stays empty
                    // until console send names are available.
                    if (tabIndex == 1 && !isPortrait) {
                        Column {
                            DropDownControl(
                                title = "SENDS TO",
                                selectedValue = sendTargetNames?.get(state.sendsID) ?: "",
                                onValueChangedEvent = {
                                    showItemSelector = true
                                },
                                // Anchor bounds for the sends popup
                                modifier = Modifier.onGloballyPositioned { coords ->
                                    val windowPosition = coords.localToWindow(Offset.Zero)
                                    // The bounds are in window coordinates, and the bottom edge is
                                    // pulled up 10px so the popup overlaps the dropdown; a control
                                    // at y=40 and 60px tall gives bottom=90.
                                    position = Rect(
                                        windowPosition.x,
                                        windowPosition.y,
                                        windowPosition.x + coords.size.width,
                                        windowPosition.y - 10f + coords.size.height
                                    )
                                }
                            )
                        }
                    }
                }
                // The portrait-only row aligns to the start for the MCA channel button and to the
                // end for the MIX sends dropdown.
                if (isPortrait) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp)
                            .background(Color(0xFF202020)),
                        horizontalArrangement = if (tabIndex == 0) Arrangement.Start else Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        if (tabIndex == 0) {
                            ImageTitleButton(
                                onButtonClick = {
                                    showChannelPopUp = true
                                }
                            )
                        }
                        if (tabIndex == 1) {
                            Column {
                                DropDownControl(
                                    title = "SENDS TO",
                                    selectedValue = sendTargetNames?.get(state.sendsID) ?: "",
                                    onValueChangedEvent = {
                                        showItemSelector = true
                                    },
                                    // Anchor bounds for the sends popup
                                    modifier = Modifier.onGloballyPositioned { coords ->
                                        val windowPosition = coords.localToWindow(Offset.Zero)
                                        // Same anchor calculation as the landscape dropdown, so
                                        // the sends popup lines up with whichever copy is laid
                                        // out.
                                        position = Rect(
                                            windowPosition.x,
                                            windowPosition.y,
                                            windowPosition.x + coords.size.width,
                                            windowPosition.y - 10f + coords.size.height
                                        )
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
        // Main Content Area
        when (selected) {
            "MCA" -> {
                // Setting tabIndex here, after the top bar has already read it, triggers another
                // recomposition, so after switching tabs the bar shows the new controls one pass
                // later.
                tabIndex = 0
                MCAScreen(
                    onShowPopup = { index ->
                        popUpIndex = index
                        showPopupWithBlur = true
                    }
                )
            }
            "MIX" -> {
                tabIndex = 1
                MIXScreen(
                    listState = listState
                )
            }
        }
    }
    // Overlays
    if (showItemSelector) {
        // Dim background
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f))
                .clickable(
                    indication = null,
                    interactionSource = remember { MutableInteractionSource() },
                    onClick = { showItemSelector = false }
                )
        )
        // Waiting for position keeps PopupGrid from opening before the dropdown has been laid out
        // and measured.
        if (showItemSelector && position != null) {
            // Picking an item sends its index to the view model as the new sends target and closes
            // the grid together with its scrim.
            PopupGrid(
                dropdownPosition = position,
                items = sendTargetNames?.toList() ?: emptyList(),
                selectedIndex = state.sendsID,
                onDismiss = { showItemSelector = false },
                onItemClick = { index ->
                    event(DashboardEvent.SendsItemSelected(index))
                    showItemSelector = false
                }
            )
        }
    }
    // A darker scrim than the sends overlay; tapping it closes the channel popup, and the empty
    // interaction source with no indication suppresses the ripple.
    if (showChannelPopUp) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.8f))
                .clickable(
                    indication = null,
                    interactionSource = remember { MutableInteractionSource() },
                    onClick = { showChannelPopUp = false }
                )
        )
        ChannelSelectionPopup(
            onDismiss = { showChannelPopUp = false }
        )
    }
    // Opened by MCAScreen through onShowPopup with the index it stored in popUpIndex.
    if (showPopupWithBlur) {
        PopupWithBlur(
            popUpIndex = popUpIndex,
            onDismiss = { showPopupWithBlur = false }
        )
    }
    // The first callback sends WifiButtonClick and then closes the dialog; the other two callbacks
    // only close it.
    if (showQuit) {
        CustomDialogWithTwoActions(
            "DISCONNECT",
            "DO YOU WANT TO DISCONNECT FROM THE CONSOLE?",
            "NO",
            "Yes",
            {
                event(DashboardEvent.WifiButtonClick)
                showQuit = false
            },
            {
                showQuit = false
            },
            {
                showQuit = false
            }
        )
    }
    // Shown for as long as networkStatus equals TIMEOUT; with empty callbacks, the dialog's
    // visibility follows only the service status.
    if (networkStatus == MXQService.NetworkStatus.TIMEOUT) {
        CustomDialogWithTwoActions(
            "RECONNECT",
            "CONNECTION LOST",
            "NO",
            "Yes",
            {},
            {},
            {}
        )
    }
}

/**
 * A rounded label whose colours swap when selected: white fill with black text, or a transparent
 * fill with white text.
 */
@Composable
fun TabItem(title: String, isSelected: Boolean, onClick: () -> Unit) {

    val backgroundColor = if (isSelected) Color.White else Color.Transparent
    val textColor = if (isSelected) Color.Black else Color.White

    // Clipping comes before clickable and background so both the ripple and the fill are rounded;
    // background comes before padding so the padded area is filled too.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable { onClick() }
            .background(backgroundColor)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        contentAlignment = Alignment.TopStart

    ) {
        Text(
            text = title,
            color = textColor,
            fontWeight = FontWeight.Normal
        )
    }
}

@Preview
@Composable
fun DashboardPreview() {
    // Supplies a fresh NavController; the view model still comes from the hiltViewModel default
    // parameter.
    DashboardScreen(navController = rememberNavController())
}
