/*
 * X12_Base variant whose only change is the model string "12W".
 */
package com.velrario.android.control.app.x32q.data.network.console.x12

class XR12W : X12_Base() {

	override val consoleModel: String get() {
		return "12W"
	}
}
