/*
 * Reports the model code X32C and inherits everything else from X32_Base.
 */
package com.velrario.android.control.app.x32q.data.network.console.x32.console

class X32Compact : X32_Base() {
    override val consoleModel: String
        get() = "X32C"
}
