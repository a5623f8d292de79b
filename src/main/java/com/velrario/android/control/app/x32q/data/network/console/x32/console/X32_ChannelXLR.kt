/*
 * Builds one mono input channel for the X32 family. From its 1-based number it derives a display
 * name and a /ch/ address, and it marks the channel as linkable and not stereo. It hands both
 * descriptions and the network bridge to setup, then creates its mix data with send counts taken
 * from the console's bus and FX-send counts.
 */
package com.velrario.android.control.app.x32q.data.network.console.x32.console

import com.velrario.android.control.app.x32q.data.helper.Format
import com.velrario.android.control.app.x32q.data.network.NetworkBridge
import com.velrario.android.control.app.x32q.data.network.console.BaseConsole
import com.velrario.android.control.app.x32q.data.network.console.channel.ChannelInformation
import com.velrario.android.control.app.x32q.data.network.console.channel.ChannelProperties
import com.velrario.android.control.app.x32q.data.network.console.channel.items.MixData
import com.velrario.android.control.app.x32q.data.network.console.channel.items.MixDataInformation
import com.velrario.android.control.app.x32q.data.network.console.channel.items.MixSendDataInformation
import com.velrario.android.control.app.x32q.data.network.console.x32.channel.BaseChannel_X32

class X32_ChannelXLR(
    console: BaseConsole, number: Int, index: Int,
    net: NetworkBridge, isMusicianMode: Boolean
) : BaseChannel_X32() {
    init {
        val formattedNumber = Format.formatNumber2(number)

        // The same formatted number feeds both the name and the address, so the two stay in step.
        val name = "Ch $formattedNumber"
        val address = "/ch/$formattedNumber"
        val channelProperties = ChannelProperties(
            number,
            index,
            true,
            true,
            false,
            address,
            name
        )
        val channelInformation = ChannelInformation(index)
        channelInformation.canLinkChannels = true
        channelInformation.isStereo = false

        setup(channelProperties, channelInformation, net)
        // Mix data is built after setup and receives this channel; both send counts fall back to 0
        // when the console has no information.
        mix = MixData.createX32Mixdata(
            this,
            net,
            MixDataInformation(),
            MixSendDataInformation(
                console.information?.channelCount?.busCount ?: 0,
                console.information?.channelCount?.fxSendCount ?: 0
            )
        )
    }
}
