/*
 * Counts of bus sends and effect sends; their sum sets the size of the sends array.
 */
package com.velrario.android.control.app.x32q.data.network.console.channel.items

data class MixSendDataInformation(
    var SendCount: Int,
    var FXSendCount: Int
)
