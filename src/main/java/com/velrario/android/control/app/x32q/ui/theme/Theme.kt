/*
 * Wraps content in a Material 3 dark scheme whose primary, background and surface colours come
 * from the app's colour resources, and composables inside read them through MaterialTheme. The
 * other colour roles keep darkColorScheme's defaults.
 */
package com.velrario.android.control.app.x32q.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.velrario.android.control.app.x32q.R

/**
 * The app's dark theme, from the colours in res/values/colors.xml.
 */
@Composable
fun MXQTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = colorResource(R.color.ThemeYellow),
            background = colorResource(R.color.PrimaryGray),
            surface = colorResource(R.color.SecondaryGray),
        ),
        content = content
    )
}
