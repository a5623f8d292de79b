/*
 * Drives the console connection and dashboard screens from one state flow. UI events arrive
 * through onEvent, which updates MajorViewState, saves device details in PreferenceManager and
 * hands search, service binding and console creation to MXQServiceConnection. Manual connections
 * probe an address with "/xinfo" UDP datagrams on the two MixerType ports, then build a
 * ConsoleInfo from the NUL-separated reply. Once a console is connected, loadDashboard gathers its
 * channels into one list and starts collectors for the bus selection and the network status. Each
 * bus change reloads the MCA groups saved for that device and bus, and every group edit writes
 * them back on the IO dispatcher.
 */
package com.velrario.android.control.app.x32q.presentation.main

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velrario.android.control.app.x32q.R
import com.velrario.android.control.app.x32q.Utils.isX32
import com.velrario.android.control.app.x32q.data.network.console.channel.BaseChannel
import com.velrario.android.control.app.x32q.data.network.console.channel.BaseInternalMCA
import com.velrario.android.control.app.x32q.data.network.console.channel.MCAFileManagerV2
import com.velrario.android.control.app.x32q.data.network.console.x32.console.X32_Base
import com.velrario.android.control.app.x32q.data.network.INetworkSync
import com.velrario.android.control.app.x32q.data.network.console.BaseConsole
import com.velrario.android.control.app.x32q.data.network.console.ConsoleInfo
import com.velrario.android.control.app.x32q.data.network.console.factory.VelrarioConsoleFactory
import com.velrario.android.control.app.x32q.data.settings.PreferenceManager
import com.velrario.android.control.app.x32q.navigation.Screen
import com.velrario.android.control.app.x32q.service.MXQService
import com.velrario.android.control.app.x32q.service.MXQServiceConnection
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Kotlin runs property initializers and init blocks in declaration order, so during construction
 * _state exists when init runs but _networkStatus does not yet.
 */
