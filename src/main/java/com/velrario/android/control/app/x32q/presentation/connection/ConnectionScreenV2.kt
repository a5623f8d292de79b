/*
 * Builds the device connection screen in Jetpack Compose: a logo at the top, a spinning scanner
 * image or a horizontal list of found consoles in the middle, and a row of MANUAL, RESCAN and
 * DISCONNECT buttons at the bottom. Every composable that takes a MajorViewModel defaults it to
 * hiltViewModel(), so calls under the same ViewModelStoreOwner share one instance. State flows
 * down from model.state, and user actions go back up as MajorViewEvent values through
 * model::onEvent. On top of this, a sync progress dialog follows the model's syncState, and a
 * no-console popup follows the noConsoleFound flag.
 */
package com.velrario.android.control.app.x32q.presentation.connection

import android.content.res.Configuration
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import com.velrario.android.control.app.x32q.R
import com.velrario.android.control.app.x32q.Utils
import com.velrario.android.control.app.x32q.data.network.console.ConsoleInfo
import com.velrario.android.control.app.x32q.presentation.main.MajorViewEvent
import com.velrario.android.control.app.x32q.presentation.main.MajorViewModel
import com.velrario.android.control.app.x32q.presentation.main.SyncState

/**
 * The navController parameter is not read here; navigation to the dashboard is requested from the
 * model through the DashboardNavigate event.
 */
@Composable
fun ConnectionScreenV2(
    navController: NavController,
    model: MajorViewModel = hiltViewModel(),
) {
    // collectAsState with no initial value needs a StateFlow, and it recomposes this screen each
    // time the model publishes a new state.
    val state by model.state.collectAsState()
    val context = LocalContext.current
    // remember(model) keeps the same function reference for as long as the model instance is the
    // same, so the lambdas built from it below do not get a new identity on every recomposition.
    val onEvent: (MajorViewEvent) -> Unit = remember(model) { model::onEvent }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color = Color(ContextCompat.getColor(context, R.color.PrimaryGray))),
        contentAlignment = Alignment.Center
    ) {
        // Only isLoading is passed down; LogoWithImageRow collects the rest of the state from the
        // model itself.
        LogoWithImageRow(R.drawable.logo,state.isLoading)
    }


    val currentState = state.syncState
    // Progress exists only on InProgress, so every other state falls back to 0; for example, an
    // Error state shows 0 percent together with its message.
    val progressValue = (currentState as? SyncState.InProgress)?.progress ?: 0

    // The dialog is visible in every state except Idle. The dismiss handler is empty, so the
    // dialog's visibility is tied only to syncState and not to user dismissal.
    SyncProgressDialog(
        isVisible = currentState !is SyncState.Idle,
        progressPercent = progressValue,
        onDismissRequest = {  },
        errorMessage = (currentState as? SyncState.Error)?.message,
        isComplete = currentState is SyncState.Completed
    )

    // A completed sync opens the dashboard; the reset keeps a later Completed from navigating again.
    LaunchedEffect(currentState) {
        if (currentState is SyncState.Completed) {
            onEvent(MajorViewEvent.DashboardNavigate)
            model.resetSyncState()
        }
    }

    // The popup's dismiss handler does nothing, so it stays on screen until the model clears
    // noConsoleFound.
    if (state.noConsoleFound) {
        NoConsoleFoundPopup(
            onManualClick = { onEvent(MajorViewEvent.ManualButtonClick) },
            onRescanClick = { onEvent(MajorViewEvent.RescanButtonClick) },
            onDismiss = { }
        )
    }
}

/**
 * Fills the screen with one Box that holds, in order, the logo column, the center scanner or list,
 * the bottom button column and the optional manual-connection overlay. The showConnectionPopup
 * flag is local UI state, not model state.
 */
