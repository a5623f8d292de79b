/*
 * Defines a closed set of events for the main screen, each carrying the values needed to act on
 * it. Flag-like actions are data objects, and the rest are data classes holding a console, IP,
 * channel, value or index. Because the class is sealed, a `when` over it can be checked for
 * exhaustiveness.
 */
package com.velrario.android.control.app.x32q.presentation.main

import com.velrario.android.control.app.x32q.data.network.console.ConsoleInfo
import com.velrario.android.control.app.x32q.data.network.console.channel.BaseChannel

sealed class MajorViewEvent {
    /**
     * connectedDeviceIP defaults to an empty string but may also be passed as null, so a reader
     * must handle both cases.
     */
    data class ConnectToConsole(val console: ConsoleInfo,val connectedDeviceIP : String? = "") : MajorViewEvent()

    data class InitiateManualConnection(val deviceIp: String) : MajorViewEvent()

    data object WifiButtonClick : MajorViewEvent()

    data object RescanButtonClick : MajorViewEvent()

    data object StopService : MajorViewEvent()

    data object StopSearching : MajorViewEvent()

    data object ManualButtonClick : MajorViewEvent()

    data object DemoButtonClick : MajorViewEvent()

    data object DashboardNavigate : MajorViewEvent()

    /**
     * Fields are var, so they can change after creation; data-class equality and hashCode follow
     * the current values.
     */
    data class UpdateChannelMute(var newValue: Boolean, var channel: BaseChannel) : MajorViewEvent()

    data class UpdateMasterMute(var newValue: Boolean, var channel: BaseChannel) : MajorViewEvent()

    data class SendsItemSelected(var sendsID : Int) : MajorViewEvent()

    data class UpdateFader(var channel: BaseChannel, var newValue: Float) : MajorViewEvent()

    /**
     * The argument order differs from UpdateFader (value first here), so named arguments help
     * avoid swapping them.
     */
    data class UpdateMainFader(var newValue: Float, var channel: BaseChannel) : MajorViewEvent()

    data class UpdatePan(var channel: BaseChannel, var newValue: Float) : MajorViewEvent()

    data object UpdateMCAJSON : MajorViewEvent()

    /**
     * A null filter is allowed.
     */
    data class OnSelectFilerMCAGroup(val filter: McaFilter?) : MajorViewEvent()

    /**
     * Both indexes are plain Ints and are not range-checked here.
     */
    data class AddToMCAGroup(var mcaIndex : Int,var channelIndex : Int) : MajorViewEvent()

    data class ClearMCAGroup(var mcaIndex : Int) : MajorViewEvent()

    data class RemoveFromMCAGroup(var mcaIndex : Int,var channelIndex : Int) : MajorViewEvent()

}
