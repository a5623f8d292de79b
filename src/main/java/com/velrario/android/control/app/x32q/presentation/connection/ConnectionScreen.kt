/*
 * Renders the console discovery and connection screen and turns the ConnectionViewModel's state
 * into visible UI and navigation. ConnectionScreen starts the connection once, sends a
 * stop-searching event after seven seconds, and reacts to state changes by navigating or by firing
 * the dashboard event when sync finishes. The layout shows a logo, then either a spinning loader
 * or the discovered console list, then a button row, a sync progress dialog and a no-console
 * popup. LogoWithImageRow and DeviceList each get a ConnectionViewModel through hiltViewModel()
 * and collect its state themselves instead of receiving it from the caller. User actions reach the
 * ViewModel only as ConnectionEvent values through onEvent, apart from saveIp and the direct start
 * and reset calls.
 */
package com.velrario.android.control.app.x32q.presentation.connection

import android.content.res.Configuration
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import com.velrario.android.control.app.x32q.R
import com.velrario.android.control.app.x32q.Utils
import com.velrario.android.control.app.x32q.data.network.console.ConsoleInfo
import com.velrario.android.control.app.x32q.navigation.Screen
import kotlinx.coroutines.delay

/**
 * Hosts the screen, starts discovery, and holds the side effects that react to navigateTo and
 * syncState changes.
 */
@Composable
fun ConnectionScreen(
    navController: NavController,
    viewModel: ConnectionViewModel = hiltViewModel()
) {
    // Used only to resolve the PrimaryGray colour resource for the background.
    val context = LocalContext.current
    // The screen recomposes on every emission of the ViewModel state flow, and each handler below
    // reads that latest snapshot.
    val state by viewModel.state.collectAsState()
    // remember(viewModel) keeps one function reference for the ViewModel's lifetime, so the
    // lambdas built from it stay the same across recompositions.
    val onEvent = remember(viewModel) { viewModel::onEvent }

    // Keyed on Unit, this runs once when the screen enters composition; if the screen leaves
    // within the 7000 ms, the coroutine is cancelled and StopSearching is never sent.
    LaunchedEffect(Unit) {
        viewModel.startConnection()
        delay(7000)
        onEvent(ConnectionEvent.StopSearching)
    }

    //region Navigation Handler
    val navigateTo = state.navigateTo
    // Re-runs only when navigateTo changes, so null does nothing and the same non-null route set
    // twice in a row navigates only once; popUpTo with inclusive removes the Connection entry, so
    // going back skips this screen.
    LaunchedEffect(navigateTo) {
        state.navigateTo?.let {
            navController.navigate(it) {
                popUpTo(Screen.Connection.route) { inclusive = true }
            }
        }
    }
    //endregion

    //region Sync Completed Handler
    val syncState  = state.syncState
    // Keyed on syncState, the DashboardNavigate event is sent before resetSyncState; the reset
    // changes the key and re-runs this effect, but the new state is no longer Completed, so
    // nothing fires a second time.
    LaunchedEffect (syncState){
        if (state.syncState is SyncState.Completed) {
            onEvent(ConnectionEvent.DashboardNavigate)
            viewModel.resetSyncState() // Reset after navigation
        }
    }
    //endregion

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(ContextCompat.getColor(context, R.color.PrimaryGray))),
        contentAlignment = Alignment.Center
    ) {
        // isLoading is passed in, but the component also collects the same kind of state itself
        // for the device list and the button states.
        LogoWithImageRow(
            R.drawable.logo, state.isLoading,
        )
    }

    // Prepare sync progress dialog params once
    val progress = when (state.syncState) {
        is SyncState.InProgress -> (state.syncState as SyncState.InProgress).progress
        else -> 0
    }
    // The dialog stays visible for every non-Idle state, including Error and Completed, until the
    // ViewModel returns syncState to Idle.
    val showDialog = state.syncState !is SyncState.Idle
    val syncCompleted = state.syncState is SyncState.Completed
    // Extract error message if state is Error
    val errorMsg = when (val s = state.syncState) {
        is SyncState.Error -> s.message
        else -> null
    }

    // The dismiss callback does nothing, so only syncState decides whether the dialog shows. For
    // example, InProgress(40) gives progress 40, a visible dialog and no error text.
    SyncProgressDialog(
        progress = progress,
        showDialog = showDialog,
        onDismiss = { /* leave blank during sync */ },
        errorMessage = errorMsg,
        syncCompleted = syncCompleted
    )
    // Shown while noConsoleFound is true; its buttons send the same Manual and Rescan events as
    // the bottom row, and an empty onDismiss leaves the flag for the ViewModel to clear.
    if (state.noConsoleFound) {
        NoConsoleFoundPopup( onManualButtonClick = {
            onEvent(ConnectionEvent.ManualButtonClick)
        }, onRescanButtonClick = {
            onEvent(ConnectionEvent.RescanButtonClick)
        }, onDismiss = {

        })
    }
}

