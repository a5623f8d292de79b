package com.velrario.android.control.app.x32q.presentation.connection

/**
 * Maps a device list index to the content type of the item at that index.
 */
internal class DeviceListContentType(private val contentType:(Any?)->Any?,private val items:List<Any?>):(Int)->Any? {
    /**
     * Index must be valid for the same list the lazy layout was built from.
     */
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }

}
