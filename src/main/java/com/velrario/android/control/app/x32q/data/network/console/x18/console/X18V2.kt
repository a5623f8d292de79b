/*
 * Reuses the whole X18_Base layout and behaviour, only reporting a different model string.
 */
package com.velrario.android.control.app.x32q.data.network.console.x18.console

class X18V2: X18_Base() {

    override val consoleModel: String get() {
        return "18V2"
    }

}
