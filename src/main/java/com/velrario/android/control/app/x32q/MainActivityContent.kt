/*
 * Renders the activity's MainActivityScreen content nested inside MXQTheme, so the whole screen
 * composes within that theme.
 */
package com.velrario.android.control.app.x32q

import androidx.compose.runtime.Composable

import com.velrario.android.control.app.x32q.ui.theme.MXQTheme

class MainActivityContent(private val activity: MainActivity) {

    @Composable
    fun Content() {
        MXQTheme {
            MainActivityScreen(activity).Content()
        }
    }

}
