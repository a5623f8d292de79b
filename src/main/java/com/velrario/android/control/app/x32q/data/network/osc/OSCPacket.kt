/*
 * Holds one decoded OSC message: its address path plus either one typed value or an array of typed
 * values.
 */
package com.velrario.android.control.app.x32q.data.network.osc

class OSCPacket {

    var path: String? = null
    var singleDataType: Byte = -1
    var singleDataValue: Any? = null

    var data: Array<OSCPacketValue>? = null


    fun getBoolean(): Boolean {
        return getInt() != 0
    }

    fun getInt(): Int {
        // Any non-Int or null value yields 0, so getBoolean is false for it.
        return (singleDataValue as? Int) ?: 0
    }

    fun getFloat(): Float {
        return (singleDataValue as? Float) ?: 0f
    }

    fun getString(): String? {
        return singleDataValue as? String
    }

    companion object {
        const val TYPE_FLOAT: Byte = 0
        const val TYPE_INTEGER: Byte = 1
        const val TYPE_STRING: Byte = 3
        const val TYPE_BLOB: Byte = 4
    }
}
