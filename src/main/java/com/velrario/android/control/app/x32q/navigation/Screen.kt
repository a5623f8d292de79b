/*
 * The two navigation destinations, each carrying its NavHost route string.
 */
package com.velrario.android.control.app.x32q.navigation

sealed class Screen(val route: String) {
    object Connection : Screen("connection")
    object Dashboard : Screen("dashboard")
}
