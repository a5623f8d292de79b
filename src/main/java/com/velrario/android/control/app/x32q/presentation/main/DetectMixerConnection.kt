/*
 * Finds which mixer type answers at an IP. It sends "/xinfo" over UDP to the X32 port first and
 * then to the XR18 port. It returns the type for the first port that replies within 800 ms, or
 * null if neither does.
 */
package com.velrario.android.control.app.x32q.presentation.main

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MajorViewModel.detectMixerConnection(ip: String): MajorViewModel.MixerType? = withContext(Dispatchers.IO) {
    val portsToTest = listOf(
        MajorViewModel.MixerType.X32.port to MajorViewModel.MixerType.X32,
        MajorViewModel.MixerType.XR18.port to MajorViewModel.MixerType.XR18
    )

    val requestMessage = "/xinfo".toByteArray(Charsets.US_ASCII)

    for ((port, type) in portsToTest) {
        try {
            DatagramSocket().use { socket ->
                socket.soTimeout = 800 // timeout curto
                val packet = DatagramPacket(
                    requestMessage,
                    requestMessage.size,
                    InetAddress.getByName(ip),
                    port
                )
                socket.send(packet)

                val receiveBuffer = ByteArray(1024)
                // Any reply counts as a match, because its content is never checked. A timeout or
                // any other exception only skips to the next port.
                socket.receive(DatagramPacket(receiveBuffer, receiveBuffer.size))

                // se chegou aqui, porta e tipo detectados
                return@withContext type
            }
        } catch (_: Exception) {
            // tenta a próxima porta
        }
    }
    // Reached only when both probes have failed.
    null
}
