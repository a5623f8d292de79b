/*
 * Describes a console on top of X18_Base by supplying its model string, meter parser, channel
 * layout and channel objects. getInformation builds the layout from fixed counts, and several of
 * its later values are derived from busCount. getChannels reads that layout back through the
 * inherited information property and fills one array slot per channel. Each channel group is
 * written starting at its own offset, so every offset plus count must fit inside totalChannels.
 */
package com.velrario.android.control.app.x32q.data.network.console.x16

import com.velrario.android.control.app.x32q.data.network.NetworkBridge
import com.velrario.android.control.app.x32q.data.network.console.ChannelCountInformation
import com.velrario.android.control.app.x32q.data.network.console.ConsoleInformation
import com.velrario.android.control.app.x32q.data.network.console.channel.BaseChannel
import com.velrario.android.control.app.x32q.data.network.console.meters.BaseMeterParser
import com.velrario.android.control.app.x32q.data.network.console.x16.channel.X16_ChannelStereoAuxIn
import com.velrario.android.control.app.x32q.data.network.console.x16.channel.X16_ChannelXLR
import com.velrario.android.control.app.x32q.data.network.console.x16.meters.X16_MeterParser
import com.velrario.android.control.app.x32q.data.network.console.x18.ColorInformation_V2
import com.velrario.android.control.app.x32q.data.network.console.x18.channel.ChannelBus
import com.velrario.android.control.app.x32q.data.network.console.x18.channel.ChannelFxReturn
import com.velrario.android.control.app.x32q.data.network.console.x18.channel.ChannelFxSend
import com.velrario.android.control.app.x32q.data.network.console.x18.console.X18_Base

open class X16_Base : X18_Base() {

	/**
	 * getInformation below reads these values, so several layout values shift when busCount
	 * changes.
	 */
	companion object {
		val busCount: Int = 6
		val mcaCount: Int = 4
	}
	override val consoleModel: String get() {
		return "16"
	}

	override fun getMeterParser(networkBridge: NetworkBridge): BaseMeterParser {
		return X16_MeterParser(this, networkBridge)
	}

	/**
	 * The last six arguments depend on busCount: with busCount 6 they come out as 17, 27, 21, 27,
	 * 31 and 32.
	 */
	override fun getInformation(net: NetworkBridge): ConsoleInformation {
		// Channel layout of the console
		val information = ChannelCountInformation(
				16,
				0,
				1,
				4,
				4,
				busCount,
				1,
				0,
				mcaCount,
				0,
				0,
				0,
				2,
				0,
				16,
				17, 21 + busCount, 21, 21 + busCount, 25 + busCount, 26 + busCount
		)

		return ConsoleInformation(information, ColorInformation_V2(), true)
	}


	override fun getChannels(net: NetworkBridge, isMusicanMode: Boolean): Array<BaseChannel?> {
		// Sized from totalChannels. If information is null, every count falls back to 0, so the
		// array is empty and no loop below runs.
		val channels = arrayOfNulls<BaseChannel>(information?.channelCount?.totalChannels ?: 0)

		// Array slot ch doubles as the channel index, while channelNumber restarts at 1 for each
		// group, so the first bus gets number 1 at slot busOffset.
		var channelNumber = 1
		// Groups are written in this order: XLR, aux in, fx returns, buses, fx sends. Overlapping
		// ranges let a later group overwrite an earlier slot, a range past the array end throws,
		// and any slot that no group covers stays null.
		for (ch in 0 until (information?.channelCount?.xlrCount ?: 0)) {
			channels[ch] = X16_ChannelXLR(this, channelNumber, ch, net, isMusicanMode)
			channelNumber++
		}
		channelNumber = 1
		for (ch in (information?.channelCount?.steroAuxInOffset ?: 0) until (information?.channelCount?.steroAuxInOffset ?: 0) + (information?.channelCount?.stereoAuxInCount ?: 0)) {
			channels[ch] = X16_ChannelStereoAuxIn(this, channelNumber, ch, net, isMusicanMode)
			channelNumber++
		}
		channelNumber = 1
		for (ch in (information?.channelCount?.fxReturnOffset ?: 0) until (information?.channelCount?.fxReturnOffset ?: 0) + (information?.channelCount?.fxReturnCount ?: 0)) {
			channels[ch] = ChannelFxReturn(this, channelNumber, ch, net, isMusicanMode)
			channelNumber++
		}
		channelNumber = 1
		for (ch in (information?.channelCount?.busOffset ?: 0) until (information?.channelCount?.busOffset ?: 0) + (information?.channelCount?.busCount ?: 0)) {
			channels[ch] = ChannelBus(this, channelNumber, ch, net, isMusicanMode)
			channelNumber++
		}
		channelNumber = 1
		for (ch in (information?.channelCount?.fxSendOffset ?: 0) until (information?.channelCount?.fxSendOffset ?: 0) + (information?.channelCount?.fxSendCount ?: 0)) {
			channels[ch] = ChannelFxSend(this, channelNumber, ch, net, isMusicanMode)
			channelNumber++
		}
		return channels
	}
}
