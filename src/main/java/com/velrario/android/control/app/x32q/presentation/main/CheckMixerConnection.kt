/*
 * Sends one "/xinfo" UDP request to the given IP on the port of the chosen mixer type, waits up to
 * one second for a reply, and turns a matching reply into a ConsoleInfo. A timeout, a socket error
 * or a reply that does not match gives null.
 */
package com.velrario.android.control.app.x32q.presentation.main

import com.velrario.android.control.app.x32q.R
import com.velrario.android.control.app.x32q.data.network.console.ConsoleInfo
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MajorViewModel.checkMixerConnection(ip: String, mixerType: MajorViewModel.MixerType): ConsoleInfo? {
    return withContext(Dispatchers.IO) {
        try {
            DatagramSocket().use { socket ->
                socket.soTimeout = 1000
                val requestMessage = "/xinfo".toByteArray(Charsets.US_ASCII)
                val packet = DatagramPacket(
                    requestMessage,
                    requestMessage.size,
                    InetAddress.getByName(ip),
                    mixerType.port
                )
                socket.send(packet)

                val receiveBuffer = ByteArray(1024)
                val receivePacket = DatagramPacket(receiveBuffer, receiveBuffer.size)

                socket.receive(receivePacket)
                // The reply is split on NUL bytes and blank pieces are dropped, which also removes
                // the unused zero bytes left at the end of the 1024-byte buffer.
                val response = receivePacket.data.decodeToString().split("\u0000").filter { it.isNotBlank() }

                // At least four pieces are needed because index 3 is read as the name. Model and
                // version use getOrNull, so a shorter reply leaves them null.
                if (response.size >= 4 && response[0] == "/xinfo") {
                    ConsoleInfo(
                        imgRes = R.drawable.m32c,
                        name = response[3],
                        model = response.getOrNull(4),
                        version = response.getOrNull(5),
                        remoteIpAddress = InetAddress.getByName(ip),
                        port = mixerType.port
                    )
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            // An unknown host, a timeout and any other failure all end up here as null instead of
            // being thrown.
            null
        }
    }
}
