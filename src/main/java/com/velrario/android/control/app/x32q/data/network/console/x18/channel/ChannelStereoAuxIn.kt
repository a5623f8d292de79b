/*
 * Builds the stereo auxiliary input channel, named by its number but addressed at /rtn/aux, and
 * attaches an X-Air mix whose sends are sized by the console's bus and effects-return counts.
 */
package com.velrario.android.control.app.x32q.data.network.console.x18.channel

import com.velrario.android.control.app.x32q.data.network.NetworkBridge
import com.velrario.android.control.app.x32q.data.network.console.BaseConsole
import com.velrario.android.control.app.x32q.data.network.console.channel.ChannelInformation
import com.velrario.android.control.app.x32q.data.network.console.channel.ChannelProperties
import com.velrario.android.control.app.x32q.data.network.console.channel.items.MixData
import com.velrario.android.control.app.x32q.data.network.console.channel.items.MixDataInformation
import com.velrario.android.control.app.x32q.data.network.console.channel.items.MixSendDataInformation

class ChannelStereoAuxIn(
    console: BaseConsole,
    number: Int,
    index: Int,
    net: NetworkBridge,
    isMusicianMode: Boolean
) : BaseChannel_X18() {

    init {
        val name = "AUX $number"
        // The address ignores number, so every instance points at the same /rtn/aux path.
        val address = "/rtn/aux"

        // The trailing 16 is an eighth argument that the other X18 channel classes do not pass.
        val properties = ChannelProperties(number, index, false, false, false, address, name, 16)
        val information = ChannelInformation(index)
        information.canLinkChannels = false
        information.isStereo = true

        setup(properties, information, net)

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
