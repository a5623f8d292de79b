package com.velrario.android.control.app.x32q.data.repository

import com.velrario.android.control.app.x32q.data.network.NetworkIO
import javax.inject.Inject

/**
 * Repository implementation that delegates to NetworkIO.
 * Scan results are returned as domain [Device] objects.
 */
class MixerRepositoryImpl @Inject constructor(
    private val networkIO: NetworkIO
) : MixerRepository {

    /**
     * Passes each call straight to NetworkIO, adding no caching or retries.
     */
    override suspend fun scanForDevices(): List<Device> {
        return networkIO.scan()
    }

    /**
     * The Boolean result is the one NetworkIO reports for this device.
     */
    override suspend fun connectToDevice(device: Device): Boolean {
        return networkIO.connect(device)
    }

    /**
     * Commands go to the given device's IP and port and are not queued here.
     */
    override suspend fun sendCommand(device: Device, command: String): Boolean {
        return networkIO.sendCommand(device, command)
    }
}
