/*
 * Hosts the Compose UI and runs the startup checks. launchOnCreate gets the two result launchers,
 * the view model and two MutableState holders from its caller. It records whether notifications
 * are allowed and whether Wi-Fi is on, then either starts the console connection or sends the user
 * to the Wi-Fi settings. Results reach the UI only through the passed MutableState objects, so the
 * activity keeps no state of its own beyond the permission name.
 */
package com.velrario.android.control.app.x32q

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import androidx.core.content.ContextCompat

import com.velrario.android.control.app.x32q.presentation.main.MajorViewModel
import com.velrario.android.control.app.x32q.ui.theme.MXQTheme
import dagger.hilt.android.AndroidEntryPoint

/**
 * The app's start: asks for the notification permission, makes sure Wi-Fi is on and starts the
 * console search, then shows the connection and dashboard screens.
 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    val notificationPermission = Manifest.permission.POST_NOTIFICATIONS

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MainActivityContent(this).Content() }
    }

    /**
     * Asks for the notification permission where it is a runtime permission; starts the connection
     * when Wi-Fi is on, else opens the Wi-Fi settings, whose result starts it.
     */
    fun launchOnCreate(
        context: Context,
        notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
        viewModel: MajorViewModel,
        wifiSettingsLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
        permissionIsGranted: MutableState<Boolean>,
        wifiIsOn: MutableState<Boolean>
    ) {
        // Below Android 13 (TIRAMISU) POST_NOTIFICATIONS is not a runtime permission, so it counts
        // as granted, and the short-circuit skips checkSelfPermission there.
        permissionIsGranted.value = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(context, notificationPermission) == PackageManager.PERMISSION_GRANTED
        // This method only sends the request and does not change permissionIsGranted afterwards.
        if (!permissionIsGranted.value) {
            notificationPermissionLauncher.launch(notificationPermission)
        }
        // Getting WifiManager from the application context avoids tying it to the activity's
        // lifetime.
        val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiIsOn.value = wm.isWifiEnabled
        // Only one branch runs: startConnection is called here only when Wi-Fi is already on.
        if (wifiIsOn.value) {
            viewModel.startConnection()
        } else {
            wifiSettingsLauncher.launch(Intent(Settings.ACTION_WIFI_SETTINGS))
        }
    }
}

/**
 * Renders "Hello name!" in a Text, which GreetingPreview shows inside MXQTheme.
 */
@Composable
fun Greeting(name: String, modifier: Modifier = Modifier) {
    Text(
        text = "Hello $name!",
        modifier = modifier
    )
}

@Preview(showBackground = true)
@Composable
fun GreetingPreview() {
    MXQTheme {
        Greeting("Android")
    }
}
