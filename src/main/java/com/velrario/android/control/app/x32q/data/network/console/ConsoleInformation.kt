package com.velrario.android.control.app.x32q.data.network.console

/**
 * Groups channel counts and colours with USB flags; hasUSBAudioInterface takes hasUSBMidi's value
 * when omitted.
 */
data class ConsoleInformation(val channelCount: ChannelCountInformation, val colorInformation: ColorInformationCollection, val hasUSBMidi: Boolean, val hasUSBAudioInterface: Boolean = hasUSBMidi)
