package com.velrario.android.control.app.x32q.data.network

import com.velrario.android.control.app.x32q.data.repository.Device

/**
 * Suspending device discovery, connection and command sending, each returning devices or a success
 * flag.
 */
interface NetworkIO {
    suspend fun scan(): List<Device>
    suspend fun connect(device: Device): Boolean
    suspend fun sendCommand(device: Device, command: String): Boolean
}
