/*
 * Callback delivering received bytes with their length and the sender's address and port.
 */
package com.velrario.android.control.app.x32q.data.network

import java.net.InetAddress

interface INetworkIOData {
    fun NetworkIODataReceived(data: ByteArray?, length: Int, source: InetAddress?, port: Int)
}
