package com.velrario.android.control.app.x32q.presentation.connection

/**
 * Plain display values for one found console; nothing here is parsed or checked.
 */
data class DeviceListItem(
    val imageRes: Int,
    val name: String,
    val model: String,
    val version: String,
    val ip: String
)
