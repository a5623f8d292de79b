package com.velrario.android.control.app.x32q.data.network.console.channel

/**
 * Represents a single MCA.
 *
 * @property index The identifier for the MCA.
 * @property name The user-defined name of the MCA.
 * @property color The color representation of the MCA.
 * @property icon The icon number of the MCA.
 * @property mixID The ID of the mix associated with the MCA.
 * @property channels The list of channels assigned to this MCA.
 */
data class MCAData(

    val index: String,
    val name: String,
    val color: Int,
    val icon: Int,
    val mixID: Int,
    val channels: List<MCAChannelEntry>
)
