/*
 * Defines the M32L model by extending X32_Base, overriding only consoleModel to report "M32L".
 */
package com.velrario.android.control.app.x32q.data.network.console.x32.console.midas

import com.velrario.android.control.app.x32q.data.network.console.x32.console.X32_Base

class M32L : X32_Base() {

    override val consoleModel: String get() {
        return "M32L"
    }
}
