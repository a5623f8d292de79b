/*
 * Decodes meter byte arrays into channel meter values, choosing the byte layout from the last
 * segment of the OSC path: "1" fills the XLR inputs and the buses, "2" fills channel 16, and "3"
 * fills channels 17 to 20. Channels and counts are looked up through the console held by
 * BaseMeterParser, and each reading is the raw signed byte widened to a float with no scaling.
 */
package com.velrario.android.control.app.x32q.data.network.console.x16.meters

import com.velrario.android.control.app.x32q.data.network.NetworkBridge
import com.velrario.android.control.app.x32q.data.network.console.BaseConsole
import com.velrario.android.control.app.x32q.data.network.console.meters.BaseMeterParser

class X16_MeterParser(console: BaseConsole, networkBridge: NetworkBridge) :
    BaseMeterParser(console, networkBridge) {

    /**
     * A null path or an unknown segment sets nothing, while a null meterData still runs the loops
     * but writes no values.
     */
    override fun parseMeterData(oscPath: String?, meterData: ByteArray?) {
        val head = oscPath?.substringAfterLast("/")

        if (head == "1") { // Input channels and buses
            var channelIndex = 0

            // Slots sit two bytes apart from byte 5, so a mono channel followed by a stereo
            // channel reads byte 5, then bytes 7 and 9.
            repeat(console?.information?.channelCount?.xlrCount ?: 0) { index ->
                val channel = console?.channels?.get(index)

                meterData?.let { channel?.meterInputL?.set(it[5 + channelIndex * 2].toFloat()) }

                if (channel?.information?.isStereo == true) {
                    channelIndex++
                    meterData?.let { channel?.meterInputR?.set(it[5 + channelIndex * 2].toFloat()) }
                }

                channelIndex++
            }

            // Bus slots start at slot 26, so bus 0 reads byte 57 and is stored at busOffset in
            // channels.
            repeat(console?.information?.channelCount?.busCount ?: 0) { index ->
                var value = meterData?.get(5 + (26 + index) * 2)?.toFloat()

                if (value != null) {
                    console
                        ?.channels
                        ?.get(index + (console?.information?.channelCount?.busOffset ?: 0))
                        ?.meterInputL
                        ?.set(value)
                }
            }
        } else if (head == "2") {
            val channel = console?.channels?.get(16)

            meterData?.let { channel?.meterInputL?.set(it[37].toFloat()) }
            meterData?.let { channel?.meterInputR?.set(it[39].toFloat()) }

        } else if (head == "3") {
            var counter = 5

            // Each pass advances counter by 28 in total, so channel 17 reads its left meter at
            // byte 5 and channel 18 reads its left meter at byte 33.
            for (index in 0 until 4) {
                val channel = console?.channels?.get(17 + index)

                meterData?.let { channel?.meterInputL?.set(it[counter].toFloat()) }
                counter++
                meterData?.let { channel?.meterInputR?.set(it[counter + 1].toFloat()) }
                counter++

                counter++
                for (x in 0 until 10) {
                    // skip ten two-byte entries
                    counter++
                    counter++
                }

                counter++
                counter++
                counter++
                counter++
                counter++
            }
        }
    }
}
