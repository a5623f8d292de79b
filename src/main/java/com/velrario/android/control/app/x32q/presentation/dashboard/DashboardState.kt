/*
 * Holds one immutable snapshot of the dashboard screen: loading and error status, a pending
 * navigation target, the console with its channels and MCA groups, assignment and delta maps, and
 * a color list.
 */
package com.velrario.android.control.app.x32q.presentation.dashboard

import com.velrario.android.control.app.x32q.data.network.console.BaseConsole
import com.velrario.android.control.app.x32q.data.network.console.ColorInformation
import com.velrario.android.control.app.x32q.data.network.console.channel.BaseChannel
import com.velrario.android.control.app.x32q.data.network.console.channel.BaseInternalMCA

/**
 * Every property has a default, so DashboardState() is an empty, non-loading state with no error;
 * changes come from copy(). mcaDeltas nests a Float map under each Int key.
 */
data class DashboardState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val navigateTo: String? = null,
    val console: BaseConsole? = null,
    val sendsID: Int = 0,
    val channels: List<BaseChannel> = emptyList(),
    val mcaGroups: List<BaseInternalMCA> = emptyList(),

    val channelAssignments: Map<Int, Int> = emptyMap(),
    val mcaDeltas: Map<Int, Map<Int, Float>> = emptyMap(),

    val colorList: List<ColorInformation> = emptyList(),
)
