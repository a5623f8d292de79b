/*
 * Holds how many channels of each type a console has and, for several types, the index where that
 * type starts in the console's channel array. BaseConsole reads busOffset, fxSendOffset and
 * matrixOffset to find send targets.
 */
package com.velrario.android.control.app.x32q.data.network.console

data class ChannelCountInformation(
    val xlrCount: Int,
    val auxInCount: Int,
    val stereoAuxInCount: Int,
    val fxReturnCount : Int,
    val fxSendCount : Int,
    val busCount : Int,
    val mainCount : Int,
    val p16Count : Int,
    val dcaCount : Int,
    val matrixCount : Int,
    val auxSendsCount: Int,
    val usbInCount: Int,
    val usbOutCount: Int,
    val auxInOffset : Int,
    val steroAuxInOffset : Int,
    val fxReturnOffset: Int,
    val fxSendOffset : Int,
    val busOffset : Int,
    val matrixOffset : Int,
    val mainOffset: Int,
    val dcaOffset : Int,
) {
    /**
     * Leaves out the p16, aux send, USB in and USB out counts.
     */
    val totalChannels: Int
        get() {
            return xlrCount + auxInCount + stereoAuxInCount + fxReturnCount +
                    busCount + matrixCount + fxSendCount + mainCount  + dcaCount
        }
}