/**
 * Builds the full-screen content: the logo on top, the loader or device list in the middle, the
 * buttons and version label at the bottom, and an optional manual-connection overlay.
 */
@Composable
fun LogoWithImageRow(
    logo: Int,
    loading: Boolean,
    model: ConnectionViewModel = hiltViewModel()
) {

    val state by model.state.collectAsState()
    val onEvent = remember(model) { model::onEvent }
    // Read on each composition, so rotating the device switches the button spacing and font sizes.
    val isPortrait=LocalConfiguration.current.orientation== Configuration.ORIENTATION_PORTRAIT
    // Local overlay flag kept with remember, not rememberSaveable, so an activity recreation
    // starts with the overlay closed.
    var showPopup by remember { mutableStateOf(false) }





    // The transition is created whether or not loading is true, so the angle keeps advancing even
    // while the loader is hidden.
    val infiniteTransition = rememberInfiniteTransition(label = "rotation")
    // One full 0 to 360 degree turn every 2400 ms with linear easing, which is a steady 150
    // degrees per second, then it jumps back to 0 and repeats.
    val rotation = infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 2400, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "loader_rotation"
    )

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Logo pinned to top-center
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // Fixed 130 by 70 dp box; ContentScale.Fit keeps the logo's aspect ratio inside that
            // box.
            Image(
                painter = painterResource(id = logo),
                contentDescription = null,
                modifier = Modifier
                    .width(130.dp)
                    .height(70.dp),
                contentScale = ContentScale.Fit
            )
            // The supported-devices image appears only when Utils.isTablet() returns true.
            if (Utils.isTablet()) {
                Image(
                    painter = painterResource(id = R.drawable.ic_supported_devices),
                    contentDescription = null,
                    modifier = Modifier.wrapContentSize()
                )
            }
        }

        // Rotating centered loader while `loading` is true.
        if (loading) {
            // Rotation is applied to this container, so the image spins around the centre of a
            // full-width area 70% of the parent's height.
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth()
                    .fillMaxHeight(0.7f)
                    .rotate(rotation.value),
                contentAlignment = Alignment.Center
            ) {
                // fillMaxSize(0.6f) takes 60% of both sides of the rotating box, so the image
                // height is at most 0.7 × 0.6 = 42% of the parent height.
                Image(
                    painter = painterResource(id = R.drawable.scanneractive),
                    contentDescription = "Full Screen Loader",
                    modifier = Modifier.fillMaxSize(0.6f),
                    contentScale = ContentScale.Fit
                )
            }

            // Because the parent is a Box, this spacer sits at the top-start corner instead of
            // adding a gap below the loader.
            Spacer(modifier = Modifier.height(16.dp))
        } else {
            // After scanning, show discovered devices in a horizontal LazyRow.
            DeviceList(
                modifier = Modifier.align(Alignment.Center),
                devices = state.discoveredConsoles
            )
        }

        // Bottom area: stack Manual / Rescan / Disconnect and version text
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {



            // Portrait: buttons spaced 8dp around center; landscape: spread evenly
            val arrangement =
                if (isPortrait) Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally)
                else Arrangement.SpaceEvenly


                // All three buttons colour themselves from connectedDeviceIp, where an empty
                // string means no connected console.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 10.dp, end = 10.dp),
                    horizontalArrangement = arrangement,
                    verticalAlignment = Alignment.Top
                ) {

                    // Opens the manual-connection overlay and sends the ManualButtonClick event in
                    // the same click.
                    ManualButton(connectedDeviceIp = state.connectedDeviceIp, onClick = { showPopup = true
                        onEvent(ConnectionEvent.ManualButtonClick)  })
                    // isSearching only changes the button's width in portrait; the click always
                    // sends RescanButtonClick.
                    ReScanButton(
                        connectedDeviceIp = state.connectedDeviceIp,
                        isSearching = state.isSearching,
                        onClick = {
                            onEvent(ConnectionEvent.RescanButtonClick)
                        }
                    )
                    // Disconnect sends StopService to the ViewModel, whatever the current
                    // connection state is.
                    DisconnectButton(state.connectedDeviceIp, onClick = {  onEvent(ConnectionEvent.StopService) })
                }


            // version text at the very bottom
            Text(
                text = "V2.1",
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(bottom = 5.dp),
                fontSize = 10.sp,
                textAlign = TextAlign.Center
            )
        }

        // Show popup if needed
        if (showPopup) {
            // Dims the screen at 60% black and closes the overlay on any tap outside the popup,
            // with no ripple; imePadding keeps the content above the soft keyboard.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .imePadding()
                    .background(Color.Black.copy(alpha = 0.6f))
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null // disables ripple
                    ) {
                        showPopup = false
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // On submit, the IP is saved first, then the overlay closes, then the manual
                // connection to that same address is requested.
                ConnectionPopupView(
                    "Jamie Rowe",
                    onDismiss = {
                        showPopup = false
                    },
                    onPopClick = { ipDevice->
                        model.saveIp(ipDevice)
                        showPopup = false
                        onEvent(ConnectionEvent.InitiateManualConnection(ipDevice))
                    }
                    , model = model
                )
            }
        }

    }
}

