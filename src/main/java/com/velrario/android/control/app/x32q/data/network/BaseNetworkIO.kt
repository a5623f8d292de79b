/*
 * Defines the contract for network transports: start and stop, connecting to a remote address and
 * port, unicast and broadcast sends, and reporting the remote endpoint.
 */
package com.velrario.android.control.app.x32q.data.network

import java.net.InetAddress

abstract class BaseNetworkIO {
    var dataReceivedListener: INetworkIOData? = null

    abstract fun start()

    abstract fun connect(remoteIP: InetAddress, port: Int)

    abstract fun send(data: ByteArray)

    abstract fun sendBroadcast(data: ByteArray)

    abstract fun getRemoteIP(): String?

    abstract fun getRemoteIPRaw(): InetAddress?

    abstract fun getRemotePort(): Int

    abstract fun isOffline(): Boolean

    abstract fun stop()
}
