/*
 * Callback reporting a discovered console's name, model, version, address and port.
 */
package com.velrario.android.control.app.x32q.data.network

import java.net.InetAddress

interface INetworkSearchListener {
    fun consoleFound(
        name: String,
        model: String,
        version: String,
        remoteIpAddress: InetAddress,
        port: Int
    )
}
