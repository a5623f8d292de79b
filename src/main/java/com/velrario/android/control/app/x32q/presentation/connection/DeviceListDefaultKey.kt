/*
 * A key function that returns null for every console without reading any of its fields.
 */
package com.velrario.android.control.app.x32q.presentation.connection

import com.velrario.android.control.app.x32q.data.network.console.ConsoleInfo

private object DeviceListDefaultKey : (ConsoleInfo) -> Any? {
    override fun invoke(item: ConsoleInfo): Any? = null
}
