/*
 * Maps mix bus keys to their stored MCAData lists.
 */
package com.velrario.android.control.app.x32q.data.network.console.channel

data class MixBusMCAList(
    val mixBuses: Map<String, List<MCAData>>
)
