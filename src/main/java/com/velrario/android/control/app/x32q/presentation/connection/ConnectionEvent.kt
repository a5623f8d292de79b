/*
 * Closed set of actions the connection screen can raise. Because it is sealed, a when over
 * ConnectionEvent can be exhaustive, so any new case must be handled wherever events are matched.
 */
package com.velrario.android.control.app.x32q.presentation.connection

import com.velrario.android.control.app.x32q.data.network.console.ConsoleInfo

sealed class ConnectionEvent {
    data object StopService : ConnectionEvent()
    data class InitiateManualConnection(val deviceIp: String) : ConnectionEvent()
    data class ConnectToConsole(val console: ConsoleInfo) : ConnectionEvent()
    data object DemoButtonClick : ConnectionEvent()
    data object DashboardNavigate : ConnectionEvent()
    data object RescanButtonClick : ConnectionEvent()
    data object WifiButtonClick : ConnectionEvent()
    data object ManualButtonClick : ConnectionEvent()
    data object StopSearching : ConnectionEvent()
}
