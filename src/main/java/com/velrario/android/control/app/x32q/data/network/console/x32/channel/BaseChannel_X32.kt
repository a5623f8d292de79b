/*
 * Sets up an X32 channel. It creates peak meters, stores the number, information and OSC prefix,
 * then builds the fader and on adapters from that prefix and registers both with the network
 * bridge. Finally it attaches X32ConfigData.
 */
package com.velrario.android.control.app.x32q.data.network.console.x32.channel

import com.velrario.android.control.app.x32q.data.network.NetworkBridge
import com.velrario.android.control.app.x32q.data.network.console.adapters.DataAdapter
import com.velrario.android.control.app.x32q.data.network.console.adapters.DataAdapterMeterPeak
import com.velrario.android.control.app.x32q.data.network.console.channel.BaseChannel
import com.velrario.android.control.app.x32q.data.network.console.channel.ChannelInformation
import com.velrario.android.control.app.x32q.data.network.console.channel.ChannelProperties
import com.velrario.android.control.app.x32q.data.network.console.x32.X32ConfigData

open class BaseChannel_X32: BaseChannel() {
    override fun setup(
        properties: ChannelProperties,
        information: ChannelInformation,
        networkBridge: NetworkBridge
    ) {
        meterInputL = DataAdapterMeterPeak()
        // Only stereo channels get a right meter, and mono ones leave meterInputR as it was.
        if(information.isStereo) {
            meterInputR = DataAdapterMeterPeak()
        }

        this.number = properties.number
        this.information = information
        // Must be set before the adapters below, whose paths are this prefix followed by the
        // information's postfix.
        this.baseOSCPath = properties.oscPrefix

        fader = DataAdapter("$baseOSCPath${information.faderPostfix}", defaultValue = 0.0f)
        on = DataAdapter("$baseOSCPath${information.onPostfix}", defaultValue = true)

        networkBridge.addDataAdapter(fader!!)
        networkBridge.addDataAdapter(on!!)

        // Created last, after the channel's number, information and adapters are filled in.
        this.config = X32ConfigData(this, networkBridge, properties)
    }
}
