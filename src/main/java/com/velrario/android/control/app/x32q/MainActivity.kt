package com.velrario.android.control.app.x32q

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import com.velrario.android.control.app.x32q.ui.theme.MXQTheme

@Composable
fun Greeting(name: String, modifier: Modifier = Modifier) {
    // Caller-supplied modifier is passed through unchanged so layout stays under the caller's
    // control.
    Text(
        text = "Hello $name!",
        modifier = modifier
    )
}

@Preview(showBackground = true)
@Composable
fun GreetingPreview() {
    // Wrapped in the app theme so the preview renders with the same colours and typography as the
    // running app.
    MXQTheme {
        Greeting("Android")
    }
}
