/*
 * Builds a mono, unlinkable effects-send channel addressed as /fxsend/<number>; unlike the other
 * X18 channel classes here, it assigns no mix after setup.
 */
package com.velrario.android.control.app.x32q.data.network.console.x18.channel

import com.velrario.android.control.app.x32q.data.network.NetworkBridge
import com.velrario.android.control.app.x32q.data.network.console.BaseConsole
import com.velrario.android.control.app.x32q.data.network.console.channel.ChannelInformation
import com.velrario.android.control.app.x32q.data.network.console.channel.ChannelProperties

class ChannelFxSend(
    console: BaseConsole,
    number: Int,
    index: Int,
    net: NetworkBridge,
    isMusicianMode: Boolean
) : BaseChannel_X18() {

    init {
        val name = "FX $number"
        // Both the name and the address use the bare number, so number 2 gives "FX 2" at
        // "/fxsend/2".
        val address = "/fxsend/$number"

        val properties = ChannelProperties(number, index, false, false, false, address, name)
        val information = ChannelInformation(index)
        information.canLinkChannels = false
        information.isStereo = false

        setup(properties, information, net)
    }
}
