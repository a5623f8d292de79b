package com.velrario.android.control.app.x32q.data.network

import java.net.InetAddress

/** Records what the app sends instead of opening a socket. */
class FakeNetworkIO : BaseNetworkIO() {
    val sent = mutableListOf<ByteArray>()
    val broadcasts = mutableListOf<ByteArray>()

    override fun start() {}
    override fun connect(remoteIP: InetAddress, port: Int) {}
    override fun send(data: ByteArray) { synchronized(sent) { sent.add(data) } }
    override fun sendBroadcast(data: ByteArray) { synchronized(broadcasts) { broadcasts.add(data) } }
    override fun getRemoteIP(): String? = null
    override fun getRemoteIPRaw(): InetAddress? = null
    override fun getRemotePort(): Int = 10023
    override fun isOffline(): Boolean = false
    override fun stop() {}
}
