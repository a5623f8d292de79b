/*
 * A mutable channel record: number and index, which sources and meter it has, an optional OSC
 * prefix and generic name, and a fixed headamp id set to ConfigData.FIXED_HEADAMP_NONE by default.
 */
package com.velrario.android.control.app.x32q.data.network.console.channel

import com.velrario.android.control.app.x32q.data.network.console.channel.items.ConfigData

data class ChannelProperties(
    var number : Int,
    var index : Int,
    var hasInSource : Boolean = false,
    var hasRetSource : Boolean = false,
    var hasMeter : Boolean = true,
    var oscPrefix: String? = null,
    var genericName: String? = null,
    var fixedHeadampid : Int = ConfigData.FIXED_HEADAMP_NONE
)
