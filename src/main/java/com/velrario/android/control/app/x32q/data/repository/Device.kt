package com.velrario.android.control.app.x32q.data.repository

/**
 * A mixer on the network, identified by name, IP address and port.
 */
data class Device(
    val name: String,
    val ip: String,
    val port: Int
)
