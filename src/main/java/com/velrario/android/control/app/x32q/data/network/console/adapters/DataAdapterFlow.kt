/*
 * Declares a generic class taking an initial value of T, with no members.
 */
package com.velrario.android.control.app.x32q.data.network.console.adapters

class DataAdapterFlow<T> constructor(
    initialValue: T
)