/**
 * Filled button whose background is grey (0xFF555555) once a device IP is set and white while the
 * IP is empty.
 */
@Composable
fun ManualButton(connectedDeviceIp:String, onClick: () -> Unit,){
    // Portrait uses 12 sp text and landscape uses 14 sp, and the Rescan and Disconnect buttons
    // follow the same rule.
    val isPortrait =
        LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT

    Button(
        onClick = onClick,
        shape = RoundedCornerShape(2.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = if (connectedDeviceIp.isNotEmpty()) Color(0xFF555555) else Color.White,
            contentColor = Color.Black
        ),
    ) {
        Text(
            text = "MANUAL",
            fontSize = if(isPortrait) 12.sp else 14.sp,
            fontWeight = FontWeight.Normal
        )
    }
}

@Composable
fun ReScanButton(connectedDeviceIp:String,isSearching:Boolean,onClick: () -> Unit){
    val isPortrait =
        LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
    // The width is fixed at 100 dp only while searching in portrait; otherwise the button sizes to
    // its label.
    Button( onClick = onClick,modifier = run {
        // The cast gives m the Modifier interface type; without it the var would be typed as
        // Modifier's companion object, and the result of width() could not be assigned back to it.
        var m = Modifier as Modifier
        if (isSearching && isPortrait) {
            m = m.width(100.dp)
        }
        m
    }, shape = RoundedCornerShape(2.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = if (connectedDeviceIp.isNotEmpty()) Color(0xFF555555)  else Color.White,
            contentColor = Color.Black
        ),
        ){
        Text(
            text = "RESCAN",
            fontSize = if(isPortrait) 12.sp else 14.sp,
            fontWeight = FontWeight.Normal
        )
    }
}

/**
 * Outlined button with a transparent fill; its text and border turn amber (0xFFFFC107) when
 * connectedDeviceIp is non-empty and stay white otherwise.
 */