@Composable
fun LogoWithImageRow(imageRes: Int, isLoading: Boolean, model: MajorViewModel = hiltViewModel()) {
    val state by model.state.collectAsState()
    val onEvent: (MajorViewEvent) -> Unit = remember(model) { model::onEvent }

    val isPortrait = (LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT)

    // A plain remember keeps this flag across recompositions but not across a configuration change
    // such as rotation, so an open popup closes when the activity is recreated.
    var showConnectionPopup by remember { mutableStateOf(false) }

    // Define the infinite transition for 360-degree rotation
    val infiniteTransition = rememberInfiniteTransition(label = "rotation")
    // The angle goes linearly from 0 to 360 over 2400 ms and then jumps back to 0, so it reaches
    // 180 at 1200 ms. The transition keeps running while this composable is in the composition.
    val angle by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            // LinearEasing ensures a constant, non-stopping speed
            animation = tween(2400, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ), label = "loader_rotation"
    )

    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart // Keep everything anchored to the top
    ) {

        // Aligns the column to the top center of the parent Box and centers each child
        // horizontally within the column.
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter), // parent Box se top center
            horizontalAlignment = Alignment.CenterHorizontally, // column me center
            verticalArrangement = Arrangement.Top
        ) {
            // Logo Image
            Image(
                painter = painterResource(imageRes),
                contentDescription = null,
                modifier = Modifier
                    .width(130.dp)
                    .height(70.dp),
                contentScale = ContentScale.Fit
            )

            // The supported-devices image is added under the logo only when Utils.isTablet()
            // returns true.
            if (Utils.isTablet()) {
                Image(
                    painter = painterResource(id = R.drawable.ic_supported_devices),
                    contentDescription = null,
                    modifier = Modifier
                        .wrapContentSize()
                )
            }

        }

        // isLoading picks the center content. The rotate modifier comes after the size modifiers,
        // so the box, which is full width and 70% of the height, turns around its own center, and
        // the image inside takes 60% of that box.
        if (isLoading) {
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth()
                    .fillMaxHeight(0.7f)
                    .rotate(angle), // apply rotation
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(id = R.drawable.scanneractive),
                    contentDescription = "Full Screen Loader",
                    modifier = Modifier.fillMaxSize(0.6f), // Control the size of the actual arc shape
                    contentScale = ContentScale.Fit
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
        } else {
            // The list shows whatever state.getAllConsoles() returns for the current state.
            DeviceList(
                modifier = Modifier.align(Alignment.Center),
                devices = state.getAllConsoles(),
            )
        }



        // Bottom buttons
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Buttons Row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 10.dp, end = 10.dp),
                horizontalArrangement = if (isPortrait) Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally) else Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // One click does two things: it opens the local connection popup and it also sends
                // ManualButtonClick to the model.
                ManualButton(
                    connectedDeviceIp = state.connectedDeviceIp,
                    onClick = { showConnectionPopup = true ; onEvent(MajorViewEvent.ManualButtonClick) }
                )

                // Pass the search state to the button
                ReScanButton(
                    connectedDeviceIp = state.connectedDeviceIp,
                    isSearching = state.isSearching,
                    onClick = { onEvent(MajorViewEvent.RescanButtonClick) }
                )

                // DISCONNECT sends StopService. Its color, like that of the other two buttons,
                // depends on whether connectedDeviceIp is empty.
                DisconnectButton(
                    connectedDeviceIp = state.connectedDeviceIp,
                    onClick = { onEvent(MajorViewEvent.StopService) }
                )
            }

            // The version label is a fixed string; it is not read from the build.
            Text(
                "V2.2",
                fontSize = 10.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(bottom = 5.dp)
            )
        }

        // This branch draws a full-screen scrim at 60% black. Tapping the scrim closes the popup,
        // and indication = null turns off the ripple. imePadding keeps the content above the soft
        // keyboard.
        if (showConnectionPopup) {
            val interactionSource = remember { MutableInteractionSource() }

            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .imePadding()
                    .background(Color.Black.copy(alpha = 0.6f))
                    .clickable(
                        interactionSource = interactionSource,indication = null
                    ) { showConnectionPopup = false },
                contentAlignment = Alignment.TopStart
            ) {
                // On connect, the IP is first saved through the model, then the popup is hidden,
                // and then InitiateManualConnection is sent with that same IP. The model is passed
                // in so the popup works with the same instance.
                ConnectionPopupView(
                    title = "Test Desk",
                    onClose = { showConnectionPopup = false },
                    onConnectClick = { ip ->
                        model.saveIp(ip)
                        showConnectionPopup = false

                        // trigger actual connection event here
                        onEvent(MajorViewEvent.InitiateManualConnection(ip))
                    },
                    model = model
                )
            }
        }

    }
}

