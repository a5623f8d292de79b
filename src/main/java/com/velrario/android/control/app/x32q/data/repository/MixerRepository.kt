/*
 * Suspending contract to discover mixers, connect to one, and send it command text; connect and
 * send report success as a Boolean.
 */
package com.velrario.android.control.app.x32q.data.repository

/**
 * Abstraction layer for mixer operations.
 */
interface MixerRepository {
    suspend fun scanForDevices(): List<Device>
    suspend fun connectToDevice(device: Device): Boolean
    suspend fun sendCommand(device: Device, command: String): Boolean
}
