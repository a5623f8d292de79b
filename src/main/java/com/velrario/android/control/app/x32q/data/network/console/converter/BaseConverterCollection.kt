package com.velrario.android.control.app.x32q.data.network.console.converter

/**
 * The BaseConverterCollection component is the base class for a console's value converters.
 * It provides the converter used for dB levels, which every subclass supplies
 * through getdBLevelConverter().
 */
abstract class  BaseConverterCollection {

    /**
     * Set once from getdBLevelConverter() during construction and replaceable afterwards, since it
     * is a var.
     */
    var dBConverter: ValueConverterBase

    init {
        // This runs in the base constructor, before any subclass fields are initialized. An
        // override must not read subclass state.
        dBConverter = getdBLevelConverter()
    }

    protected abstract fun getdBLevelConverter(): ValueConverterBase
}
