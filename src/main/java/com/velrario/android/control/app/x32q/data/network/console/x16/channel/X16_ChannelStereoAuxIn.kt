/*
 * Builds the stereo auxiliary input channel. Its init block fixes the channel's address, label and
 * flags, registers them through setup, and then attaches mix data whose send layout follows the
 * console's bus and fx return counts.
 */
package com.velrario.android.control.app.x32q.data.network.console.x16.channel

import com.velrario.android.control.app.x32q.data.network.NetworkBridge
import com.velrario.android.control.app.x32q.data.network.console.BaseConsole
import com.velrario.android.control.app.x32q.data.network.console.channel.ChannelInformation
import com.velrario.android.control.app.x32q.data.network.console.channel.ChannelProperties
import com.velrario.android.control.app.x32q.data.network.console.channel.items.MixData
import com.velrario.android.control.app.x32q.data.network.console.channel.items.MixDataInformation
import com.velrario.android.control.app.x32q.data.network.console.channel.items.MixSendDataInformation
import com.velrario.android.control.app.x32q.data.network.console.x18.channel.BaseChannel_X18

class X16_ChannelStereoAuxIn(console: BaseConsole, number: Int, index: Int, net: NetworkBridge, isMusicianMode: Boolean) : BaseChannel_X18() {

	init {
		// The address "/rtn/aux" and the label "USB" do not depend on number, so every instance
		// shares them.
		val properties = ChannelProperties(number, index, false, false, false, "/rtn/aux", "USB", 16)
		val information = ChannelInformation(index)
		information.canLinkChannels = false
		information.isStereo = true
		this.setup(properties, information, net)

		// When the console has no information yet, the send counts fall back to 0, which gives
		// zero bus sends and zero fx return sends.
		mix = MixData.createXAirMixdata(this, net, MixDataInformation(), MixSendDataInformation((console.information?.channelCount?.busCount ?: 0), (console.information?.channelCount?.fxReturnCount ?: 0)))
	}
}
