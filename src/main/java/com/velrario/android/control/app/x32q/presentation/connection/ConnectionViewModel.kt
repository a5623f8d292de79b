package com.velrario.android.control.app.x32q.presentation.connection

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velrario.android.control.app.x32q.R
import com.velrario.android.control.app.x32q.data.network.INetworkSync
import com.velrario.android.control.app.x32q.data.network.console.BaseConsole
import com.velrario.android.control.app.x32q.data.network.console.ConsoleInfo
import com.velrario.android.control.app.x32q.data.network.console.factory.VelrarioConsoleFactory
import com.velrario.android.control.app.x32q.data.settings.PreferenceManager
import com.velrario.android.control.app.x32q.navigation.Screen
import com.velrario.android.control.app.x32q.service.MXQServiceConnection
import dagger.hilt.android.lifecycle.HiltViewModel
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
class ConnectionViewModel @Inject constructor(
    private val mxqServiceConnection: MXQServiceConnection,
    private val preferenceManager: PreferenceManager,
) : ViewModel() {

    /**
     * Each mixer family listens for these requests on its own UDP port.
     */
    enum class MixerType(val port: Int) {
        X32(10023),
        XR18(10024)
    }

    private val _state = MutableStateFlow(ConnectionState())
    val state = _state.asStateFlow()

    init {
        initListeners()
    }


    fun startConnection() {
        // Missing saved values become empty strings, never null, in the state.
        _state.update {
            it.copy(
                isSearching = true,
                savedDeviceIp = preferenceManager.getDeviceIp() ?: "",
                savedDeviceName = preferenceManager.getDeviceName() ?: ""
            )
        }
        startSearching()
    }

    fun getSavedIp(): String {
        return preferenceManager.getManualDeviceIp() ?: getLocalIpAddress() ?: "0.0.0.0"
    }

    fun saveIp(ip: String) {
        preferenceManager.saveManualDeviceIp(ip)
    }

    fun startSearching() {
        mxqServiceConnection.startNetworkSearch()
    }

    fun stopSearching() {
        mxqServiceConnection.stopSearch()
        _state.update {
            it.copy(
                isSearching = false,
            )
        }
    }

    private fun initListeners() {

        // The demo console is always seeded first, so the list is never empty before discovery
        // reports.
        val demoConsoleInfo = ConsoleInfo(
            image = R.drawable.x32_console,
            name = "Demo",
            model = "X32",
            version = "1.0",
            remoteIpAddress = InetAddress.getByName("127.0.0.1"),
            port = 10023
        )
        _state.update {
            it.copy(
                discoveredConsoles = listOf(demoConsoleInfo)
            )
        }

        // Loading stays true until the service emits its first console list.
        _state.value = _state.value.copy(isLoading = true)

        viewModelScope.launch {
            mxqServiceConnection.consoles.collect { list ->
                val fixedList = list.map { console ->
                    console.copy(
                        image = fetchImageForConsole(console)
                    )
                }

                // Merge with known consoles, one entry per IP address
                _state.update { state ->
                    val merged =
                        (state.discoveredConsoles + fixedList).distinctBy { it.remoteIpAddress }

                    // The isLoading value set here is replaced right after, so every emission ends
                    // with loading cleared, even for an empty list.
                    state.copy(
                        isLoading = fixedList.isEmpty(),
                        discoveredConsoles = merged
                    )
                }
                _state.value = _state.value.copy(isLoading = false)

            }

        }
    }

    private fun fetchImageForConsole(console: ConsoleInfo): Int {
        // Map model to drawable
        return when {
            // Order matters: contains() matches substrings, so longer names must be tested before
            // their prefixes. "x32core" comes before "x32c", which comes before "x32", and
            // "m32rlive" before "m32r"; otherwise those models would get the wrong image.
            console.model?.contains("xr12", ignoreCase = true) == true -> R.drawable.xr12_console
            console.model?.contains("xr16", ignoreCase = true) == true -> R.drawable.ic_xr16
            console.model?.contains("xr18", ignoreCase = true) == true -> R.drawable.ic_xr18
            console.model?.contains("x18", ignoreCase = true) == true -> R.drawable.ic_x18
            console.model?.contains("mr12", ignoreCase = true) == true -> R.drawable.ic_mr12
            console.model?.contains("mr18", ignoreCase = true) == true -> R.drawable.ic_mr18
            console.model?.contains("x32r", ignoreCase = true) == true -> R.drawable.x32_rack
            console.model?.contains("x32p", ignoreCase = true) == true -> R.drawable.x32_producer
            console.model?.contains("x32core", ignoreCase = true) == true -> R.drawable.x32_core
            console.model?.contains("x32c", ignoreCase = true) == true -> R.drawable.x32_compact
            console.model?.contains("x32", ignoreCase = true) == true -> R.drawable.x32_console
            console.model?.contains("m32c", ignoreCase = true) == true -> R.drawable.m32c
            console.model?.contains("m32rlive", ignoreCase = true) == true -> R.drawable.m32r_live
            console.model?.contains("m32r", ignoreCase = true) == true -> R.drawable.m32r
            console.model?.contains("m32live", ignoreCase = true) == true || console.model?.contains("m32l", ignoreCase = true) == true -> R.drawable.m32live
            else -> R.drawable.x32_console // fallback for unknown consoles
        }
    }

    fun onEvent(event: ConnectionEvent) {


        when (event) {
            is ConnectionEvent.DemoButtonClick -> {
                // The demo is persisted like a real device, so the saved IP is the loopback
                // address used by the demo console entry.
                preferenceManager.saveDeviceIp("127.0.0.1")
                preferenceManager.saveDeviceName("Demo")

                _state.update { it.copy(savedDeviceIp = "127.0.0.1") }
                mxqServiceConnection.startDemoMode(4)

                // Searching is stopped before navigating so discovery doesn't keep running behind
                // the dashboard.
                stopSearching()

                _state.update { it.copy(destination = Screen.Dashboard.route) }
            }

            is ConnectionEvent.DashboardNavigate -> {
                stopSearching()
                _state.update { it.copy(destination = Screen.Dashboard.route) }
            }

            is ConnectionEvent.WifiButtonClick -> {
                val destination = Screen.Connection.route
                _state.update { it.copy(destination = destination) }
            }

            is ConnectionEvent.RescanButtonClick -> {
                // This guard ensures that only one rescan and one stop timer are active at a time.
                // Without it, repeated taps would stack delayed stops.
                if (!_state.value.isSearching) {
                    // Real scan start
                    startSearching()
                    Log.w("ConnectionViewModel", "Rescanning Started")

                    // Update UI
                    _state.update { state ->
                        state.copy(isSearching = true)
                    }
                    viewModelScope.launch {
                        // A rescan runs for 7 s and then stops through the same path as a manual
                        // stop, which resets isSearching.
                        delay(7000)
                        onEvent(ConnectionEvent.StopSearching)
                    }
                } else {
                    Log.w("ConnectionViewModel", "Search already running \u2014 ignoring")
                }
            }

            is ConnectionEvent.ManualButtonClick -> {
                _state.update { state ->
                    state.copy(shouldShowManualButton = false)
                }
            }

            is ConnectionEvent.StopSearching -> {
                stopSearching()
            }

            is ConnectionEvent.InitiateManualConnection -> {
                viewModelScope.launch {
                    // If neither port replies, the manual connection stops silently.
                    val mixer = detectMixerConnection(event.deviceIp) ?: return@launch
                    println("Checcking connection ${mixer.name}")

                    val consoleInfo = checkMixerConnection(
                        ip = event.deviceIp,
                        mixerType = mixer
                    )
                    println("Checcking connection2 ${consoleInfo?.model}")

                    val consoleInfo2 = checkMixerConnection(
                        ip = event.deviceIp,
                        mixerType = mixer
                    )

                    // The console event is raised only when a reply was parsed into a ConsoleInfo.
                    consoleInfo2?.let { onEvent(ConnectionEvent.ConnectToConsole(it)) }
                }
            }

            is ConnectionEvent.ConnectToConsole -> {
                // Start the service if needed
                mxqServiceConnection.startIfNeeded()

                // Bind to service if not already bound
                if (!mxqServiceConnection.bound) {
                    Log.d("Service", "Service Unbinded, Trying binding")
                    mxqServiceConnection.bindService()
                }
                val factory = VelrarioConsoleFactory()
                // Resolution order is an exact model+version match, then the latest definition for
                // that model, then null if the model is unknown. connectToConsole receives
                // whatever is left.
                var baseConsole: BaseConsole? = if (event.console.model != null && event.console.version != null)
                    factory.getConsole(event.console.model!!, event.console.version!!) else null

                if (baseConsole == null) {
                    baseConsole = if (event.console.model != null)
                        factory.getLatestConsole(event.console.model!!) else null
                }
                connectToConsole(event.console, baseConsole)

                // A missing remote address is stored as an empty string, the same value
                // StopService writes.
                val savedIp =
                    event.console.remoteIpAddress?.hostAddress ?: ""
                preferenceManager.saveDeviceIp(savedIp)
                preferenceManager.saveDeviceName(event.console.name ?: "")

                _state.update {
                    it.copy(
                        savedDeviceIp = savedIp,
                        savedDeviceName = event.console.name ?: ""
                    )
                }
            }

            is ConnectionEvent.StopService -> {
                preferenceManager.clearDeviceIp()
                _state.update {
                    it.copy(
                        savedDeviceIp = "",
                        savedDeviceName = ""
                    )
                }
                // Unbinding and binding again gives the service a fresh connection after the saved
                // device is forgotten.
                mxqServiceConnection.unbindService()
                mxqServiceConnection.bindService()
            }
        }
    }

    fun connectToConsole(console: ConsoleInfo, baseConsole: BaseConsole?) {
        mxqServiceConnection.createConsole(
            console = console,
            baseConsole = baseConsole,
            sceneCount = -1,
            object : INetworkSync {
                override fun progressChanged(percent: Int) {
                    _state.update {
                        it.copy(
                            syncState = SyncState.InProgress(percent)
                        )
                    }
                }

                override fun complete() {
                    _state.update {
                        it.copy(
                            syncState = SyncState.Completed
                        )
                    }
                }

                override fun error(errorMsg: String?) {
                    _state.update {
                        it.copy(
                            syncState = SyncState.Error(errorMsg ?: "Something Went Wrong")
                        )
                    }
                }
            }
        )
    }

    fun getServiceStatus(): String {
        return "Bound ${mxqServiceConnection.bound}"
    }

    /**
     * Returning to Idle lets the next sync start from a clean state instead of showing the last
     * result.
     */
    fun resetSyncState() {
        _state.update {
            it.copy(syncState = SyncState.Idle)
        }

    }

    suspend fun checkX32Connection(ip: String, port: Int = 10023): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val socket = DatagramSocket()
                // receive() throws SocketTimeoutException after 1 s with no reply, which is
                // reported as false.
                socket.soTimeout = 1000 // 1 sec timeout

                val request = "/xinfo".toByteArray(Charsets.US_ASCII)
                val packet = DatagramPacket(
                    request,
                    request.size,
                    InetAddress.getByName(ip),
                    port
                )

                socket.send(packet)

                val buffer = ByteArray(1024)
                val responsePacket = DatagramPacket(buffer, buffer.size)

                socket.receive(responsePacket)
                socket.close()

                // Any reply counts as reachable; the response content is ignored.
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
    }

    suspend fun checkMixerConnection(
        ip: String,
        mixerType: MixerType
    ): ConsoleInfo? = withContext(Dispatchers.IO) {

        try {
            DatagramSocket().use { socket ->
                socket.soTimeout = 1000

                val request = "/xinfo".toByteArray(Charsets.US_ASCII)
                val packet = DatagramPacket(
                    request,
                    request.size,
                    InetAddress.getByName(ip),
                    mixerType.port
                )

                socket.send(packet)

                val buffer = ByteArray(1024)
                val response = DatagramPacket(buffer, buffer.size)
                socket.receive(response)

                // The reply is split on NUL bytes and blank pieces are dropped. This also removes
                // the zero padding of the 1024-byte buffer, so only the text fields are left, with
                // raw[0] expected to be the address "/xinfo".
                val raw = response.data
                    .decodeToString()
                    .split("\u0000")
                    .filter { it.isNotBlank() }

                if (raw.size >= 4 && raw[0] == "/xinfo") {
                    ConsoleInfo(
                        image = R.drawable.m32c,
                        name = raw[3],
                        model = raw[4],
                        version = raw[5],
                        remoteIpAddress = InetAddress.getByName(ip),
                        port = mixerType.port
                    )
                } else null
            }

        } catch (e: Exception) {
            // Any failure, including a 1 s receive timeout, unresolved host or unexpected reply,
            // yields null, and no connection is attempted.
            null
        }
    }

    suspend fun detectMixerConnection(ip: String): MixerType? =
        withContext(Dispatchers.IO) {

            val ports = listOf(
                10023 to MixerType.X32,
                10024 to MixerType.XR18
            )
            val request = "/xinfo".toByteArray(Charsets.US_ASCII)

            // Ports are probed in the listed order, and the first one that answers decides the
            // type. Any datagram counts as an answer; its content is not checked. With 800 ms per
            // try, an unreachable IP costs about 1.6 s before null is returned.
            for ((port, type) in ports) {
                try {
                    DatagramSocket().use { socket ->
                        socket.soTimeout = 800
                        val packet = DatagramPacket(
                            request, request.size,
                            InetAddress.getByName(ip), port
                        )

                        socket.send(packet)

                        val buffer = ByteArray(1024)
                        val response = DatagramPacket(buffer, buffer.size)

                        socket.receive(response)
                    }

                    return@withContext type
                } catch (_: Exception) {
                }
            }
            null
        }



}
