/*
 * Connects a BaseNetworkIO transport to a set of data adapters keyed by OSC path. Incoming
 * datagrams arrive through NetworkIODataReceived and are parsed into one reused packet. Each
 * packet then goes to the meter listener or to the matching adapter. Two coroutines run on the IO
 * scope: a send loop that resends queued OSC messages, and a timeout watcher driven by a flag that
 * every received datagram sets. Call startNetwork or searchConsole first, because they register
 * the receive listener and start the send loop; connectToConsole then resets the queue and
 * optionally starts a sync.
 */
package com.velrario.android.control.app.x32q.data.network

import com.velrario.android.control.app.x32q.data.network.console.adapters.IDataAdapter
import com.velrario.android.control.app.x32q.data.network.console.adapters.NodeAdapterProxy
import com.velrario.android.control.app.x32q.data.network.console.meters.BaseMeterParser
import com.velrario.android.control.app.x32q.data.network.console.meters.IOnMeterReceived
import com.velrario.android.control.app.x32q.data.network.osc.OSCPacket
import com.velrario.android.control.app.x32q.data.network.osc.OSCParser_V2
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class NetworkBridge(private val netIO: BaseNetworkIO) : INetworkIOData {

    var networkIO: BaseNetworkIO? = netIO

    var detectTimeoutThreadRunning = true
    var onMeterReceivedListener: IOnMeterReceived? = null

    /**
     * Shared by every incoming datagram, so after each parse it holds only the latest packet.
     */
    private val packetBuffer = OSCPacket()
    private var networkSync_v2: NetworkSync_V2? = null
    private val incomingParser = OSCParser_V2()

    /**
     * Slot 0 holds the /xremotenfb message from setNetworkFeedback, and any meter subscriptions
     * follow it. The send-loop coroutine iterates this list while other threads modify it.
     */
    private val sendLoopItems = CopyOnWriteArrayList<ByteArray>()
    /**
     * Adapters held back here are merged into dataAdapterMapping only by startOfflineMode, so a
     * sync built beforehand never sees them.
     */
    private val skipSyncDataAdapter = mutableListOf<IDataAdapter<*>>()
    private val dataAdapterMapping = mutableMapOf<String, IDataAdapter<*>>()

    /**
     * Set by the receive callback and reset by the timeout coroutine at the start of each window.
     */
    private var receivedPackage = false

    var networkBridgeListener: INetworkBridge? = null
    private var sendLoopJob: Job? = null
    private var timeoutDetectionJob: Job? = null
    /**
     * SupervisorJob keeps a failure in one launched job from cancelling the other.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    var networkSync: NetworkSync_V2?
        get() = networkSync_v2
        set(value) {
            networkSync_v2 = value
        }

    fun startNetwork(remoteIP: InetAddress, port: Int) {
        netIO.dataReceivedListener = this

        try {
            netIO.connect(remoteIP, port)
            netIO.start()
        } catch (e: Exception) {
            android.util.Log.e("NetworkBridge", "Could not start network: ${e.message}")
        }

        // Runs even when connect or start threw, so the loop keeps resending whatever is queued.
        startSendLoop()
    }

    fun stopNetwork() {
        android.util.Log.d("NetworkBridge", "Stopping network")
        stopSendLoop()
        stopTimeoutDetection()

        // Aborts any running sync before the transport stops, so the sync does not keep using a
        // stopped transport.
        networkSync_v2?.abort()
        networkSync_v2 = null

        netIO.stop()
    }

    fun searchConsole(remoteAddress: InetAddress) {
        netIO.dataReceivedListener = this

        try {
            // Reuses the port the transport already has and changes only the address.
            netIO.connect(remoteAddress, netIO.getRemotePort())
            netIO.start()
        } catch (e: Exception) {
            android.util.Log.e("NetworkBridge", "Could not start network: ${e.message}")
        }

        startSendLoop()
    }

    fun connectToConsole(sync: Boolean, detectTimeout: Boolean,
                         networkSyncListener: INetworkSync? = null) {
        // Drops any meter subscriptions. After the next call the queue holds just the no-feedback
        // message.
        sendLoopItems.clear()
        setNetworkFeedback(false)

        if (sync) {
            // Snapshot taken before startOfflineMode, so adapters registered with skipSync are
            // left out of the sync.
            val adapters = dataAdapterMapping.values.toTypedArray()
            val newSync = NetworkSync_V2(netIO, adapters)
            if (networkSyncListener != null) {
                newSync.addNetworkSyncListener(networkSyncListener)
            }
            newSync.startSyncFromConsole()
            this.networkSync_v2 = newSync
            startOfflineMode()
        } else {
            startOfflineMode()
            // Without a sync, the listener is told the sync is complete at once.
            networkSyncListener?.complete()
        }

        if (detectTimeout) {
            startTimeoutDetection()
        }
    }

    fun isOffline(): Boolean = netIO.isOffline()

    private fun startSendLoop() {
        sendLoopJob?.cancel()
        sendLoopJob = scope.launch {
            // Resends every queued message every 3500 ms. Cancellation thrown from delay lands in
            // the catch block, and isActive then ends the loop.
            while (isActive) {
                try {
                    // The list is iterated from the IO dispatcher while other methods modify it; the
                    // copy-on-write list iterates over a snapshot.
                    for (data in sendLoopItems) {
                        netIO.send(data)
                    }
                    kotlinx.coroutines.delay(3500)
                } catch (e: Exception) {
                    android.util.Log.w("NetworkBridge", "Send loop error: ${e.message}")
                }
            }
        }
    }

    private fun stopSendLoop() {
        sendLoopJob?.cancel()
        sendLoopJob = null
    }

    /**
     * Waits 6000 ms as a grace period, then checks in 5000 ms windows. For example, a window with
     * no datagram fires networkTimeout once, later silent windows stay quiet, and the first window
     * with traffic fires networkConnectionRestored. With no listener set, the timedOut state is
     * not updated.
     */
    fun startTimeoutDetection() {
        timeoutDetectionJob?.cancel()
        timeoutDetectionJob = scope.launch {
            kotlinx.coroutines.delay(6000)
            // Only report state changes: timeout once, restore once
            var timedOut = false
            while (isActive) {
                receivedPackage = false
                kotlinx.coroutines.delay(5000)
                networkBridgeListener?.let { listener ->
                    if (!receivedPackage) {
                        if (!timedOut) {
                            timedOut = true
                            listener.networkTimeout()
                        }
                    } else if (timedOut) {
                        timedOut = false
                        listener.networkConnectionRestored()
                    }
                }
            }
        }
    }

    fun stopTimeoutDetection() {
        timeoutDetectionJob?.cancel()
        timeoutDetectionJob = null
    }

    fun addDataAdapter(adapter: IDataAdapter<*>) {
        // Adapters whose key is null are ignored. A repeated key replaces the earlier adapter.
        adapter.getKey()?.let { key ->
            dataAdapterMapping[key] = adapter
        }
    }

    fun addDataAdapter(adapter: IDataAdapter<*>, skipSync: Boolean) {
        if (skipSync) {
            skipSyncDataAdapter.add(adapter)
        } else {
            addDataAdapter(adapter)
        }
    }

    /**
     * Clears the pending list after merging, so a second call adds nothing.
     */
    fun startOfflineMode() {
        android.util.Log.d("NetworkBridge", "Adding skipSyncDataAdapter to collection")
        for (adapter in skipSyncDataAdapter) {
            adapter.getKey()?.let { key ->
                dataAdapterMapping[key] = adapter
            }
        }
        skipSyncDataAdapter.clear()
    }

    /** The data adapters by OSC path, in the order they were added. */
    fun getDataAdapters(): Map<String, IDataAdapter<*>> = dataAdapterMapping

    /**
     * The pending skipSync adapters are kept.
     */
    fun clearAdapters() {
        dataAdapterMapping.clear()
    }

    override fun NetworkIODataReceived(data: ByteArray?, length: Int, source: InetAddress?, port: Int) {
        // Datagrams shorter than 2 bytes are dropped and do not count as activity for timeout
        // detection.
        if (length < 2) return

        receivedPackage = true

        data?.let {
            incomingParser.parseOSC(it, 0, packetBuffer)
        }

        val path = packetBuffer.path ?: return

        // Meter packets carry their payload as one blob that is cast to ByteArray, and they bypass
        // the adapter lookup.
        if (packetBuffer.path?.startsWith("/meters") == true) {
            val meterData = packetBuffer.singleDataValue as ByteArray
            onMeterReceivedListener?.parseMeterData(packetBuffer.path, meterData)
            return
        }

        var adapter = dataAdapterMapping[path]

        // A "node" reply carries a string value. NodeAdapterProxy.parseOSCPath turns that string
        // into a path, and the adapter is looked up under "/node" followed by that path.
        if (adapter == null && path == "node") {
            if (packetBuffer.singleDataType == OSCPacket.TYPE_STRING) {
                val nodeValue = packetBuffer.singleDataValue as String
                val nodePath = NodeAdapterProxy.parseOSCPath(nodeValue)
                adapter = dataAdapterMapping["/node$nodePath"]
            }
        }

        adapter?.let {
            try {
                it.parseData(packetBuffer)
                // Tells the active sync which adapter last received data.
                networkSync_v2?.setLastDataAdapter(it)
            } catch (e: Exception) {
                android.util.Log.w("NetworkBridge", "Exception while parsing data adapter")
            }
        }
    }

    /**
     * Routes a locally built packet to the adapter registered for its exact path and passes
     * sendViaNetwork on to that adapter. It returns the adapter even when parsing threw, and
     * returns null when no adapter matches.
     */
    fun parseInternal(packet: OSCPacket, sendViaNetwork: Boolean): IDataAdapter<*>? {
        if (packet.path?.contains("name") == true) {
            android.util.Log.e("JORDAN ParseIn", "packet contains name ${packet.path}")
        }

        val adapter = dataAdapterMapping[packet.path]
        adapter?.let {
            try {
                it.parseData(packet, sendViaNetwork)
            } catch (e: Exception) {
                android.util.Log.w("NetworkBridge", "Exception in parseInternal")
            }
        }
        return adapter
    }

    fun setNetworkFeedback(enabled: Boolean) {
        // Only disabling feedback does anything; true is a no-op.
        if (enabled) return

        val data = OSCParser_V2.buildOSC("/xremotenfb")

        if (sendLoopItems.isNotEmpty()) {
            // Overwrites slot 0 so meter entries after it keep their positions. The message is
            // also sent at once rather than waiting up to 3500 ms for the loop.
            sendLoopItems[0] = data
        } else {
            sendLoopItems.add(data)
        }
        netIO.send(data)
    }

    /**
     * Register meter for X32/M32 — sends /meters/0 and /meters/2
     */
    fun registerMeterAllX32(clearMeter: Boolean, excludeMeter2: Boolean) {
        // Appends after whatever is queued. With clearMeter set, the queue becomes [no-feedback,
        // /meters/0, /meters/2].
        if (clearMeter) clearMeters()
        if (excludeMeter2) onMeterReceivedListener?.setMeterFilter(BaseMeterParser.EXCLUDE_METER_2)

        val data1 = OSCParser_V2.buildOSC("/meters", "/meters/0")
        netIO.send(data1)
        sendLoopItems.add(data1)

        val data2 = OSCParser_V2.buildOSC("/meters", "/meters/2")
        netIO.send(data2)
        sendLoopItems.add(data2)
    }

    /**
     * Register meter for XAir — sends /meters/1, /meters/2, /meters/3
     */
    fun registerMeterAllXAir(clearMeter: Boolean, excludeMeter2: Boolean) {
        // With clearMeter set, the queue becomes [no-feedback, /meters/1, /meters/2, /meters/3].
        if (clearMeter) clearMeters()
        if (excludeMeter2) onMeterReceivedListener?.setMeterFilter(BaseMeterParser.EXCLUDE_METER_2)

        val data1 = OSCParser_V2.buildOSC("/meters", "/meters/1")
        netIO.send(data1)
        sendLoopItems.add(data1)

        val data2 = OSCParser_V2.buildOSC("/meters", "/meters/2")
        netIO.send(data2)
        sendLoopItems.add(data2)

        val data3 = OSCParser_V2.buildOSC("/meters", "/meters/3")
        netIO.send(data3)
        sendLoopItems.add(data3)
    }

    fun clearMeters() {
        // Keeps slot 0. For example, size 4 clears indices 1 to 3 and leaves the no-feedback
        // message; size 0 or 1 removes nothing.
        val size = sendLoopItems.size
        if (size > 1) {
            sendLoopItems.subList(1, size).clear()
        }
        onMeterReceivedListener?.setMeterFilter(BaseMeterParser.NO_FILTER)
    }
}
