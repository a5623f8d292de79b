package com.velrario.android.control.app.x32q.domain.usecase

import com.velrario.android.control.app.x32q.data.repository.Device
import com.velrario.android.control.app.x32q.data.repository.MixerRepository
import javax.inject.Inject

/**
 * Use-case: Discover mixers on the network; delegates to the Repository layer.
 */
class ScanForDevicesUseCase @Inject constructor(
    private val repository: MixerRepository
) {
    /**
     * Scans the network through the repository and returns the mixers found, which may be an empty
     * list.
     */
    suspend operator fun invoke(): List<Device> {
        return repository.scanForDevices()
    }
}