/**
 * When connectedDeviceIp is not empty the button is dark gray (0xFF555555), and when it is empty
 * the button is white; the text stays black in both cases. The label is 12 sp in portrait and 14
 * sp in landscape.
 */
@Composable
fun ManualButton(connectedDeviceIp: String, onClick: () -> Unit) {
    val isPortrait = (LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT)

    Button(
        onClick = onClick,
        modifier = Modifier,
        shape = RoundedCornerShape(2.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = if (connectedDeviceIp !="") Color(0xFF555555) else Color.White,
            contentColor = Color.Black
        )
    ) {
        Text(
            "MANUAL",
            fontSize = if (isPortrait) 12.sp else 14.sp, // Responsive font size in Text
            fontWeight = FontWeight.Normal)
    }
}

@Composable
fun ReScanButton(
    connectedDeviceIp: String,
    isSearching: Boolean,
    onClick: () -> Unit
) {
    // The button layout changes with orientation and with isSearching, which shows the spinner.
    val isPortrait = (LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT)

    // Fixed width only while searching in portrait mode
    val buttonModifier = Modifier
        .then(if (isSearching && isPortrait) Modifier.width(100.dp) else Modifier)

    Button(
        onClick = onClick,
        modifier = buttonModifier,
        shape = RoundedCornerShape(2.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = if (connectedDeviceIp !="") Color(0xFF555555) else Color.White,
            contentColor = Color.Black
        )
    ) {
        // Text is hidden when loading in PORTRAIT mode to make loader visible
        if (isPortrait) {
            // In portrait a search hides the label, and the fixed 100 dp width above keeps the
            // button from shrinking to just the 8 dp spacer plus the 16 dp spinner. In landscape
            // the label and the spinner sit side by side.
            if (!isSearching) {
                Text(
                    "RESCAN",
                    fontSize = if (isPortrait) 12.sp else 14.sp, // Responsive font size in Text
                    fontWeight = FontWeight.Normal
                )
            }
        } else {
            Text(
                "RESCAN",
                fontSize = if (isPortrait) 12.sp else 14.sp, // Responsive font size in Text
                fontWeight = FontWeight.Normal
            )
        }

        // --- INTEGRATED LOADER ---
        if (isSearching) {
            // Separator space before the loader
            Spacer(Modifier.width(8.dp))

            // A small 16 dp amber spinner with a 2 dp stroke, drawn inside the button while a
            // search runs.
            CircularProgressIndicator(
                modifier = Modifier
                    .size(16.dp),
                color = Color(0xFFFFB819),
                strokeWidth = 2.dp,
            )
        }
    }
}

/**
 * This is an outlined button with a transparent fill. Its border and text turn amber (0xFFFFC107)
 * when connectedDeviceIp is not empty and are white otherwise. The model parameter comes first, so
 * callers pass the other arguments by name.
 */
@Composable
fun DisconnectButton(model: MajorViewModel = hiltViewModel(), connectedDeviceIp: String, onClick: () -> Unit) {
    val isPortrait = (LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT)

    OutlinedButton(
        onClick = onClick,
        modifier = Modifier,
        shape = RoundedCornerShape(2.dp),
        border = BorderStroke(
            width = 1.dp,

            color = if (connectedDeviceIp !="") Color(0xFFFFC107) else Color.White
        ),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = Color.Transparent,
            contentColor = if (connectedDeviceIp !="") Color(0xFFFFC107) else Color.White
        )
    ) {

        Text(
            "DISCONNECT" ,
            fontSize = if (isPortrait) 12.sp else 14.sp, // Responsive font size in Text
            fontWeight = FontWeight.Normal
        )
    }


}




