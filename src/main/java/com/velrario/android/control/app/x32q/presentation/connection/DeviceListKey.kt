package com.velrario.android.control.app.x32q.presentation.connection

/**
 * Maps a device list index to the key of the item at that index.
 */
internal class DeviceListKey(
    private val key:(Any?)->Any?,
    private val items:List<Any?>):(Int)->Any? {
    /**
     * An index outside the list throws; the index must come from the same list.
     */
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }

}
