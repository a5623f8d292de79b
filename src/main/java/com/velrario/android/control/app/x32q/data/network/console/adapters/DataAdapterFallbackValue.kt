/*
 * A String parameter with a fallback text: getDataPacket sends the raw value, while
 * getMixedOSCPacket sends the fallback in place of an empty value, so with fallback "Main" an
 * empty value goes out as "Main" and "Bus" as "Bus".
 */
package com.velrario.android.control.app.x32q.data.network.console.adapters

import com.velrario.android.control.app.x32q.data.network.osc.OSCParser_V2

class DataAdapterFallbackValue(
    osc: String?,
    defaultValue: String,
    private val fallbackValue: String
) : DataAdapter<String>(osc, defaultValue) {

    /**
     * The copy keeps the fallback but has no address.
     */
    override fun copyRaw(): DataAdapterFallbackValue {
        return DataAdapterFallbackValue(
            null,
            value,
            fallbackValue
        )
    }

    fun getMixedOSCPacket(): ByteArray? {
        return if (osc != null) OSCParser_V2.buildOSC(osc, mixed) else null
    }

    private val mixed: String
        //If no value is currently set, it uses the fallback value
        get() {
            if (value.isEmpty()) {
                return fallbackValue
            }
            return get()
        }

    val fallback: String
        get() = fallbackValue
}