/**
 * Renders the consoles as one horizontal row. stateHolder is the State object itself, not its
 * value, so each DeviceListItem reads the current state when it composes.
 */
@Composable
fun DeviceList(
    modifier: Modifier,
    devices: List<ConsoleInfo>,
    model: MajorViewModel = hiltViewModel(),
) {
    val stateHolder = model.state.collectAsState()
    val onEvent: (MajorViewEvent) -> Unit = remember(model) { model::onEvent }

    val isPortrait = (LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT)

    Column(
        modifier = modifier.fillMaxWidth(), // column sab call se center me
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {

        // Items are centered when they fit. The side padding is 18 dp in portrait and 0 dp in
        // landscape.
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            // horizontal padding responsive
            contentPadding = PaddingValues(
                start = if (isPortrait) 18.dp else 0.dp,
                end = if (isPortrait) 18.dp else 0.dp
            ),
            horizontalArrangement = Arrangement.Center
        ) {
            // Items are created by index and have no key, so each DeviceListItem gets the whole
            // list plus its position, the event callback and the state holder.
            items(devices.size) { i ->
                DeviceListItem(devices, i, onEvent, stateHolder)
            }
        }
    }
}

/**
 * Lays out three buttons, each fixed at 120 by 35 dp, in a row that wraps its content and is
 * centered in a full-width box. Clicks go to the three callbacks, and the labels come from
 * separate label composables.
 */
@Composable
fun BottomButtonRow(
    onManualClick: () -> Unit,
    onRescanClick: () -> Unit,
    onDemoClick: () -> Unit
) {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        Row(
            modifier = Modifier
                .padding(horizontal = 24.dp) // keep margins
                .wrapContentWidth(), // hug only its contents
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Common size for all 3 buttons
            val commonSize = Modifier
                .width(120.dp)
                .height(35.dp)

            //MANUAL
            Button(
                onClick = onManualClick,
                modifier = commonSize,
                shape = RoundedCornerShape(2.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF555555),
                    contentColor = Color.Black
                ),
                contentPadding = PaddingValues(0.dp)
            ) { ConnectionScreenManualLabel() }

            // The Spacers are children of the row too, so spacedBy(16.dp) also applies around
            // them. Each gap between buttons is 16 + 20 + 16 = 52 dp, and the row's content is 3 ×
            // 120 + 2 × 20 + 4 × 16 = 464 dp wide before its 24 dp side padding.
            Spacer(modifier = Modifier.width(20.dp)) // space between Manual and Rescan

            //RESCAN (filled)
            Button(
                onClick = onRescanClick,
                modifier = commonSize,
                shape = RoundedCornerShape(2.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF555555),
                    contentColor = Color.Black
                )
            ) { ConnectionScreenRescanLabel() }

            // This gap is the same 52 dp, set between RESCAN and DEMO.
            Spacer(modifier = Modifier.width(20.dp)) // space between Rescan and Demo

            //DEMO (outline)
            OutlinedButton(
                border = BorderStroke(width = 1.dp, color = Color.White),
                onClick = onDemoClick,
                modifier = commonSize,
                shape = RoundedCornerShape(2.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = Color.Transparent,
                    contentColor = Color.White
                )
            ) { ConnectionScreenDemoLabel() }
        }
    }
}

/**
 * The preview builds the full screen with a fresh nav controller and gets the model from the
 * hiltViewModel() default.
 */
@Preview(showBackground = true)
@Composable
fun ConnectionPreview(){
    ConnectionScreenV2(navController = rememberNavController())
}
