/*
 * Data class pairing a colour name with an Int ID and three Long colour values.
 */
package com.velrario.android.control.app.x32q.data.network.console

data class ColorInformation(val name: String, val backgroundDrawableID: Int, val foregroundColor: Long, val backgroundColor: Long, val foregroundColorNew: Long)
