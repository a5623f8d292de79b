/*
 * Immutable snapshot of the connection screen. Every field has a default, so ConnectionState()
 * gives an idle, empty starting state, and updates are made with copy.
 */
package com.velrario.android.control.app.x32q.presentation.connection

import com.velrario.android.control.app.x32q.data.network.console.ConsoleInfo

data class ConnectionState(
    val isLoading: Boolean = false,
    val noConsoleFound:Boolean = false,
    val isSearching: Boolean = false,
    val connectedDeviceIp: String="",
    val connectedDeviceName: String="",
    val syncState: SyncState = SyncState.Idle,
    val error: String? = null,
    val navigateTo:String?=null,
    val discoveredConsoles:List<ConsoleInfo> = emptyList()

)
