/*
 * Pairs a channel ID with a mix ID, defaulting to main LR.
 */
package com.velrario.android.control.app.x32q.data.network.console.channel.items

import com.velrario.android.control.app.x32q.service.MXQService

data class IDCASource(var channelID: Int = 0, var mixID: Int = MXQService.MIX_ID_MAINLR)
