/*
 * Builds one mono input channel that can be linked to other channels. Its init block derives the
 * address and label from the channel number, registers them through setup, and then attaches mix
 * data sized from the console's bus and fx return counts.
 */
package com.velrario.android.control.app.x32q.data.network.console.x16.channel

import com.velrario.android.control.app.x32q.data.helper.Format
import com.velrario.android.control.app.x32q.data.network.NetworkBridge
import com.velrario.android.control.app.x32q.data.network.console.BaseConsole
import com.velrario.android.control.app.x32q.data.network.console.channel.BaseChannel
import com.velrario.android.control.app.x32q.data.network.console.channel.ChannelInformation
import com.velrario.android.control.app.x32q.data.network.console.channel.ChannelProperties
import com.velrario.android.control.app.x32q.data.network.console.channel.items.MixData
import com.velrario.android.control.app.x32q.data.network.console.channel.items.MixDataInformation
import com.velrario.android.control.app.x32q.data.network.console.channel.items.MixSendDataInformation

class X16_ChannelXLR(console: BaseConsole, number: Int, index: Int, net: NetworkBridge, isMusicianMode: Boolean) : BaseChannel() {

	init {
		// The address and the label both use Format.formatNumber2(number), so a given channel's
		// address ends with the same formatted number that its label shows after "Ch ".
		val properties = ChannelProperties(number, index, true, true, false, "/ch/" + Format.formatNumber2(number), "Ch " + Format.formatNumber2(number))
		val information = ChannelInformation(index)
		information.canLinkChannels = true
		information.isStereo = false
		this.setup(properties, information, net)

		// When the console has no information yet, both send counts become 0.
		mix = MixData.createXAirMixdata(this, net, MixDataInformation(), MixSendDataInformation((console.information?.channelCount?.busCount ?: 0), (console.information?.channelCount?.fxReturnCount ?: 0)))
	}
}
