/*
 * Feature flags read by the MixData factories; every feature defaults to enabled.
 */
package com.velrario.android.control.app.x32q.data.network.console.channel.items

data class MixDataInformation(
    var hasPanning: Boolean = true,
    var hasStereoSend: Boolean = true,
    var hasMonoSend: Boolean = true
)
