/*
 * Holds one channel's ID, its link, stereo and pan flags, and the path postfixes used for its
 * fader and on addresses.
 */
package com.velrario.android.control.app.x32q.data.network.console.channel

data class ChannelInformation (
    val channelID: Int,
    var canLinkChannels: Boolean = false,
    var isStereo: Boolean = false,
    var hasPan: Boolean = true,
    // e.g.: /ch/1/mix/fader, /bus/1/mix/fader
    var faderPostfix: String = "/mix/fader",
    var onPostfix: String = "/mix/on",
)
