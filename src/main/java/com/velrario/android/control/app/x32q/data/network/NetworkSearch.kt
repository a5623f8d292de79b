/*
 * Finds consoles on the network by repeatedly sending an OSC "/xinfo" request and turning matching
 * replies into consoleFound callbacks. Each searchConsole overload stores the network IO and
 * listener, registers this object as the IO's data receiver and starts the IO. It then launches
 * one send loop on a private background scope. The loop sends every 2.5 seconds, by broadcast or
 * to the connected address depending on which overload ran, until stopSearch clears the shared
 * searching flag. Replies come back through NetworkIODataReceived, which parses each one into a
 * single reused packet.
 */
package com.velrario.android.control.app.x32q.data.network

import android.util.Log
import com.velrario.android.control.app.x32q.data.network.osc.OSCPacket
import com.velrario.android.control.app.x32q.data.network.osc.OSCParser_V2
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel

class NetworkSearch : INetworkIOData {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val sendLoopChannel: Channel<Unit> = Channel(Channel.CONFLATED)

    private val sendLoopItems: MutableList<ByteArray> = mutableListOf()
    private var sendLoopJob: Job? = null

    /**
     * Built once and resent unchanged on every pass of the loop.
     */
    private val info_package: ByteArray = OSCParser_V2.buildOSC("/xinfo")

    /**
     * The send loop reads this on each pass, and clearing it ends the loop.
     */
    private var searching = false
    /**
     * Chooses sendBroadcast over send inside the loop.
     */
    private var broadcast = false
    private var networkIO: BaseNetworkIO? = null
    private var networkSearchListener: INetworkSearchListener? = null

    private val parser = OSCParser_V2()
    private val packet = OSCPacket()

    fun searchConsole(
        networkIO: BaseNetworkIO,
        networkSearchListener: INetworkSearchListener
    ) {
        Log.w("NetSearch", "Scanning Search")
        // Without a remote address the request is broadcast.
        this.broadcast = true
        this.searching = true
        this.networkIO = networkIO
        // Set before start, so the IO already has this receiver when it begins running.
        this.networkIO!!.dataReceivedListener = this
        this.networkSearchListener = networkSearchListener

        try {
            Log.e("NetworkSearch", "netIO Started")
            this.networkIO!!.start()
        } catch (e: Exception) {
            Log.e(LOGTAG, "Could not start network: " + e.message)
            // On failure no send loop is launched.
            return
        }

        startSendLoop()
    }

    fun searchConsole(
        networkIO: BaseNetworkIO,
        networkSearchListener: INetworkSearchListener,
        remoteAddress: InetAddress?
    ) {
        this.broadcast = false
        this.searching = true
        this.networkIO = networkIO
        this.networkSearchListener = networkSearchListener
        this.networkIO!!.dataReceivedListener = this

        try {
            // A null remoteAddress makes the !! throw here, and the catch below logs it and
            // returns without launching a loop.
            this.networkIO!!.connect(remoteAddress!!, this.networkIO!!.getRemotePort())
            this.networkIO!!.start()
        } catch (e: Exception) {
            Log.e(LOGTAG, "Could not start network: " + e.message)
            return
        }

        startSendLoop()
    }

    fun stopSearch() {

        Log.w("NetSearch", "Scanning Stopped")

        // The loop sees this at its next check, after its current 2.5 s delay, and ends without
        // sending again.
        this.searching = false
    }


    private fun startSendLoop() {
        // An earlier loop is cancelled first.
        sendLoopJob?.cancel()
        sendLoopJob = scope.launch {
            while (searching) {
                println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>SEAARCHING ><<<<<<<<<<<<<<<<<<<<<")
                if (broadcast) {
                    networkIO?.sendBroadcast(info_package)
                } else {
                    networkIO?.send(info_package)
                }
                try {
                    delay(2500)
                } catch (e: Exception) {
                    // delay throws only on cancellation, when a newer search replaces this loop;
                    // leaving the loop ends it without clearing the newer search's flag.
                    break
                }
            }
        }
    }

    override fun NetworkIODataReceived(
        data: ByteArray?,
        length: Int,
        source: InetAddress?,
        port: Int
    ) {
        if (data != null) {
            // Every parse overwrites the same packet object, so its fields are read straight away
            // below.
            parser.parseOSC(data, 0, packet)
            // Only /xinfo replies with at least four arguments count. Arguments 1 to 3 become
            // name, model and version, and argument 0 is not used. A missing argument list counts
            // as size 0 and is ignored.
            if (packet.path == "/xinfo" && (packet.data?.size ?: 0) >= 4) {
                // A null value becomes the text "null", because toString is called on a nullable.
                val name = packet.data?.get(1)?.value.toString()
                val model = packet.data?.get(2)?.value.toString()
                val version = packet.data?.get(3)?.value.toString()
                networkSearchListener?.consoleFound(name, model, version, source!!, port)
                Log.d(LOGTAG, "Console Found " + name + ", " + model + ", " + version + ", " + source + ", " + port)
            }
        }
    }

    companion object {
        private const val LOGTAG = "NetworkSearch"
    }
}
