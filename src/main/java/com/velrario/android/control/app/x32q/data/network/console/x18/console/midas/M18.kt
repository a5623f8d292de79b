/*
 * An X18_Base console variant that only sets its model string to "M18".
 */
package com.velrario.android.control.app.x32q.data.network.console.x18.console.midas

import com.velrario.android.control.app.x32q.data.network.console.x18.console.X18_Base

class M18: X18_Base() {
    override val consoleModel: String = "M18"
}
