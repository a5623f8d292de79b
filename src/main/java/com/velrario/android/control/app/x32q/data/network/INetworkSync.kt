/*
 * Callbacks reporting a sync's completion, percentage progress or error message.
 */
package com.velrario.android.control.app.x32q.data.network

interface INetworkSync {
    fun complete()
    fun progressChanged(percent: Int)
    fun error(message: String?)
}
