package com.velrario.android.control.app.x32q.data.network.console

/**
 * Open wrapper around a list of ColorInformation; subclasses may override colors.
 */
open class ColorInformationCollection(open val colors: List<ColorInformation>)
