/*
 * A callback that receives a changed value along with its sender and adapter.
 */
package com.velrario.android.control.app.x32q.data.network.console.adapters

interface IDataChanged<T> {
    fun dataChanged(value: T?, sender: Any?, dataAdapter: Any?)
}
