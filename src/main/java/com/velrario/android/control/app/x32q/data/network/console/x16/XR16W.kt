/*
 * X16_Base variant whose only difference is the model string "16W".
 */
package com.velrario.android.control.app.x32q.data.network.console.x16

class XR16W : X16_Base() {

	override val consoleModel: String get() {
		return "16W"
	}
}
