/*
 * Names this X16_Base console variant by returning the fixed model string "MR16".
 */
package com.velrario.android.control.app.x32q.data.network.console.x16.console.midas

import com.velrario.android.control.app.x32q.data.network.console.x16.X16_Base

class MR16 : X16_Base() {

    override val consoleModel: String get() {
        return "MR16"
    }
}
