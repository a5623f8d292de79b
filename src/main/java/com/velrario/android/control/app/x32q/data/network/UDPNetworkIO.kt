/*
 * Moves datagrams between the app and a remote UDP peer over one broadcast-enabled socket. start
 * opens the socket and launches a listen coroutine and a send coroutine in a fresh IO scope, while
 * stop cancels that scope and closes the socket. Outgoing data from send and sendBroadcast is
 * queued in an unbounded channel and written by the send loop, so callers never block. send does
 * nothing until connect has set the target. Each received datagram is copied to its exact length
 * and handed to dataReceivedListener along with the sender's address and port.
 */
package com.velrario.android.control.app.x32q.data.network

import android.util.Log
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel

/**
 * UDP network I/O with coroutine-based send and listen loops.
 */
abstract class UDPNetworkIO(private var remotePort: Int) : BaseNetworkIO() {

    private var socket: DatagramSocket? = null
    /**
     * Holds only the target address and port set by connect; its one-byte payload is never sent,
     * because send builds a new packet aimed at its socketAddress.
     */
    private var sendPacket: DatagramPacket? = null
    @Volatile private var isActive = false
    /**
     * Unbounded, so trySend never has to drop or wait for lack of space; the same channel stays in
     * use across stop and a later start.
     */
    private val sendChannel = Channel<DatagramPacket>(Channel.UNLIMITED)
    private var scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Where the scan's broadcasts go; a setting may point it elsewhere. */
    var broadcastAddress = "255.255.255.255"

    override fun isOffline(): Boolean = socket == null

    override fun start() {
        if (isActive) {
            Log.e(TAG, "Already active")
            return
        }

        try {
            socket = DatagramSocket().apply {
                broadcast = true
            }
            isActive = true
            // A new scope on each start, because the one cancelled by stop cannot launch
            // coroutines again.
            scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            scope.launch { listenLoop() }
            scope.launch { sendLoop() }
        } catch (e: SocketException) {
            Log.e(TAG, "SocketException during start", e)
            isActive = false
        }
    }

    override fun stop() {
        isActive = false
        scope.cancel()
        socket?.close()
        socket = null
        sendPacket = null
    }

    override fun connect(remoteIP: InetAddress, port: Int) {
        remotePort = port
        sendPacket = DatagramPacket(byteArrayOf(0), 1, remoteIP, remotePort)
    }

    override fun sendBroadcast(data: ByteArray) {
        try {
            val broadcastAddress = InetAddress.getByName(broadcastAddress)
            // Each broadcast is queued twice, once for 10024 and once for 10023, the two remote
            // ports the subclasses start with.
            sendChannel.trySend(DatagramPacket(data, data.size, broadcastAddress, 10024))
            sendChannel.trySend(DatagramPacket(data, data.size, broadcastAddress, 10023))
        } catch (e: Exception) {
            Log.e(TAG, "Error sending broadcast", e)
        }
    }

    override fun send(data: ByteArray) {
        sendPacket?.let {
            sendChannel.trySend(DatagramPacket(data, data.size, it.socketAddress))
        }
    }

    override fun getRemoteIP(): String? = sendPacket?.address?.hostAddress

    override fun getRemotePort(): Int = remotePort

    override fun getRemoteIPRaw(): InetAddress? = sendPacket?.address

    private suspend fun sendLoop() {
        Log.d(TAG, "Send loop started")
        while (isActive) {
            try {
                for (packet in sendChannel) {
                    withContext(Dispatchers.IO) {
                        socket?.send(packet)
                    }
                }
            } catch (e: IOException) {
                Log.e(TAG, "Send thread IOException")
            }
            // Wait before reading the channel again after it ends or a send fails
            delay(8000)
        }
        Log.d(TAG, "Send loop stopped")
    }

    private suspend fun listenLoop() {
        val buffer = ByteArray(BUFFER_SIZE)
        val packet = DatagramPacket(buffer, buffer.size)

        Log.d(TAG, "Listen loop started")
        while (isActive) {
            try {
                withContext(Dispatchers.IO) {
                    socket?.receive(packet)
                }
                // Copying up to packet.length gives the listener only this datagram, not leftover
                // bytes from earlier, longer datagrams in the reused buffer.
                dataReceivedListener?.NetworkIODataReceived(
                    packet.data.copyOf(packet.length),
                    packet.length,
                    packet.address,
                    packet.port
                )
                // receive shrinks length to the size of the datagram it got; resetting it lets the
                // next receive use all 512 bytes again.
                packet.length = buffer.size
            } catch (e: IOException) {
                Log.e(TAG, "ListenThread: IOException")
            } catch (e: UnsupportedOperationException) {
                Log.e(TAG, "Unsupported operation exception in ListenThread", e)
            }
        }
        Log.d(TAG, "Listen loop stopped")
    }

    companion object {
        private const val TAG = "UDPNetworkIO"
        private const val BUFFER_SIZE = 512
    }
}
