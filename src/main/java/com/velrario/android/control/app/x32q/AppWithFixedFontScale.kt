package com.velrario.android.control.app.x32q

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

/**
 * Use this where you want to ensure emSizes do not change with user-set font scaling.
 * The right place for this is probably in each Composable where you are requesting a font size,
 * or if you really want you can just wrap your whole application with this.
 */
@Composable
fun AppWithFixedFontScale(content: @Composable () -> Unit) {
    // Only the scale factor is carried over, so dp sizes match the real screen while sp sizes
    // ignore the user's font setting.
    val currentDensity = LocalDensity.current
    CompositionLocalProvider(
        LocalDensity provides Density(
            density = currentDensity.density,
            fontScale = 1f,
        )
    ) {
        // Everything composed inside sees the replaced density, including nested providers that
        // read LocalDensity.
        content()
    }
}
