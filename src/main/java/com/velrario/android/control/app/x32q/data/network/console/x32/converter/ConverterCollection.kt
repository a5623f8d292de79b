/*
 * Supplies the X32 dB level converter, and each call to getdBLevelConverter builds a new
 * DecibelConverter instead of sharing one instance.
 */
package com.velrario.android.control.app.x32q.data.network.console.x32.converter

import com.velrario.android.control.app.x32q.data.network.console.converter.BaseConverterCollection
import com.velrario.android.control.app.x32q.data.network.console.converter.ValueConverterBase

class ConverterCollection: BaseConverterCollection() {

    override fun getdBLevelConverter(): ValueConverterBase {
        return DecibelConverter()
    }
}
