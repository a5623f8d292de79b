package com.velrario.android.control.app.x32q.data.network.console.channel

/**
 * Represents a single channel entry within an MCA.
 *
 * @property channelId The identifier of the channel (e.g., "/ch/01").
 * @property faderDelta The offset applied to the channel fader.
 */
data class MCAChannelEntry(
    val channelId: String,
    val faderDelta: Float = 0.0f
)
