package com.velrario.android.control.app.x32q.data.network.osc

/**
 * Represents a single OSC packet value.
 *
 * This class encapsulates a value along with its type, used to interpret
 * and store different types of data received from OSC packets.
 *
 * @property type The type of the value (e.g., String, Int, Float, ...)
 * @property value The actual value stored as an Any
 */
data class OSCPacketValue(
    var type: Byte = 0,
    var value: Any? = null
) {
}
