/*
 * Builds a mono, linkable X32 bus channel. It derives a display name and a /bus/ OSC prefix from
 * the bus number, runs the shared X32 setup, and then attaches mix data whose sends are sized by
 * the console's matrix count.
 */
package com.velrario.android.control.app.x32q.data.network.console.x32.channel

import com.velrario.android.control.app.x32q.data.helper.Format
import com.velrario.android.control.app.x32q.data.network.NetworkBridge
import com.velrario.android.control.app.x32q.data.network.console.BaseConsole
import com.velrario.android.control.app.x32q.data.network.console.channel.ChannelInformation
import com.velrario.android.control.app.x32q.data.network.console.channel.ChannelProperties
import com.velrario.android.control.app.x32q.data.network.console.channel.items.MixData
import com.velrario.android.control.app.x32q.data.network.console.channel.items.MixDataInformation
import com.velrario.android.control.app.x32q.data.network.console.channel.items.MixSendDataInformation

class X32ChannelBus(console: BaseConsole, number: Int, index: Int, net: NetworkBridge, isMusicianMode: Boolean): BaseChannel_X32()
{
    init
    {
        val numberName = Format.formatNumber2(number)
        // Numbers above 12 are named as FX buses counting again from 1, so 13 becomes "FX 1" and
        // 16 becomes "FX 4", while 1 to 12 stay "Bus 1" to "Bus 12".
        val name = if(number > 12) "FX ${number % 12}" else "Bus $number"
        val properties = ChannelProperties(number, index, false, false, false, "/bus/$numberName", name)
        val channelInformation = ChannelInformation(index)

        channelInformation.canLinkChannels = true
        channelInformation.isStereo = false

        setup(properties, channelInformation, net)

        // The send count falls back to 0 when the console information or its channel counts are
        // missing.
        mix = MixData.createX32Mixdata(this, net, MixDataInformation(),
                MixSendDataInformation(console.information?.channelCount?.matrixCount ?: 0, 0))
    }
}
