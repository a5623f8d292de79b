/*
 * Builds a stereo, unlinkable effects-return channel, named and addressed under /rtn by its
 * number, then attaches an X-Air mix whose send information is sized from the console's bus and
 * effects-return counts.
 */
package com.velrario.android.control.app.x32q.data.network.console.x18.channel

import com.velrario.android.control.app.x32q.data.network.NetworkBridge
import com.velrario.android.control.app.x32q.data.network.console.BaseConsole
import com.velrario.android.control.app.x32q.data.network.console.channel.ChannelInformation
import com.velrario.android.control.app.x32q.data.network.console.channel.ChannelProperties
import com.velrario.android.control.app.x32q.data.network.console.channel.items.MixData
import com.velrario.android.control.app.x32q.data.network.console.channel.items.MixDataInformation
import com.velrario.android.control.app.x32q.data.network.console.channel.items.MixSendDataInformation

class ChannelFxReturn(
    console: BaseConsole,
    number: Int,
    index: Int,
    net: NetworkBridge,
    isMusicianMode: Boolean
) : BaseChannel_X18() {

    init {
        val name = "FX $number"
        val address = "/rtn/$number"

        // The fourth flag mirrors the console's hasUSBMidi and falls back to false when the
        // console information is absent.
        val properties = ChannelProperties(
            number,
            index,
            false,
            console.information?.hasUSBMidi ?: false,
            false,
            address,
            name
        )
        val information = ChannelInformation(index)
        information.canLinkChannels = false
        information.isStereo = true

        setup(properties, information, net)

        // Missing console information yields counts of zero rather than a failure.
        mix = MixData.createXAirMixdata(
            this,
            net,
            MixDataInformation(),
            MixSendDataInformation(
                console.information?.channelCount?.busCount ?: 0,
                console.information?.channelCount?.fxReturnCount ?: 0
            )
        )
    }
}
