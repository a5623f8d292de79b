/*
 * Reuses all X16_Base console behaviour, reporting model "12" and keeping its own bus and mca
 * counts.
 */
package com.velrario.android.control.app.x32q.data.network.console.x12

import com.velrario.android.control.app.x32q.data.network.console.x16.X16_Base

open class X12_Base : X16_Base() {

	companion object {
		val busCount: Int = 6
		val mcaCount: Int = 4
	}
	override val consoleModel: String get() {
		return "12"
	}


}