@HiltViewModel
class MajorViewModel @Inject constructor(
    private val mxqServiceConnection: MXQServiceConnection,
    private val preferenceManager: PreferenceManager,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Each mixer family answers on its own UDP port; detectMixerConnection probes X32 before XR18,
     * so an address answering on both is reported as X32.
     */
    enum class MixerType(val port: Int) {
        X32(10023),
        XR18(10024)
    }

    /**
     * Internal rather than private, so code elsewhere in the module can write it; screens read the
     * read-only state below.
     */
    internal val _state = MutableStateFlow(MajorViewState())
    val state = _state.asStateFlow()

    /**
     * Because it sits above _networkStatus, initListeners must only use members declared before
     * this block.
     */
    init {
        initListeners()
    }

    /**
     * Reads CONNECTED until observeNetwork copies in the service's status; if the service is not
     * bound when the dashboard loads, it keeps this value.
     */
    private val _networkStatus = MutableStateFlow(MXQService.NetworkStatus.CONNECTED)
    val networkStatus: StateFlow<MXQService.NetworkStatus> = _networkStatus


    /**
     * The last saved IP and name fill the state, with empty strings when none are saved, and
     * isSearching is set here because startSearching does not set it.
     */
    fun startConnection() {
        _state.update {
            it.copy(
                isSearching = true,
                connectedDeviceIp = preferenceManager.getDeviceIp() ?: "",
                connectedDeviceName = preferenceManager.getDeviceName() ?: ""
            )
        }
        startSearching()
    }

    private fun getLocalIpAddress(): String? =
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }?.hostAddress

    fun getSavedIp(): String {
        return preferenceManager.getManualDeviceIp() ?: getLocalIpAddress() ?: "0.0.0.0"
    }

    fun saveIp(ip: String) {
        preferenceManager.saveManualDeviceIp(ip)
    }

    fun startSearching() {
        mxqServiceConnection.startNetworkSearch()
    }

    /**
     * Clears only isSearching; callers that start a scan set the flag themselves, as
     * startConnection and the rescan handler do.
     */
    fun stopSearching() {
        mxqServiceConnection.stopSearch()
        _state.update {
            it.copy(
                isSearching = false,
            )
        }
    }

    /**
     * Publishes a fixed demo console before any search, then collects the service's discovered
     * consoles for as long as viewModelScope lives.
     */
    private fun initListeners() {

        // getByName on a literal IPv4 string parses it without a DNS query, so this runs on the
        // constructing thread without touching the network.
        val demoConsoleInfo = ConsoleInfo(
            imgRes = R.drawable.x32_console,
            name = "Demo",
            model = "X32",
            version = "1.0",
            remoteIpAddress = InetAddress.getByName("127.0.0.1"),
            port = MixerType.X32.port
        )
        _state.update {
            it.copy(
                demoConsole = demoConsoleInfo
            )
        }

        // The collector is handed this view model; the collection stops when viewModelScope is
        // cancelled.
        viewModelScope.launch {
            mxqServiceConnection.consoles.collect(DiscoveredConsolesCollector(this@MajorViewModel))
        }
    }

    /**
     * Branches are tested top to bottom with case-insensitive substring matches, so a name must
     * come before any shorter name it contains: "X32Core" hits x32core before x32c, and "M32RLive"
     * hits m32rlive before m32r. A null model matches no branch and gets the fallback drawable.
     */
    internal fun fetchImageForConsole(console: ConsoleInfo): Int {
        // Map model to drawable
        return when {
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

    /**
     * Runs on the caller's thread. Only the rescan timer, the manual connection and the MCA saves
     * launch coroutines. Navigation is requested by setting navigateTo in the state.
     */
    fun onEvent(event: MajorViewEvent) {


        when (event) {
            is MajorViewEvent.DemoButtonClick -> {
                // Demo mode is saved like a real device, so later MCA files are keyed by the name
                // "Demo".
                preferenceManager.saveDeviceIp("127.0.0.1")
                preferenceManager.saveDeviceName("Demo")

                _state.update { it.copy(connectedDeviceIp = "127.0.0.1") }
                mxqServiceConnection.startDemoMode(4)

                // Stopping the search here also resets isSearching before the dashboard route is
                // set.
                stopSearching()

                _state.update { it.copy(navigateTo = Screen.Dashboard.route) }
            }

            is MajorViewEvent.DashboardNavigate -> {
                stopSearching()
                _state.update { it.copy(navigateTo = Screen.Dashboard.route) }
            }

            is MajorViewEvent.WifiButtonClick -> {
                val destination = Screen.Connection.route
                _state.update { it.copy(navigateTo = destination) }
            }

            is MajorViewEvent.RescanButtonClick -> {
                // Cleared first, so an earlier "not found" flag is reset even when a search is
                // already running and the tap is ignored.
                _state.update { it.copy(noConsoleFound = false) }
                // isSearching keeps scans from overlapping: a second tap during a scan only logs.
                // Each scan started here sends StopSearching to itself after 7000 ms.
                if (!_state.value.isSearching) {
                    // Real scan start
                    startSearching()
                    Log.w("ConnectionViewModel", "Rescanning Started")

                    // Update UI
                    _state.update { state ->
                        state.copy(isSearching = true)
                    }
                    // Launched in viewModelScope, so clearing the view model cancels the pending
                    // stop.
                    viewModelScope.launch {
                        delay(7000)
                        onEvent(MajorViewEvent.StopSearching)
                    }
                } else {
                    Log.w("ConnectionViewModel", "Search already running \u2014 ignoring")
                }
            }

            is MajorViewEvent.ManualButtonClick -> {
                _state.update { state ->
                    state.copy(noConsoleFound = false)
                }
            }

            is MajorViewEvent.StopSearching -> {
                stopSearching()
            }

            is MajorViewEvent.InitiateManualConnection -> {
                // The probes run on the IO dispatcher inside the called functions; the outcome is
                // reported back in this coroutine through ConnectToConsole or noConsoleFound.
                viewModelScope.launch {
                    // If neither port replies, the popup says that no console was found.
                    val mixer = detectMixerConnection(event.deviceIp)
                        ?: return@launch _state.update { it.copy(noConsoleFound = true) }
                    println("Checcking connection ${mixer.name}")

                    val consoleInfo = checkMixerConnection(
                        ip = event.deviceIp,
                        mixerType = mixer
                    )
                    println("Checcking connection2 ${consoleInfo?.model}")

                    // Only this second query decides the outcome. A null result, for example a
                    // reply with fewer than four fields or a timeout, sets noConsoleFound.
                    val consoleInfo2 = checkMixerConnection(
                        ip = event.deviceIp,
                        mixerType = mixer
                    )

                    // A successful reply is sent again as ConnectToConsole, so manual and
                    // discovered consoles take one connection path.
                    consoleInfo2?.let { onEvent(MajorViewEvent.ConnectToConsole(it)) }
                        ?: _state.update { it.copy(noConsoleFound = true) }
                }
            }

            is MajorViewEvent.ConnectToConsole -> {
                // Start the service if needed
                mxqServiceConnection.startIfNeeded()

                // Bind to service if not already bound
                if (!mxqServiceConnection.bound) {
                    Log.d("Service", "Service Unbinded, Trying binding")
                    mxqServiceConnection.bindService()
                }
                // The exact model and version are tried first. When that yields null, the latest
                // definition for the model is used, and with no model baseConsole stays null and
                // is still passed on.
                val factory = VelrarioConsoleFactory()
                var baseConsole: BaseConsole? = if (event.console.model != null && event.console.version != null)
                    factory.getConsole(event.console.model, event.console.version) else null

                if (baseConsole == null) {
                    baseConsole = if (event.console.model != null)
                        factory.getLatestConsole(event.console.model) else null
                }
                connectToConsole(event.console, baseConsole)

                // A console without an address is saved as an empty IP, and the same value goes
                // into the state.
                val savedIp =
                    event.console.remoteIpAddress?.hostAddress ?: ""
                preferenceManager.saveDeviceIp(savedIp)
                preferenceManager.saveDeviceName(event.console.name ?: "")

                _state.update {
                    it.copy(
                        connectedDeviceIp = savedIp,
                        connectedDeviceName = event.console.name ?: ""
                    )
                }
            }

            is MajorViewEvent.StopService -> {
                // Only the IP is cleared in preferences; the saved device name remains there even
                // though the state's name is blanked.
                preferenceManager.clearDeviceIp()
                _state.update {
                    it.copy(
                        connectedDeviceIp = "",
                        connectedDeviceName = ""
                    )
                }
                mxqServiceConnection.unbindService()
                mxqServiceConnection.bindService()
                _state.update { it.copy(navigateTo = Screen.Connection.route) }
            }

            is MajorViewEvent.UpdateFader -> {
                // Sets the level returned by the connected console's send adapters for this
                // channel and the selected sendsID. A null anywhere in that chain drops the event
                // without effect.
                mxqServiceConnection.connectedConsole?.getSendAdapters(
                    event.channel,
                    _state.value.sendsID
                )?.level?.set(event.newValue, this)
            }

            is MajorViewEvent.UpdatePan -> {
                event.channel.mix?.pan?.set(event.newValue, this)
            }

            is MajorViewEvent.UpdateMainFader -> {
                // Unlike UpdateFader, this sets the channel's own fader and does not depend on the
                // selected bus.
                event.channel.fader?.set(event.newValue, this)
            }

            is MajorViewEvent.UpdateMasterMute -> {
                val console = _state.value.console
                if (console != null && console.isX32()) {
                    // The switch is inverted: newValue true sets on to false.
                    event.channel.on?.set(!event.newValue, this)
                } else {
                    event.channel.on?.set(!event.newValue, this)
                }
            }

            is MajorViewEvent.UpdateChannelMute -> {
                val console = _state.value.console
                // On X32 the mute switches the channel's send to the selected bus
                if (console != null && console.isX32()) {
                    // Here newValue true turns the selected send's toGroup switch off. A missing
                    // mix, send or toGroup drops the event.
                    event.channel.mix?.sends?.get(_state.value.sendsID)?.toGroup?.set(!event.newValue, this)
                } else {
                    event.channel.on?.set(!event.newValue, this)
                }
            }

            is MajorViewEvent.SendsItemSelected -> {
                // The bus is saved together with the device name, which observeSendsIdChanges
                // checks. Writing a new sendsID makes that collector reload the MCA groups for the
                // new bus.
                preferenceManager.saveSelectedBus(event.sendsID)
                _state.value = _state.value.copy(sendsID = event.sendsID)
            }

            is MajorViewEvent.AddToMCAGroup -> {
                // A group missing at mcaIndex, whether past the end or null, is created with a
                // null converter and stored into the list below.
                val currentGroups = state.value.mcaGroups
                val mcaGroup = currentGroups.getOrElse(event.mcaIndex) { null } ?: BaseInternalMCA(event.mcaIndex, null)

                // channelIndex is a dashboard index in the order loadDashboard builds, which can
                // differ from the console's channel numbering.
                val channel = _state.value.channels[event.channelIndex]
                if (channel != null) {
                    val currentConsole = _state.value.console
                    if (currentConsole != null) {
                        val stripAdapters = mxqServiceConnection.connectedConsole?.getSendAdapters(channel,_state.value.sendsID)
                        // Both levels pass through the console's dB converter before subtracting.
                        // Example: a send level converting to -10 and an MCA fader converting to
                        // -5 give a faderDelta of -5. A missing level counts as 0 before
                        // conversion, and a missing converter counts as 0 after.
                        val newValue = currentConsole.converter?.dBConverter?.getValue(
                            stripAdapters?.level?.get()?.toFloat() ?: 0f)
                        val mcaValue = currentConsole.converter?.dBConverter?.getValue(
                            mcaGroup.fader?.value?.toFloat() ?: 0f)
                        val delta = (newValue ?: 0f) - (mcaValue ?: 0f)
                        println("Delta Value here >>>> " + delta + ": ch " + channel.fader?.osc + " value >> " + newValue + " -  mca value >> "  +mcaValue)
                        mcaGroup.add(
                            console = currentConsole,
                            channel = channel,
                            channelID = event.channelIndex,
                            sendID = _state.value.sendsID,
                            faderDelta = (newValue ?: 0f) - (mcaValue ?: 0f)
                        )
                    }
                }



                // The list is padded with nulls so set stays in bounds. Example: with 2 groups and
                // mcaIndex 4, three nulls are added to reach size 5.
                val updatedGroups = state.value.mcaGroups.toMutableList().apply {
                    while (size <= event.mcaIndex) add(null)
                    set(event.mcaIndex, mcaGroup)
                }

                // A channel maps to a single MCA index, so putting it replaces any earlier
                // assignment in this map.
                val updatedAssignments = state.value.channelAssignments.toMutableMap().apply {
                    put(event.channelIndex, event.mcaIndex)
                }

                _state.update {
                    it.copy(
                        mcaGroups = updatedGroups,
                        channelAssignments = updatedAssignments
                    )
                }

                // The snapshot is filed under the bus selected at the time of this call.
                saveMCAStateAsync(updatedGroups.toList())
            }

            is MajorViewEvent.RemoveFromMCAGroup -> {
                // apply mutates each existing group in place and returns it, so the new list holds
                // the same objects. remove is called on every group, not only the one the channel
                // was assigned to.
                val updatedGroups = _state.value.mcaGroups.map { group ->
                    group?.apply {
                        remove(event.channelIndex)
                    }
                }

                val updatedAssignments =
                    _state.value.channelAssignments.toMutableMap().apply {
                        remove(event.channelIndex)
                    }

                _state.update {
                    it.copy(
                        mcaGroups = updatedGroups,
                        channelAssignments = updatedAssignments
                    )
                }

                saveMCAStateAsync(updatedGroups.toList())
            }

            is MajorViewEvent.ClearMCAGroup -> {
                // Clearing mutates the group object in place. An out-of-range index skips the
                // clear, but assignments for that index are still dropped and the list is still
                // saved.
                val updatedGroups = _state.value.mcaGroups.toMutableList().apply {
                    if (event.mcaIndex in 0 until size) {
                        this[event.mcaIndex]?.clear()
                    }
                }

                // Remove assignments for this MCA
                val updatedAssignments = _state.value.channelAssignments
                    .filterValues { it != event.mcaIndex }
                    .toMutableMap()

                _state.update {
                    it.copy(
                        mcaGroups = updatedGroups,
                        channelAssignments = updatedAssignments
                    )
                }

                saveMCAStateAsync(updatedGroups.toList())
            }

            is MajorViewEvent.UpdateMCAJSON -> {
                // Save MCA groups to file
                saveMCAStateAsync(_state.value.mcaGroups.toList())
            }

            is MajorViewEvent.OnSelectFilerMCAGroup -> {
                // filteredMCAChannel is the group at the filter's index, or null when the filter
                // is null or the index is past the end of the list.
                _state.update {
                    it.copy(
                        selectedFilterMcaGroup = event.filter,
                        filteredMCAChannel = event.filter?.mcaIndex?.let { index -> it.mcaGroups.getOrNull(index) }
                    )
                }
            }
        }
    }

    /**
     * Sync progress from the service lands in syncState: InProgress(percent) while loading, then
     * Completed or Error, with a default message when the error text is null. resetSyncState
     * returns it to Idle.
     */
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

    fun resetSyncState() {
        _state.update {
            it.copy(syncState = SyncState.Idle)
        }

    }

    /**
     * Returns true as soon as any datagram arrives within 1 s after sending "/xinfo"; the reply is
     * not parsed. Unknown hosts, timeouts and send errors all give false after the stack trace is
     * printed.
     */
    suspend fun checkX32Connection(ip: String, port: Int = MixerType.X32.port): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val socket = DatagramSocket()
                socket.soTimeout = 1000 // 1 sec timeout

                // The same request bytes are used by all three probes in this class.
                val request = "/xinfo".toByteArray(Charsets.US_ASCII)
                val packet = DatagramPacket(
                    request,
                    request.size,
                    InetAddress.getByName(ip),
                    port
                )

                socket.send(packet)

                // A reply longer than 1024 bytes is cut to the buffer size by receive, which does
                // not matter here because only its arrival is checked.
                val buffer = ByteArray(1024)
                val responsePacket = DatagramPacket(buffer, buffer.size)

                // The socket is closed whether a reply comes or the read times out.
                try { socket.receive(responsePacket) } finally { socket.close() }

                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
    }

    /**
     * Sends "/xinfo" on the mixer type's port and turns the reply into a ConsoleInfo. use closes
     * the socket on every path, and any exception, including the 1 s receive timeout, gives null.
     */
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

                // data is the whole 1024-byte buffer, so the unused zero bytes split into empty
                // pieces that the filter drops along with blank ones. Example: pieces "/xinfo", a,
                // b, c, d, e give name c, model d and version e; with exactly four pieces, model
                // and version are null.
                val raw = response.data
                    .decodeToString()
                    .split("\u0000")
                    .filter { it.isNotBlank() }

                // A reply with fewer than four pieces, or whose first piece is not "/xinfo",
                // counts as no console.
                if (raw.size >= 4 && raw[0] == "/xinfo") {
                    ConsoleInfo(
                        imgRes = R.drawable.m32c,
                        name = raw[3],
                        model = raw.getOrNull(4),
                        version = raw.getOrNull(5),
                        remoteIpAddress = InetAddress.getByName(ip),
                        port = mixerType.port
                    )
                } else null
            }

        } catch (e: Exception) {
            null
        }
    }

    /**
     * Tries X32, then XR18, each with an 800 ms timeout, and returns the first type whose port
     * answers with any datagram. For a host that never answers, this waits about 1.6 s in total
     * before returning null.
     */
    suspend fun detectMixerConnection(ip: String): MixerType? =
        withContext(Dispatchers.IO) {

            val ports = listOf(
                MixerType.X32.port to MixerType.X32,
                MixerType.XR18.port to MixerType.XR18
            )
            val request = "/xinfo".toByteArray(Charsets.US_ASCII)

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

                    // Reached only when receive returned. The empty catch moves on to the next
                    // port after a timeout or any other error.
                    return@withContext type
                } catch (_: Exception) {
                }
            }
            null
        }

    /** Shows the connected console on the dashboard: its channels, colours, bus and MCA groups. */
    fun loadDashboard() {
        // Initialize channels
        val channelxlrCount =
            mxqServiceConnection.connectedConsole?.information?.channelCount?.xlrCount ?: 0
        val channels = mutableListOf<BaseChannel?>()

        // Channel lists for XLR inputs, stereo aux inputs and FX returns are appended in that
        // order. Dashboard indices follow this order and can differ from console channel indices.
        // With no console the counts are 0; missing channels are dropped below.
        for (i in 0 until channelxlrCount) {
            channels += mxqServiceConnection.connectedConsole?.channels?.get(i)
        }

        // Add stereo aux input channels
        val stereoAuxInOffset = mxqServiceConnection.connectedConsole?.information?.channelCount?.steroAuxInOffset ?: 0
        val steroAuxInCount = mxqServiceConnection.connectedConsole?.information?.channelCount?.stereoAuxInCount ?: 0
        // Example: an offset of 32 and a count of 8 append console channels 32 through 39, after
        // all the XLR channels.
        for (i in stereoAuxInOffset until stereoAuxInOffset+steroAuxInCount) {
            channels += mxqServiceConnection.connectedConsole?.channels?.get(i)
        }

        // Add fx return channels
        val fxReturnOffset = mxqServiceConnection.connectedConsole?.information?.channelCount?.fxReturnOffset ?:0
        val fxReturnCount = mxqServiceConnection.connectedConsole?.information?.channelCount?.fxReturnCount ?: 0
        for (i in fxReturnOffset until fxReturnOffset+fxReturnCount) {
            channels += mxqServiceConnection.connectedConsole?.channels?.get(i)
        }

        // Update state
        _state.update { currentState ->
            currentState.copy(
                console = mxqServiceConnection.connectedConsole,
                channels = channels.filterNotNull(),
                colorList = mxqServiceConnection.connectedConsole?.information?.colorInformation?.colors
                    ?: emptyList()
            )
        }
        // Start observing sendsId changes (one collector at a time; the dashboard loads on every entry)
        observeSendsIdChanges()

        // Register for device events
        mxqServiceConnection.registerEvents()

        // Observe network status.
        observeNetwork()

    }

    /**
     * Hold the current collectors so that each loadDashboard call can cancel the previous one
     * before starting a new one.
     */
    private var networkJob: Job? = null
    private var sendsIdJob: Job? = null

    /** Collect NetworkIO status from the service **/
    private fun observeNetwork() {
        // Returns without observing if the service is not bound yet. In that case the status stays
        // at its initial CONNECTED until the dashboard loads again.
        val networkFlow = (mxqServiceConnection.service.value as? MXQService)?.networkStatus ?: return

        networkJob?.cancel()
        // Each status the service emits is copied into _networkStatus until the job is cancelled
        // or viewModelScope ends.
        networkJob = networkFlow
            .onEach { s -> _networkStatus.value = s }
            .launchIn(viewModelScope)
    }

    /** Load existing MCA groups from file or create new ones **/

    fun loadMCAGroups() {
        // Reads the console and sendsID from the state, so saved groups are found only after
        // loadDashboard has set the console. With no console, the defaults are used.
        Log.d("DashboardViewModel", "loadMCAGroups called")

        val savedGroups = state.value.console?.let {
            val deviceIp = (mxqServiceConnection.service.value as? MXQService)?.networkIO?.getRemoteIP()
            val deviceName = preferenceManager.getDeviceName() ?: ""
            // Files are keyed by the saved device name with spaces turned into underscores plus
            // the bus, matching saveMCAStateAsync. Devices saved under the same name therefore
            // share files.
            MCAFileManagerV2.loadMCAStateForDevice(
                context,
                deviceName.replace(" ", "_"),
                _state.value.sendsID,
                it
            )
        }

        if (savedGroups != null) {
            Log.d("DashboardViewModel", "Successfully loaded saved MCA groups")
        } else {
            Log.d("DashboardViewModel", "No saved MCA groups found, creating default ones")
        }

        // X32_Base.mcaCount groups numbered from 0, each with the console's converter, are built
        // on every call and used only when nothing was loaded.
        val defaultGroups = mutableListOf<BaseInternalMCA>().apply {
            repeat(X32_Base.mcaCount) { i ->
                add(BaseInternalMCA(i, state.value.console?.converter))
            }
        }
        val mcaGroups = savedGroups?.toMutableList() ?: defaultGroups

        Log.d("DashboardViewModel", "MCA groups count: ${mcaGroups.size}")

        // Update state with loaded groups
        _state.value = _state.value.copy(
            mcaGroups = mcaGroups
        )

        // Rebuild channel assignments map
        val assignments = mcaGroups.flatMapIndexed { mcaIndex, group ->
            group?.getSources().orEmpty().map {
             // Each source's channelID becomes a key pointing to its group index. toMap keeps the
             // last pair, so channel 3 found in groups 0 and 2 maps to 2.
             it.channelID.toInt() to mcaIndex
            }
        }.toMap()

        // Groups and assignments are written in two separate steps, so a collector can briefly see
        // the new groups with the old assignments.
        _state.value = _state.value.copy(
            channelAssignments = assignments
        )
    }

    private fun saveMCAStateAsync(updatedGroups: List<BaseInternalMCA?>) {
        // The groups are filed under the bus they were edited on, even if the bus changes before
        // the job runs.
        val sendsID = _state.value.sendsID
        // A failed save is only logged and never reaches the state. The job is dropped if
        // viewModelScope ends before it finishes.
        viewModelScope.launch(Dispatchers.IO) { // Save operation on background thread
            try {
                val deviceName = preferenceManager.getDeviceName() ?: ""
                MCAFileManagerV2.saveMCAStateForDevice(
                    context,
                    deviceName.replace(" ", "_"),
                    sendsID,
                    updatedGroups
                )
                Log.d("DashboardViewModel", "MCA state saved successfully")
            } catch (e: Exception) {
                Log.e("DashboardViewModel", "Error saving MCA state", e)
            }
        }
    }

    /**
     * The saved bus is restored only when it was saved for the current device name; otherwise, or
     * when the saved id is null, bus 0 is used. Example: a saved pair (Desk A, 3) gives 3 while
     * Desk A is the device, and 0 for Desk B.
     */
    private fun observeSendsIdChanges() {
        // Get current bus selection from preferences
        val (deviceName, sendsId) = preferenceManager.getSelectedBus()
        val initialSendsId =
            if (deviceName != null && deviceName == preferenceManager.getDeviceName()) sendsId ?: 0 else 0
        _state.value = _state.value.copy(
            sendsID = initialSendsId
        )
        // Observe changes to sendsID and reload MCA groups when it changes
        sendsIdJob?.cancel()
        // A StateFlow gives a new collector its current value, so loadMCAGroups runs once at once
        // and then on each distinct sendsID. Selecting the same bus again triggers no reload.
        sendsIdJob = viewModelScope.launch {
            state.map { it.sendsID }
                .distinctUntilChanged()
                .collect {
                    loadMCAGroups()
                }
        }
    }
}
