/*
 * Turns a tapped console into one view event. A loopback console named Demo sends DemoButtonClick.
 * Any other console sends ConnectToConsole, which carries the connected device IP read from the
 * shared MajorViewState.
 */
package com.velrario.android.control.app.x32q.presentation.connection

import android.util.Log

import androidx.compose.runtime.State

import com.velrario.android.control.app.x32q.data.network.console.ConsoleInfo
import com.velrario.android.control.app.x32q.presentation.main.MajorViewEvent
import com.velrario.android.control.app.x32q.presentation.main.MajorViewState

internal class ConsoleClickHandler(
    private val event: (MajorViewEvent) -> Unit,
    private val state: State<MajorViewState>
) : (ConsoleInfo) -> Unit {
    override fun invoke(console: ConsoleInfo) {
        // A loopback console named "Demo" starts demo mode instead of a real connection
        if (console.remoteIpAddress?.hostAddress?.contains("127.0.0.1") == true && console.name == "Demo") {
            event.invoke(MajorViewEvent.DemoButtonClick)
            Log.d("DEMO MODE", "Launching Demo Mode >> ${console.remoteIpAddress?.hostAddress}")
        } else {
            Log.d("Connecting", "Connecting to console >> ${console.remoteIpAddress?.hostAddress}")
            // state.value is read at click time, so a remembered handler still sends the latest
            // IP.
            event.invoke(MajorViewEvent.ConnectToConsole(console, state.value.connectedDeviceIp))
        }
    }
}
