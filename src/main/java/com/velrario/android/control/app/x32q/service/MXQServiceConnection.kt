/*
 * Binds MXQService and forwards the app's search, session and meter calls to it. Calls go through
 * withService, which runs them at once when the service is bound and otherwise queues them and
 * starts a bind; onServiceConnected then runs the queue in order. Search results build up in the
 * consoles flow, one entry per address, and are emptied when a new search starts. unbindService
 * stops the session before releasing the binding, and connectedConsole holds the model given to
 * the last session start.
 */
package com.velrario.android.control.app.x32q.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.velrario.android.control.app.x32q.R
import com.velrario.android.control.app.x32q.data.network.INetworkSearchListener
import com.velrario.android.control.app.x32q.data.network.INetworkSync
import com.velrario.android.control.app.x32q.data.network.console.BaseConsole
import com.velrario.android.control.app.x32q.data.network.console.ConsoleInfo
import com.velrario.android.control.app.x32q.data.network.console.factory.VelrarioConsoleFactory
import java.net.InetAddress
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * The app's side of MXQService: binds it and hands it the work; calls made before the service is
 * bound run once it is.
 */
class MXQServiceConnection(private val context: Context) : ServiceConnection {

    /**
     * Null until onServiceConnected, and null again after unbind or disconnect; withService uses
     * this to decide whether to queue.
     */
    private val _service = MutableStateFlow<MXQService?>(null)
    val service: StateFlow<MXQService?> = _service.asStateFlow()

    private val _consoles = MutableStateFlow<List<ConsoleInfo>>(emptyList())
    /** The consoles that answered the current search. */
    val consoles: StateFlow<List<ConsoleInfo>> = _consoles.asStateFlow()

    /**
     * Holds bindService's result, so a failed bind leaves it false and the next queued call tries
     * to bind again.
     */
    var bound = false
        private set

    var connectedConsole: BaseConsole? = null
        private set

    /**
     * Guarded by synchronizing on the list itself, in both withService and onServiceConnected.
     */
    private val pending = mutableListOf<(MXQService) -> Unit>()

    private fun withService(action: (MXQService) -> Unit) {
        val current = _service.value
        if (current != null) {
            action(current)
        } else {
            // With three calls before onServiceConnected, the first binds and the next two only
            // queue, because bound is already true.
            synchronized(pending) { pending += action }
            if (!bound) bindService()
        }
    }

    fun startIfNeeded() {
        // instance stays null until the service's onCreate, so this starts the service only when
        // no instance exists.
        if (MXQService.instance == null) context.startService(Intent(context, MXQService::class.java))
    }

    fun bindService() {
        bound = context.bindService(Intent(context, MXQService::class.java), this, Context.BIND_AUTO_CREATE)
    }

    /** Ends the console session and lets the service go. */
    fun unbindService() {
        // The session stops while the service is still reachable, before the binding is released.
        _service.value?.stopSession()
        connectedConsole = null
        // unbindService is called only after a bind succeeded.
        if (bound) context.unbindService(this)
        bound = false
        _service.value = null
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        val service = (binder as MXQService.LocalBinder).service
        _service.value = service
        bound = true
        // The queue is copied and cleared under the lock and run outside it, so the lock is never
        // held while an action runs.
        val actions = synchronized(pending) { pending.toList().also { pending.clear() } }
        actions.forEach { it(service) }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // Queued calls made after this bind again, because bound is false.
        _service.value = null
        bound = false
    }

    fun startNetworkSearch() {
        // Cleared before the service is reached, so results of an earlier search do not mix in
        // even when this call is queued.
        _consoles.value = emptyList()
        withService { service ->
            service.startNetworkSearch(object : INetworkSearchListener {
                override fun consoleFound(name: String, model: String, version: String, remoteIpAddress: InetAddress, port: Int) {
                    val info = ConsoleInfo(null, name, model, version, remoteIpAddress, port)
                    // A repeat answer from the same address is ignored, so two answers from one
                    // address leave one entry with the first answer's name.
                    _consoles.update { list -> if (list.any { it.remoteIpAddress == remoteIpAddress }) list else list + info }
                }
            })
        }
    }

    fun stopSearch() {
        _service.value?.stopSearch()
    }

    /** Connects to the console and syncs it; a model the app doesn't know ends in the listener's error. */
    fun createConsole(console: ConsoleInfo, baseConsole: BaseConsole?, sceneCount: Int, listener: INetworkSync) {
        // Returns before touching the service, so connectedConsole keeps its previous value.
        if (baseConsole == null) return listener.error("Unsupported console ${console.model}")
        // Set before the session starts, even while the service call is still queued.
        connectedConsole = baseConsole
        withService { it.startSession(console, baseConsole, true, listener) }
    }

    /** Demo mode: the factory's console at that index, as the demo console at 127.0.0.1, set up without a sync. */
    fun startDemoMode(consoleIndex: Int) {
        // Port 10023 makes startSession pick X32NetworkIO, and the loopback address gives the
        // bridge a target on this device.
        val info = ConsoleInfo(R.drawable.x32_console, "Demo", "X32", "1.0", InetAddress.getByName("127.0.0.1"), 10023)
        // An index the factory has no console for returns without starting a session.
        val baseConsole = VelrarioConsoleFactory().getConsole(consoleIndex) ?: return
        connectedConsole = baseConsole
        withService {
            // This listener ignores every callback.
            it.startSession(info, baseConsole, false, object : INetworkSync {
                override fun complete() {}
                override fun progressChanged(percent: Int) {}
                override fun error(message: String?) {}
            })
        }
    }

    /** The dashboard's device events: the console's meters. */
    fun registerEvents() {
        withService { it.registerMeters() }
    }
}
