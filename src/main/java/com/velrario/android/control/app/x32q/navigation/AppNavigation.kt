/*
 * Hosts navigation between the connection and dashboard screens, starting on connection, and
 * passes the controller to both screens so they can switch routes.
 */
package com.velrario.android.control.app.x32q.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.velrario.android.control.app.x32q.presentation.connection.ConnectionScreenV2
import com.velrario.android.control.app.x32q.presentation.dashboard.DashboardScreenV2

@Composable
fun AppNavigation(navController: NavHostController) {
    // Both screens share the activity's MajorViewModel: their view models resolve against it, not
    // against the destination.
    val owner = checkNotNull(LocalViewModelStoreOwner.current)
    NavHost(
        navController = navController,
        startDestination = Screen.Connection.route
    ) {
        composable(Screen.Connection.route) {
            // NavHost otherwise makes each destination's back stack entry the owner, which would
            // scope view models to one screen and clear them when it is popped.
            CompositionLocalProvider(LocalViewModelStoreOwner provides owner) { ConnectionScreenV2(navController) }
        }
        composable(Screen.Dashboard.route) {
            CompositionLocalProvider(LocalViewModelStoreOwner provides owner) { DashboardScreenV2(navController) }
        }
    }
}
