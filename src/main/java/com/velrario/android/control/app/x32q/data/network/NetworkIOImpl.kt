/*
 * Injectable implementation that finds no devices and reports every connect and command as
 * successful without doing any I/O.
 */
package com.velrario.android.control.app.x32q.data.network

import com.velrario.android.control.app.x32q.data.repository.Device
import javax.inject.Inject

class NetworkIOImpl @Inject constructor() : NetworkIO {

    override suspend fun scan(): List<Device> = emptyList()

    override suspend fun connect(device: Device): Boolean = true

    override suspend fun sendCommand(device: Device, command: String): Boolean = true
}
