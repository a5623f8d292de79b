package com.velrario.android.control.app.x32q.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost

@Composable
fun AppNavigation(navController: NavHostController) {
    // Opens on the connection route; any screen change needs a destination registered inside this
    // block.
    NavHost(
        navController = navController,
        startDestination = Screen.Connection.route
    ) {
        // No destinations are registered yet
    }
}
