/*
 * Callbacks signalling that network contact timed out and was later restored.
 */
package com.velrario.android.control.app.x32q.data.network

interface INetworkBridge {
    fun networkTimeout()
    fun networkConnectionRestored()
}
