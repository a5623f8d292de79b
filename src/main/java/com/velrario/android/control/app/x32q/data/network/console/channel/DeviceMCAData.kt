package com.velrario.android.control.app.x32q.data.network.console.channel

/**
 * Maps each mix bus key to its MCAs; the default is an empty mutable map.
 */
data class DeviceMCAData(
    val mixBuses: MutableMap<String, List<MCAData>> = mutableMapOf()
)
