/*
 * Builds a mono, linkable bus channel whose name and OSC address come from its number, then
 * attaches an X-Air mix with no send information.
 */
package com.velrario.android.control.app.x32q.data.network.console.x18.channel

import com.velrario.android.control.app.x32q.data.network.NetworkBridge
import com.velrario.android.control.app.x32q.data.network.console.BaseConsole
import com.velrario.android.control.app.x32q.data.network.console.channel.ChannelInformation
import com.velrario.android.control.app.x32q.data.network.console.channel.ChannelProperties
import com.velrario.android.control.app.x32q.data.network.console.channel.items.MixData
import com.velrario.android.control.app.x32q.data.network.console.channel.items.MixDataInformation

class ChannelBus(
        console: BaseConsole,
        number: Int,
        index: Int,
        net: NetworkBridge,
        isMusicianMode: Boolean
) : BaseChannel_X18() {

    init {
        val name = "Bus $number"
        // The number is used unpadded, so bus 3 gets "/bus/3".
        val address = "/bus/$number"

        val properties = ChannelProperties(number, index, false, false, false, address, name)
        val information = ChannelInformation(index)
        information.canLinkChannels = true
        information.isStereo = false

        setup(properties, information, net)
        // Unlike the input and return channels, this passes null where they pass a
        // MixSendDataInformation.
        mix = MixData.createXAirMixdata(this, net, MixDataInformation(), null)
    }
}
