/*
 * Holds a channel ID, mix ID and fader delta, defaulting to 0, main LR and 0.
 */
package com.velrario.android.control.app.x32q.data.network.console.channel.items

import com.velrario.android.control.app.x32q.service.MXQService

data class IMCASource(
    var channelID: Int =0, var mixID: Int = MXQService.MIX_ID_MAINLR, var faderDelta: Float = 0.0f)
