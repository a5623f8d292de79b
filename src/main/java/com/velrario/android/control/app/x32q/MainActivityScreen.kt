/*
 * Builds the activity's Compose screen by obtaining a Hilt view model, holding three remembered
 * boolean states and registering two result launchers. The permission launcher records the grant
 * and, on API 33 and later, raises the rationale dialog when the request is denied and a rationale
 * should be shown. The Wi-Fi settings launcher rereads the Wi-Fi state when the user returns, and
 * starts the view model's connection only when both Wi-Fi and the permission are on. On first
 * composition the launchers, view model and states are handed to the activity's launchOnCreate.
 * The dialog and the scaffold body are then drawn from those states.
 */
package com.velrario.android.control.app.x32q

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner

import com.velrario.android.control.app.x32q.presentation.main.MajorViewModel

class MainActivityScreen(private val activity: MainActivity) {

    @Composable
    fun Content() {
        val context = LocalContext.current
        val lifecycleOwner = LocalLifecycleOwner.current
        // checkNotNull throws IllegalStateException with this message when no owner is provided,
        // so hiltViewModel never receives null.
        val viewModel: MajorViewModel = hiltViewModel(checkNotNull(LocalViewModelStoreOwner.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        })

        // These states are remembered so they survive recomposition, and setting
        // showPermissionDialog recomposes the screen to show or hide the dialog.
        val showPermissionDialog = remember { mutableStateOf(false) }
        var permissionIsGranted = remember { mutableStateOf(false) }
        var wifiIsOn = remember { mutableStateOf(false) }

        val requestLocalNotificationPermissionLauncher =
            rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted -> // callback
                permissionIsGranted.value = isGranted
                // Below API 33 a denial only updates permissionIsGranted and never raises the
                // dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (!isGranted) {
                        // The user denied the request; ask the system whether a rationale should be shown
                        val showRationale = activity.shouldShowRequestPermissionRationale(activity.notificationPermission)
                        if (showRationale) {
                            // Show the dialog explaining why the permission is needed
                            showPermissionDialog.value = true
                        }
                    }
                }
            }

        // The returned result is ignored; instead the Wi-Fi state is read from WifiManager through
        // the application context after the user comes back.
        val wifiSettingsLauncher = rememberLauncherForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            onResult = {
                val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                wifiIsOn.value = wm.isWifiEnabled
                if (wifiIsOn.value && permissionIsGranted.value) {
                    viewModel.startConnection()
                }
            }
        )

        // Keying on Unit runs this once when the screen enters composition, not again on each
        // recomposition.
        LaunchedEffect(Unit) {
            activity.launchOnCreate(
                context,
                requestLocalNotificationPermissionLauncher,
                viewModel,
                wifiSettingsLauncher,
                permissionIsGranted,
                wifiIsOn
            )
        }


        if (showPermissionDialog.value) {
            AlertDialog(
                onDismissRequest = {
                    // Dismiss the dialog when the user clicks outside the dialog or on the back
                    // button.
                    showPermissionDialog.value = false
                },
                confirmButton = {
                    MainActivityConfirmButton(requestLocalNotificationPermissionLauncher, showPermissionDialog)
                },
                dismissButton = {
                    MainActivityDismissButton(showPermissionDialog)
                },
                title = {
                    MainActivityTitle()
                },
                text = {
                    MainActivityText()
                },
            )
        }

        // The Scaffold is composed whether or not the dialog is showing, so the body stays visible
        // behind the dialog.
        Scaffold(
            containerColor = MaterialTheme.colorScheme.background,
            content = {
                MainActivityBody()
            }
        )
    }
}
