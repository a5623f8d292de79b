/*
 * Mutable record for one group entry: display fields, a fader value and the ids of its assigned
 * channels.
 */
package com.velrario.android.control.app.x32q.data.network.console.adapters.groups

data class MCAGroups(
    var id: Int,
    var channelName: String,
    var channelIcon: Int,
    var channelNumber: String,
    var channelFader: Float,
    var assignedChannels: MutableSet<Int> = mutableSetOf()
)
