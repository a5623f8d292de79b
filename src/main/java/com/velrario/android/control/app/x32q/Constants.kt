/*
 * Holds a single shared constant, a maximum height of 600 as a Float.
 */
package com.velrario.android.control.app.x32q

object Constants {
    const val MAX_HEIGHT = 600f
}
