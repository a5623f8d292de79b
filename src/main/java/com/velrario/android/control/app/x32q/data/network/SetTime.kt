package com.velrario.android.control.app.x32q.data.network

import com.velrario.android.control.app.x32q.data.network.osc.OSCParser_V2

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Sends the current device time to the console as an OSC setclock action.
 */
object SetTime {
    /**
     * The format is year through seconds with no separators, for example 20240101123000. The
     * locale is fixed so the digits do not follow device settings.
     */
    private val format = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
    fun now(networkIO: BaseNetworkIO) {
        val timestamp = format.format(Date())
        // The time is sent as a single string argument to the setclock action.
        networkIO.send(OSCParser_V2.buildOSC("/-action/setclock", timestamp))
    }
}
