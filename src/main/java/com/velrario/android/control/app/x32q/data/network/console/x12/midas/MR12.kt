/*
 * Console variant inheriting everything from X12_Base, except that it reports the model string
 * "MR12".
 */
package com.velrario.android.control.app.x32q.data.network.console.x12.midas

import com.velrario.android.control.app.x32q.data.network.console.x12.X12_Base

class MR12 : X12_Base() {

    override val consoleModel: String get() {
        return "MR12"
    }
}
