/*
 * Builds one side of an X32 FX return as a mono, linkable channel, with odd numbers as the left
 * side and even numbers as the right. The channel gets a /fxrtn/ OSC prefix and goes through the
 * shared X32 setup. It then receives mix data whose sends are sized by the console's bus and FX
 * send counts.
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

class X32ChannelFxReturn(console: BaseConsole, number: Int, index: Int, networkBridge: NetworkBridge, isMusicanMode: Boolean): BaseChannel_X32()
{
    init
    {
        val numberName = Format.formatNumber2(number)
        // Each pair of returns shares one FX number, so 1 and 2 give "FX 1L" and "FX 1R", and 3
        // and 4 give "FX 2L" and "FX 2R".
        val fxNumber = if(number % 2 == 0) number / 2 else (number + 1) / 2
        val side = if(number % 2 == 0) "R" else "L"
        val name = "FX ${fxNumber}${side}"
        // The showInMain flag follows hasUSBMidi and is false when the console information is
        // missing.
        val showInMain = console.information?.hasUSBMidi ?: false
        val properties = ChannelProperties(number, index, false, showInMain, false,
            "/fxrtn/$numberName", name, 16)
        val channelInformation = ChannelInformation(index)

        channelInformation.canLinkChannels = true
        channelInformation.isStereo = false

        setup(properties, channelInformation, networkBridge)

        // Missing console information gives zero bus sends and zero FX sends.
        mix = MixData.createX32Mixdata(this, networkBridge, MixDataInformation(),
            MixSendDataInformation(
                console.information?.channelCount?.busCount ?: 0,
                console.information?.channelCount?.fxSendCount ?: 0)
        )
    }
}
