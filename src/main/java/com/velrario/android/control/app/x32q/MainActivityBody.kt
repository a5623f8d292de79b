/*
 * The Compose content of the main activity, plus the parts of its notification permission dialog.
 * MainActivityBody follows the view model's navigateTo state and moves the NavController. The
 * confirm button closes the dialog and requests POST_NOTIFICATIONS through the launcher; the
 * dismiss button only closes it.
 */
package com.velrario.android.control.app.x32q

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.rememberNavController
import com.velrario.android.control.app.x32q.navigation.AppNavigation
import com.velrario.android.control.app.x32q.presentation.main.MajorViewModel

/**
 * The app's navigation; the view model's navigateTo moves the NavController.
 */
@Composable
fun MainActivityBody(viewModel: MajorViewModel = hiltViewModel()) {
    val navController = rememberNavController()
    val state by viewModel.state.collectAsState()
    // Keyed on navigateTo, the effect runs again only when the target changes; a null target does
    // nothing.
    LaunchedEffect(state.navigateTo) {
        state.navigateTo?.let {
            navController.navigate(it) {
                // The new screen replaces the old one, so Back does not return to it.
                popUpTo(navController.graph.id) { inclusive = true }
            }
        }
    }
    // AppNavigation builds the graph on the same controller that the effect navigates.
    AppNavigation(navController)
}

@Composable
fun MainActivityConfirmButton(
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    showPermissionDialog: MutableState<Boolean>
) {
    // The dialog flag is cleared first; the answer to the request goes to the launcher's callback.
    TextButton(onClick = {
        showPermissionDialog.value = false
        launcher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
    }) { Text("ALLOW") }
}

@Composable
fun MainActivityDismissButton(showPermissionDialog: MutableState<Boolean>) {
    TextButton(onClick = { showPermissionDialog.value = false }) { Text("NOT NOW") }
}

@Composable
fun MainActivityTitle() {
    Text("Notifications")
}

@Composable
fun MainActivityText() {
    Text("The app uses notifications to tell you when the connection to the console is lost.")
}
