/*
 * A BaseNetworkIO whose start, connect, send, broadcast and stop do nothing and which reports no
 * remote address, port 10023 and not offline, so code under test runs without sockets.
 */
package com.velrario.android.control.app.x32q.data.network

import java.net.InetAddress

/** Stands for the network: sends nothing, opens no socket. */
class FakeNetworkIO : BaseNetworkIO() {
    override fun start() {}
    override fun connect(remoteIP: InetAddress, port: Int) {}
    override fun send(data: ByteArray) {}
    override fun sendBroadcast(data: ByteArray) {}
    override fun getRemoteIP(): String? = null
    override fun getRemoteIPRaw(): InetAddress? = null
    override fun getRemotePort(): Int = 10023
    override fun isOffline(): Boolean = false
    override fun stop() {}
}
