package com.velrario.android.control.app.x32q.presentation.dashboard

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velrario.android.control.app.x32q.Utils
import com.velrario.android.control.app.x32q.data.network.console.channel.BaseChannel
import com.velrario.android.control.app.x32q.data.network.console.channel.BaseInternalMCA
import com.velrario.android.control.app.x32q.data.network.console.channel.MCAFileManagerV2
import com.velrario.android.control.app.x32q.data.network.console.x32.console.X32_Base
import com.velrario.android.control.app.x32q.data.settings.PreferenceManager
import com.velrario.android.control.app.x32q.navigation.Screen
import com.velrario.android.control.app.x32q.service.MXQService
import com.velrario.android.control.app.x32q.service.MXQServiceConnection
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DashboardViewModel @Inject constructor(
    private val mxqServiceConnection: MXQServiceConnection,
    private val preferenceManager: PreferenceManager,
    @ApplicationContext private val context: Context
) : ViewModel() {

    private val _state = MutableStateFlow(DashboardState())
    val state = _state.asStateFlow()

    /**
     * Starts as CONNECTED until the service flow emits.
     */
    private val _networkStatus = MutableStateFlow(MXQService.NetworkStatus.CONNECTED)
    val networkStatus: StateFlow<MXQService.NetworkStatus> = _networkStatus

    init {
        // Initialize channels
        val channelxlrCount =
            mxqServiceConnection.connectedConsole?.information?.channelCount?.xlrCount ?: 0
        val channels = mutableListOf<BaseChannel?>()

        // Channel lists for XLR inputs, stereo aux inputs and FX returns are appended in that
        // order. Dashboard indices follow this order and can differ from console channel indices.
        // A null console still adds null entries for each count.
        for (i in 0 until channelxlrCount) {
            channels += mxqServiceConnection.connectedConsole?.channels?.get(i)
        }

        // Add stereo aux input channels
        val stereoAuxInOffset = mxqServiceConnection.connectedConsole?.information?.channelCount?.steroAuxInOffset ?: 0
        val steroAuxInCount = mxqServiceConnection.connectedConsole?.information?.channelCount?.stereoAuxInCount ?: 0
        // Covers the half-open range from offset to offset+count, e.g. offset 32 with count 8
        // reads channels 32 to 39.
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
                channels = channels,
                colors = mxqServiceConnection.connectedConsole?.information?.colorInformation?.colors
                    ?: emptyList()
            )
        }
        // Start observing sendsId changes
        observeSendsIdChanges()

        // Register for device events
        mxqServiceConnection.registerEvents()

        // Observe network status.
        observeNetwork()

    }

    /** Collect NetworkIO status from the service **/
    private fun observeNetwork() {
        // Returns without observing if the service is not bound yet. In that case the status stays
        // at its initial CONNECTED for this ViewModel's lifetime.
        val networkFlow = (mxqServiceConnection.service.value as? MXQService)?.networkStatus ?: return

        networkFlow
            .onEach { s -> _networkStatus.value = s }
            .launchIn(viewModelScope)
    }

    /** Load existing MCA groups from file or create new ones **/

    fun loadMCAGroups() {
        Log.d("DashboardViewModel", "loadMCAGroups called")

        // With no console, savedGroups is null and the defaults below are used.
        val savedGroups = state.value.console?.let {
            val deviceIp = (mxqServiceConnection.service.value as? MXQService)?.networkIO?.remoteIP
            // A missing name becomes an empty string, and spaces become underscores, matching the
            // key used by saveMCAStateAsync.
            val deviceName = preferenceManager.deviceName ?: ""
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

        // Built on every call even when saved groups are found; the count comes from X32_Base
        // regardless of the connected console.
        val defaultGroups = mutableListOf<BaseInternalMCA>().apply {
            repeat(X32_Base.getMcaCount()) { i ->
                add(BaseInternalMCA(i, state.value.console?.converter))
            }
        }
        // Saved groups take priority; the defaults are used only when loading returns null.
        val mcaGroups = savedGroups?.toMutableList() ?: defaultGroups

        Log.d("DashboardViewModel", "MCA groups count: ${mcaGroups.size}")

        // Update state with loaded groups
        _state.value = _state.value.copy(
            mcaGroups = mcaGroups
        )

        // Rebuild channel assignments map
        val assignments = mcaGroups.flatMapIndexed { mcaIndex, group ->
            group.sources.map {
             // Keys are channel IDs from the saved sources. If one channel appears in several
             // groups, toMap keeps the last group index.
             it.channelID.toInt() to mcaIndex
            }
        }.toMap()

        _state.value = _state.value.copy(
            channelAssignments = assignments
        )
    }

    fun onEvent(event: DashboardEvent) {
        when (event) {
            is DashboardEvent.StopService -> {
                // Unbinds before routing back to the connection screen.
                mxqServiceConnection.unbindService()
                _state.value = _state.value.copy(route = Screen.Connection.route)
            }

            is DashboardEvent.WifiButtonClick -> {
                _state.value = _state.value.copy(route = Screen.Connection.route)
            }

            is DashboardEvent.UpdateFader -> {
                mxqServiceConnection.connectedConsole?.getSendAdapters(
                    event.channel,
                    _state.value.sendsID
                )?.level?.set(event.newValue, this)
            }

            is DashboardEvent.UpdatePan -> {
                event.channel.mix?.pan?.set(event.newValue, this)
            }

            is DashboardEvent.UpdateMainFader -> {
                event.channel.fader?.set(event.newValue, this)
            }

            is DashboardEvent.UpdateMasterMute -> {
                val console = _state.value.console
                if (console != null && Utils.isX32(console)) {
                    // Both branches write the inverse of newValue to the channel's on switch, so
                    // true means muted.
                    event.channel.on?.set(!event.newValue, this)
                } else {
                    event.channel.on?.set(!event.newValue, this)
                }
            }

            is DashboardEvent.UpdateChannelMute -> {
                val console = _state.value.console
                // On X32 the mute switches the channel's send to the selected bus
                if (console != null && Utils.isX32(console)) {
                    // On X32 the mute flag is inverted into toGroup on the selected bus's send,
                    // leaving the channel's main on switch untouched.
                    event.channel.mix?.sends?.get(_state.value.sendsID)?.toGroup?.set(!event.newValue, this)
                } else {
                    event.channel.on?.set(!event.newValue, this)
                }
            }

            is DashboardEvent.SendsItemSelected -> {
                // Persisted before the state change, which triggers the MCA reload through
                // observeSendsIdChanges.
                preferenceManager.saveSelectedBus(event.sendsID)
                _state.value = _state.value.copy(sendsID = event.sendsID)
            }

            is DashboardEvent.AddToMCAGroup -> {
                val currentGroups = state.value.mcaGroups
                // An index past the current list yields a new group with no converter, unlike the
                // defaults built in loadMCAGroups.
                val mcaGroup = currentGroups.getOrElse(event.mcaIndex) { null } ?: BaseInternalMCA(event.mcaIndex, null)

                val channel = _state.value.channels[event.channelIndex]
                if (channel != null) {
                    val currentConsole = _state.value.console
                    if (currentConsole != null) {
                        val stripAdapters = mxqServiceConnection.connectedConsole?.getSendAdapters(channel,_state.value.sendsID)
                        val newValue = currentConsole.converter?.dbConverter?.getValue(
                            stripAdapters?.level?.get()?.toFloat() ?: 0f)
                        val mcaValue = currentConsole.converter?.dbConverter?.getValue(
                            mcaGroup.fader?.value?.toFloat() ?: 0f)
                        // Delta is the channel's send level minus the MCA fader level in dB. For
                        // example, a channel at -10 dB with the MCA at 0 dB gives -10, so the
                        // channel keeps its offset relative to the group. A missing converter or
                        // value counts as 0.
                        val delta = (newValue ?: 0f) - (mcaValue ?: 0f)
                        println("Delta Value here >>>> " + delta + ": ch " + channel.fader?.getOsc() + " value >> " + newValue + " -  mca value >> "  +mcaValue)
                        mcaGroup.add(
                            cs = currentConsole,
                            channel = channel,
                            index = event.channelIndex,
                            sendsID = _state.value.sendsID,
                            delta = (newValue ?: 0f) - (mcaValue ?: 0f)
                        )
                    }
                }



                val updatedGroups = state.value.mcaGroups.toMutableList().apply {
                    // Pads with nulls so set() can address an index beyond the current size, e.g.
                    // size 2 and mcaIndex 4 adds three nulls.
                    while (size <= event.mcaIndex) add(null)
                    set(event.mcaIndex, mcaGroup)
                }

                val updatedAssignments = state.value.channelAssignments.toMutableMap().apply {
                    // Keyed by event.channelIndex, the position in the dashboard channel list. A
                    // channel already in another MCA is reassigned here without being removed from
                    // that group's sources.
                    put(event.channelIndex, event.mcaIndex)
                }

                _state.update {
                    it.copy(
                        mcaGroups = updatedGroups,
                        channelAssignments = updatedAssignments
                    )
                }

                saveMCAStateAsync(updatedGroups.toList())
            }

            is DashboardEvent.RemoveFromMCAGroup -> {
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

            is DashboardEvent.ClearMCAGroup -> {
                val updatedGroups = _state.value.mcaGroups.toMutableList().apply {
                    // Out-of-range indices are ignored for the group list, but the matching
                    // assignments are still filtered out below.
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

            is DashboardEvent.UpdateMCAJSON -> {
                // Save MCA groups to file
                saveMCAStateAsync(_state.value.mcaGroups.toList())
            }
        }
    }


    private fun saveMCAStateAsync(updatedGroups: List<BaseInternalMCA?>) {
        // Reads sendsID when the job runs, not when it was launched. A bus switch in between can
        // file these groups under the new bus.
        viewModelScope.launch(Dispatchers.IO) { // Save operation on background thread
            try {
                val deviceName = preferenceManager.deviceName ?: ""
                MCAFileManagerV2.saveMCAStateForDevice(
                    context,
                    deviceName.replace(" ", "_"),
                    _state.value.sendsID,
                    updatedGroups
                )
                Log.d("DashboardViewModel", "MCA state saved successfully")
            } catch (e: Exception) {
                // Failures are only logged; the in-memory state is left as it was and no retry
                // happens.
                Log.e("DashboardViewModel", "Error saving MCA state", e)
            }
        }
    }

    /**
     * Restores the bus only when it was saved for the current device name, else falls back to 0.
     * Because distinctUntilChanged emits the first value, the collector always calls loadMCAGroups
     * once at startup, after this initial sendsID is set.
     */
    private fun observeSendsIdChanges() {
        // Get current bus selection from preferences
        val (deviceName, sendsId) = preferenceManager.selectedBus
        val initialSendsId =
            if (deviceName != null && deviceName == preferenceManager.deviceName) sendsId ?: 0 else 0
        _state.value = _state.value.copy(
            sendsID = initialSendsId
        )
        // Observe changes to sendsID and reload MCA groups when it changes
        viewModelScope.launch {
            state.map { it.sendsID }
                .distinctUntilChanged()
                .collect {
                    // Runs on every sendsID change, so MCA groups and channel assignments are
                    // reloaded per bus; groups edited on one bus never carry over to another.
                    loadMCAGroups()
                }
        }
    }
}
