/*
 * Builds an X32 aux input channel named "Aux n" with a /auxin/ OSC prefix and marks it mono and
 * linkable. It then runs the shared X32 setup and attaches mix data whose sends are sized by the
 * console's bus and FX send counts.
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

class X32ChannelStereoAuxIn(console: BaseConsole, number: Int, index: Int, networkBridge: NetworkBridge, isMusicanMode: Boolean): BaseChannel_X32()
{
    init
    {
        val numberName = Format.formatNumber2(number)
        val name = "Aux $number"
        // Unlike the bus and FX return channels, this one sets both the third and fourth
        // properties flags to true.
        val properties = ChannelProperties(number, index, true, true, false,
            "/auxin/$numberName", name, 16)
        val channelInformation = ChannelInformation(index)

        channelInformation.canLinkChannels = true
        channelInformation.isStereo = false

        // Setup runs first so the channel's number, information and OSC prefix are filled in
        // before the mix data is built from it.
        setup(properties, channelInformation, networkBridge)

        // With no console information, both send counts fall back to 0.
        mix = MixData.createX32Mixdata(this, networkBridge, MixDataInformation(),
            MixSendDataInformation(
                console.information?.channelCount?.busCount ?: 0,
                console.information?.channelCount?.fxSendCount ?: 0)
        )
    }
}
