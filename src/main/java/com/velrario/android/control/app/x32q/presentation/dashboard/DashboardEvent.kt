/*
 * Defines every dashboard action as one sealed hierarchy, so a `when` over DashboardEvent can be
 * exhaustive; each variant carries only the values its action needs.
 */
package com.velrario.android.control.app.x32q.presentation.dashboard

import com.velrario.android.control.app.x32q.data.network.console.channel.BaseChannel

sealed class DashboardEvent {
    data class UpdateMasterMute(var newValue : Boolean, var channel : BaseChannel) : DashboardEvent()
    data class UpdateMainFader(var newValue : Float, var channel: BaseChannel) : DashboardEvent()
    data class UpdateChannelMute(var newValue : Boolean, var channel : BaseChannel) :
        DashboardEvent()
    /**
     * Unlike the mute and main-fader events, channel comes first here and in UpdateFader, so
     * positional arguments must follow this order.
     */
    data class UpdatePan(var channel: BaseChannel, var newValue : Float) : DashboardEvent()
    data class UpdateFader(var channel: BaseChannel, var newValue : Float) :
        DashboardEvent()
    data class SendsItemSelected(var sendsID : Int) : DashboardEvent()
    data class ClearMCAGroup(var mcaIndex : Int): DashboardEvent()
    data class RemoveFromMCAGroup(var mcaIndex : Int, var channelIndex : Int): DashboardEvent()
    data class AddToMCAGroup(var mcaIndex : Int, var channelIndex : Int): DashboardEvent()
    /**
     * These events carry no data, so each is one shared instance.
     */
    data object UpdateMCAJSON : DashboardEvent()
    data object StopService : DashboardEvent()
    data object WifiButtonClick : DashboardEvent()
}
