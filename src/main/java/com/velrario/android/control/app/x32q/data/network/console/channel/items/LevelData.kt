/*
 * Holds a channel's optional level, on and pan adapters; any of them may be null.
 */
package com.velrario.android.control.app.x32q.data.network.console.channel.items

import com.velrario.android.control.app.x32q.data.network.console.adapters.DataAdapter

data class LevelData(
    val level: DataAdapter<Float>?,
    val on: DataAdapter<Boolean>?,
    val pan: DataAdapter<Float>?
)
