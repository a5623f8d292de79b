/*
 * The contract for one console parameter: its key, a query message, an encoded value message,
 * packet parsing, listener registration, and local get and set.
 */
package com.velrario.android.control.app.x32q.data.network.console.adapters

import com.velrario.android.control.app.x32q.data.network.osc.OSCPacket

interface IDataAdapter<T> {
    fun getKey(): String?

    fun removeAllOnDataChangedListener()

    fun notifyListener(sender: Any?)

    fun getRequestPackage(): ByteArray?

    fun getDataPacket(): ByteArray?

    fun parseData(packet: OSCPacket )

    fun parseData(packet: OSCPacket, sendViaNetwork: Boolean)

    fun removeOnDataChangedListener(listener: IDataChanged<T>)
    fun addOnDataChangedListener(
        listener: IDataChanged<T>,
        isUIRelevant: Boolean
    )

    /**
     * The default null sender lets callers update without naming themselves; in DataAdapter that
     * also means nothing is sent.
     */
    fun set(value: T, sender: Any? = null)
    fun get(): T?
}
