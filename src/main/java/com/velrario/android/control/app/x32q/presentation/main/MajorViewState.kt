/*
 * Holds one immutable snapshot of the main screen's state, with a default for every field, so a
 * bare MajorViewState() means no console, nothing loaded and nothing selected. All fields are val,
 * so a changed state is built with copy rather than mutated.
 */
package com.velrario.android.control.app.x32q.presentation.main

import com.velrario.android.control.app.x32q.data.network.console.BaseConsole
import com.velrario.android.control.app.x32q.data.network.console.ColorInformation
import com.velrario.android.control.app.x32q.data.network.console.ConsoleInfo
import com.velrario.android.control.app.x32q.data.network.console.channel.BaseChannel
import com.velrario.android.control.app.x32q.data.network.console.channel.BaseInternalMCA

/**
 * getAllConsoles builds a fresh list on each call, with the demo console first. With demoConsole
 * set and two discovered consoles, it returns three entries, demo at index 0. With demoConsole
 * null, listOfNotNull drops it and only the discovered consoles remain.
 */
data class MajorViewState(
    val console: BaseConsole? = null,

    val sendsID: Int = 0,

    // --- Search/loading ---
    val isSearching: Boolean = false,
    val isLoading: Boolean = false,
    val noConsoleFound: Boolean = false,
    val error: String? = null,

    // --- Navigation ---
    val navigateTo: String? = null,

    val syncState: SyncState = SyncState.Idle,

    val connectedDeviceIp: String = "",
    val connectedDeviceName: String = "",

    // --- Demo mode ---
    val demoConsole: ConsoleInfo? = null,

    // --- Discovery ---
    val discoveredConsoles: List<ConsoleInfo> = emptyList(),

    // --- MCA filter ---
    val selectedFilterMcaGroup: McaFilter? = null,
    val filteredMCAChannel: BaseInternalMCA? = null,

    // --- Data ---
    val channels: List<BaseChannel> = emptyList(),
    val mcaGroups: List<BaseInternalMCA?> = emptyList(),
    val channelAssignments: Map<Int, Int> = emptyMap(),
    val mcaDeltas: Map<Int, Map<Int, Float>> = emptyMap(),
    val colorList: List<ColorInformation> = emptyList()

) {
    /** All consoles: demo first, then discovered. */
    fun getAllConsoles(): List<ConsoleInfo> =
        listOfNotNull(demoConsole) + discoveredConsoles
}
