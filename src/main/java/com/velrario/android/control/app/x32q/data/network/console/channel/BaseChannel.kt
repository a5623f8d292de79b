/*
 * Shared state for a console channel, with adapters and data objects that stay null until setup
 * runs. setup creates a left meter, and a right meter only for stereo channels. It then builds the
 * fader and on adapters from the OSC prefix plus the information postfixes and registers both with
 * the network bridge. ConfigData is created last. Subclasses may override setup or replace these
 * fields themselves.
 */
package com.velrario.android.control.app.x32q.data.network.console.channel

import com.velrario.android.control.app.x32q.data.network.NetworkBridge
import com.velrario.android.control.app.x32q.data.network.console.adapters.DataAdapter
import com.velrario.android.control.app.x32q.data.network.console.adapters.DataAdapterMeterPeak
import com.velrario.android.control.app.x32q.data.network.console.channel.items.ConfigData
import com.velrario.android.control.app.x32q.data.network.console.channel.items.MixData

abstract class BaseChannel {
    var baseOSCPath: String? = null

    var number: Int = 0

    var information: ChannelInformation? = null

    var on: DataAdapter<Boolean>? = null
    var fader: DataAdapter<Float>? = null

    var meterInputL: DataAdapterMeterPeak? = null

    var meterInputR: DataAdapterMeterPeak? = null

    var config: ConfigData? = null

    var mix: MixData? = null

    open fun setup(properties: ChannelProperties, information: ChannelInformation, networkBridge: NetworkBridge) {

        // Mono channels keep meterInputR null, so readers must null-check it.
        this.meterInputL = DataAdapterMeterPeak()
        if (information.isStereo)
            this.meterInputR = DataAdapterMeterPeak()

        this.number = properties.number
        this.information = information

        // This is set before the paths below, because they interpolate it.
        baseOSCPath = properties.oscPrefix

        // For example, prefix "/a" and faderPostfix "/f" give the path "/a/f".
        fader = DataAdapter("${this.baseOSCPath}${information.faderPostfix}", 0.75f)
        on = DataAdapter("${this.baseOSCPath}${information.onPostfix}", true)

        // The non-null assertions hold because both adapters were assigned just above.
        networkBridge.addDataAdapter(fader!!)
        networkBridge.addDataAdapter(on!!)

        // This runs last, so ConfigData receives a channel whose number, information and adapters
        // are already set.
        config = ConfigData(this, networkBridge, properties)
    }
}
