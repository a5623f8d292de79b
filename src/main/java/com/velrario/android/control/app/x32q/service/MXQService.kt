/*
 * Runs a bound service that owns one console search and at most one console session at a time.
 * startNetworkSearch and startSession each stop what is already running, so a new search or
 * session replaces the old one, and onDestroy stops both. The session's NetworkBridge reports
 * timeouts and restorations back to this service, which turns them into the networkStatus flow
 * that observers collect. The static instance is set in onCreate and cleared in onDestroy, so
 * MXQServiceConnection can check whether the service exists without binding.
 */
package com.velrario.android.control.app.x32q.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.velrario.android.control.app.x32q.data.network.BaseNetworkIO
import com.velrario.android.control.app.x32q.data.network.INetworkBridge
import com.velrario.android.control.app.x32q.data.network.INetworkSearchListener
import com.velrario.android.control.app.x32q.data.network.INetworkSync
import com.velrario.android.control.app.x32q.data.network.NetworkBridge
import com.velrario.android.control.app.x32q.data.network.NetworkSearch
import com.velrario.android.control.app.x32q.data.network.UDPNetworkIO
import com.velrario.android.control.app.x32q.data.network.X32NetworkIO
import com.velrario.android.control.app.x32q.data.network.XAirNetworkIO
import com.velrario.android.control.app.x32q.data.network.console.BaseConsole
import com.velrario.android.control.app.x32q.data.network.console.ConsoleInfo
import com.velrario.android.control.app.x32q.data.settings.PreferenceManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Keeps the console session: the scan for consoles, the network IO and bridge of the connected
 * console, and whether that console still answers.
 */
@AndroidEntryPoint(Service::class)
class MXQService : Hilt_MXQService(), INetworkBridge {

    /**
     * TIMEOUT is set by networkTimeout, and CONNECTED is set by networkConnectionRestored or by a
     * new session.
     */
    enum class NetworkStatus { CONNECTED, TIMEOUT }

    @Inject
    lateinit var preferenceManager: PreferenceManager

    /**
     * networkIO, networkBridge and console are set together by startSession and cleared together
     * by stopSession, and null means no session.
     */
    var networkIO: BaseNetworkIO? = null
    var networkBridge: NetworkBridge? = null
    var console: BaseConsole? = null

    /**
     * The search has its own IO, separate from any session's, so stopSearch closes it without
     * touching a session.
     */
    private var searchIO: UDPNetworkIO? = null
    private var search: NetworkSearch? = null

    /**
     * startSession resets this to CONNECTED, so a timeout from an earlier session does not carry
     * over.
     */
    private val _networkStatus = MutableStateFlow(NetworkStatus.CONNECTED)
    val networkStatus: StateFlow<NetworkStatus> = _networkStatus.asStateFlow()

    /**
     * MXQServiceConnection casts the IBinder to this type to reach the service object directly.
     */
    inner class LocalBinder : Binder() {
        val service: MXQService get() = this@MXQService
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    /**
     * Each bind gets a new LocalBinder, and all of them return this same service.
     */
    override fun onBind(intent: Intent?): IBinder = LocalBinder()

    /**
     * Search and session are stopped before instance is cleared and before the framework's
     * teardown.
     */
    override fun onDestroy() {
        stopSearch()
        stopSession()
        instance = null
        super.onDestroy()
    }

    /** Asks every console on the scan address for /xinfo until stopSearch. */
    fun startNetworkSearch(listener: INetworkSearchListener) {
        // Stopping first closes the previous search's IO, so only one scan runs.
        stopSearch()
        val io = X32NetworkIO().apply { broadcastAddress = preferenceManager.getScanAddress() }
        searchIO = io
        search = NetworkSearch().also { it.searchConsole(io, listener) }
    }

    fun stopSearch() {
        search?.stopSearch()
        searchIO?.stop()
        search = null
        searchIO = null
    }

    /**
     * Sets up the console model on a new session with the console at info's address and syncs its
     * parameters (or, without sync, reports completion at once).
     */
    fun startSession(info: ConsoleInfo, baseConsole: BaseConsole, sync: Boolean, listener: INetworkSync) {
        stopSearch()
        stopSession()
        // The port picks the protocol: 10024 gives XAirNetworkIO and any other port gives
        // X32NetworkIO, so the demo at 10023 uses X32.
        val io = if (info.port == XAIR_PORT) XAirNetworkIO() else X32NetworkIO()
        val bridge = NetworkBridge(io)
        // The bridge calls networkTimeout and networkConnectionRestored on this service.
        bridge.networkBridgeListener = this
        baseConsole.setup(bridge, false)
        networkIO = io
        networkBridge = bridge
        console = baseConsole
        _networkStatus.value = NetworkStatus.CONNECTED
        // With no remote address, the fields already point at the new, unstarted bridge when the
        // listener gets its error, and a later stopSession still clears them.
        bridge.startNetwork(info.remoteIpAddress ?: return listener.error("No address for ${info.name}"), info.port)
        // The sync flag is passed as both of connectToConsole's first two arguments.
        bridge.connectToConsole(sync, sync, listener)
    }

    /** Subscribes to the connected console's meters. */
    fun registerMeters() {
        // Without a session this does nothing.
        val bridge = networkBridge ?: return
        // The meter registration follows the IO type that startSession chose from the port.
        if (networkIO is XAirNetworkIO) bridge.registerMeterAllXAir(true, false) else bridge.registerMeterAllX32(true, false)
    }

    fun stopSession() {
        // The bridge is stopped before the references to it are dropped.
        networkBridge?.stopNetwork()
        networkBridge = null
        networkIO = null
        console = null
    }

    override fun networkTimeout() {
        _networkStatus.value = NetworkStatus.TIMEOUT
    }

    override fun networkConnectionRestored() {
        _networkStatus.value = NetworkStatus.CONNECTED
    }

    companion object {
        /** Send id of the main LR mix: the channel's own fader instead of a bus send. */
        const val MIX_ID_MAINLR = -1

        /**
         * This is also the port that makes startSession choose XAirNetworkIO.
         */
        private const val XAIR_PORT = 10024

        /**
         * Volatile, so a write in onCreate or onDestroy is seen by reads on any thread.
         */
        @Volatile
        var instance: MXQService? = null
    }
}
