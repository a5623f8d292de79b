/*
 * Adapts a per-item content-type function to an index lookup on items; an index outside the list
 * throws IndexOutOfBoundsException.
 */
package com.velrario.android.control.app.x32q.presentation.connection

import com.velrario.android.control.app.x32q.data.network.console.ConsoleInfo

private class DeviceListContentTypeAt(
    private val contentType: (ConsoleInfo) -> Any?,
    private val items: List<ConsoleInfo>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
