/*
 * Gives the X18 channel classes an open base whose createSoloButton has an empty body, so calling
 * it has no effect.
 */
package com.velrario.android.control.app.x32q.data.network.console.x18.channel

import com.velrario.android.control.app.x32q.data.network.NetworkBridge
import com.velrario.android.control.app.x32q.data.network.console.channel.BaseChannel

open class BaseChannel_X18 : BaseChannel() {

    // intentionally does nothing
    protected fun createSoloButton(net: NetworkBridge, soloIndex: Int) {}
}
