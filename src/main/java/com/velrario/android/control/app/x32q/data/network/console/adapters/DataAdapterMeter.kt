/*
 * Keeps the latest meter reading, starting at -90, and broadcasts each reading passed to set to
 * collectors of flow.
 */
package com.velrario.android.control.app.x32q.data.network.console.adapters

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

open class DataAdapterMeter(){

    var value: Float = -90f //TODO Constants
        private set

    open fun set(newValue: Float) {
        value = newValue
        _flow.tryEmit(newValue)  // Broadcast to collectors
    }

    /**
     * With no replay, a new collector must read value for the current reading; DROP_OLDEST lets
     * tryEmit always succeed, discarding the oldest of 64 buffered readings.
     */
    private val _flow = MutableSharedFlow<Float>(
        replay = 0,
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val flow = _flow.asSharedFlow()
}