@Composable
fun DisconnectButton(connectedDeviceIp:String,onClick: () -> Unit){
    val isPortrait =
        LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
    OutlinedButton(
        onClick = onClick,
        shape = RoundedCornerShape(2.dp),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = Color.Transparent,
            contentColor =  if (connectedDeviceIp.isNotEmpty()) Color(0xFFFFC107)  else  Color.White
        ),
        border = BorderStroke(1.dp, if (connectedDeviceIp.isNotEmpty()) Color(0xFFFFC107)  else  Color.White)
    ) {
        Text(
            text = "DISCONNECT",
            fontSize = if(isPortrait) 12.sp else 14.sp,
            fontWeight = FontWeight.Normal
        )
    }
}

/**
 * Lays out the devices list it is given horizontally and hands each item the ViewModel's onEvent
 * so an item can raise events directly.
 */
@Composable
fun DeviceList(
    modifier: Modifier = Modifier,
    devices: List<ConsoleInfo>,
    model: ConnectionViewModel = hiltViewModel()
) {
    val state by model.state.collectAsState()
    val onEvent = remember(model) { model::onEvent }
    // Centered horizontal LazyRow; side padding only in portrait.
    val isPortrait = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
    // 18 dp of inner padding at both ends in portrait and none in landscape.
    val hPadding = if (isPortrait) 18.dp else 0.dp

    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // Arrangement.Center centres the items when they fit the width; once they overflow, the
        // row scrolls.
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            contentPadding = PaddingValues(start = hPadding, end = hPadding),
            horizontalArrangement = Arrangement.Center
        ) {
            // No item key is given, so items are identified by their position in the list.
            items(devices) { device ->
                DeviceListItem(device, onEvent)
            }
        }
    }
}

/**
 * A fixed-size variant of the button row in which the caller supplies all three click handlers;
 * the third, outlined button, labelled DISCONNECT, calls onDemoClick.
 */
@Composable
fun BottomButtonRow(
    onManualClick: () -> Unit,
    onRescanClick: () -> Unit,
    onDemoClick: () -> Unit
) {
    val shape = RoundedCornerShape(2.dp)


    Box(
        modifier = Modifier
            .fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        // spacedBy also puts 16 dp around each Spacer, so adjacent buttons end up 16 + 20 + 16 =
        // 52 dp apart, and the row is 3 × 120 + 2 × 52 + 48 = 512 dp wide including padding.
        Row(
            modifier = Modifier
                .padding(horizontal = 24.dp)
                .wrapContentWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Primary buttons: consistent minimum width and content alignment
            val primaryButtonModifier = Modifier
                .width(120.dp)
                .height(35.dp)

            // Only this button sets contentPadding to zero; the other two keep the default button
            // padding inside the same 120 by 35 dp size.
            Button(
                onClick = onManualClick,
                modifier = primaryButtonModifier,

                shape = shape,
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF555555),
                    contentColor = Color.Black
                ),
                contentPadding = PaddingValues(0.dp) // ensure internal padding is controlled
            ) {
                Text(text = "MANUAL", fontSize = 14.sp, fontWeight = FontWeight.Normal)
            }

            Spacer(modifier = Modifier.width(20.dp))

            Button(
                onClick = onRescanClick,
                modifier = primaryButtonModifier,

                shape = RoundedCornerShape(2.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF555555),
                    contentColor = Color.Black
                )
            ) {
                Text(text = "RESCAN", fontSize = 14.sp, fontWeight = FontWeight.Normal)
            }

            Spacer(modifier = Modifier.width(20.dp))

            OutlinedButton(
                onClick = onDemoClick,
                modifier = primaryButtonModifier,

                shape = RoundedCornerShape(2.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = Color.Transparent,
                    contentColor = Color.White
                ),
                border = BorderStroke(1.dp, Color.White)
            ) {
                Text(
                    text = "DISCONNECT",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal
                )
            }
        }
    }
}


// --- Preview ---
@Composable
fun ConnectionPreview() {
    // Builds the whole screen with a fresh NavController, and the ViewModel comes from the
    // hiltViewModel() default.
    ConnectionScreen(navController = rememberNavController())
}
