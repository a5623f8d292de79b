/*
 * Builds an XLR input channel: it formats the number once, uses it for both the name and the
 * address, marks the channel mono and linkable, and attaches an X-Air mix sized by the bus and
 * effects-return counts. Unlike its X18 siblings, it extends BaseChannel directly rather than
 * BaseChannel_X18.
 */
package com.velrario.android.control.app.x32q.data.network.console.x18.channel

import com.velrario.android.control.app.x32q.data.helper.Format
import com.velrario.android.control.app.x32q.data.network.NetworkBridge
import com.velrario.android.control.app.x32q.data.network.console.BaseConsole
import com.velrario.android.control.app.x32q.data.network.console.channel.BaseChannel
import com.velrario.android.control.app.x32q.data.network.console.channel.ChannelInformation
import com.velrario.android.control.app.x32q.data.network.console.channel.ChannelProperties
import com.velrario.android.control.app.x32q.data.network.console.channel.items.MixData
import com.velrario.android.control.app.x32q.data.network.console.channel.items.MixDataInformation
import com.velrario.android.control.app.x32q.data.network.console.channel.items.MixSendDataInformation

class ChannelXLR(
        console: BaseConsole,
        number: Int,
        index: Int,
        net: NetworkBridge,
        isMusicianMode: Boolean
) : BaseChannel() {

    init {
        // Formatting once keeps the "Ch" label and the "/ch/" address in step.
        val formattedNumber = Format.formatNumber2(number)

        val name = "Ch $formattedNumber"
        val address = "/ch/$formattedNumber"

        // This is the only channel here that passes true for the third flag, and the only one that
        // passes true for the fourth flag unconditionally.
        val properties = ChannelProperties(number, index, true, true, false, address, name)
        val information = ChannelInformation(index)
        information.canLinkChannels = true
        information.isStereo = false

        setup(properties, information, net)

        // The counts fall back to zero when the console information is missing.
        mix =
                MixData.createXAirMixdata(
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
