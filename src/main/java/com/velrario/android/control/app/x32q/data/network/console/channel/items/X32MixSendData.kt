/*
 * A MixSendData that always passes isX32 true, which selects the "/on" and "/type" path suffixes.
 */
package com.velrario.android.control.app.x32q.data.network.console.channel.items

import com.velrario.android.control.app.x32q.data.network.NetworkBridge

class X32MixSendData(
    base: String,
    net: NetworkBridge,

    index: Int,
    canPan: Boolean
) : MixSendData(base, net, index, canPan, isX32 = true)
