/*
 * Immutable main-screen snapshot: loading flag, optional error and navigation target, and
 * discovered consoles.
 */
package com.velrario.android.control.app.x32q

import com.velrario.android.control.app.x32q.data.network.console.ConsoleInfo

data class MainViewState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val navigateTo: String? = null,
    val discoveredConsoles: List<ConsoleInfo> = emptyList()
)
