/*
 * Decodes incoming meter blobs and writes the values into the console's channel meters, choosing
 * the layout by the last segment of the OSC path. Values are single signed bytes turned into
 * floats, read from a body that starts at byte 5 with two bytes per record. Type 1 covers inputs
 * and buses, type 2 a single stereo pair and type 3 four stereo groups; any other or null path
 * changes nothing.
 */
package com.velrario.android.control.app.x32q.data.network.console.x18.console.meters

import com.velrario.android.control.app.x32q.data.network.NetworkBridge
import com.velrario.android.control.app.x32q.data.network.console.BaseConsole
import com.velrario.android.control.app.x32q.data.network.console.meters.BaseMeterParser

class X18_MeterParser(console: BaseConsole, networkBridge: NetworkBridge): BaseMeterParser(console, networkBridge) {


    override fun parseMeterData(oscPath: String?, meterData: ByteArray?){
        val meterType = oscPath?.substringAfterLast("/")
        when(meterType) {
            "1" -> {
                var pos: Int
                var value: Float

                var lrPos: Int
                //XLR Parity
                lrPos = 0
                for (xlrIndex in 0 until (console?.information?.channelCount?.xlrCount ?: 0)) {
                    val processingChannel = console?.channels?.get(xlrIndex)

                    // Example: a mono slot 0 reads byte 5; if slot 1 is stereo it reads 7 for left
                    // and 9 for right, and the next input reads 11.
                    pos = 5 + lrPos*2               //Body offset + 2x per record.
                    meterData?.get(pos)?.let { processingChannel?.meterInputL?.set(it.toFloat()) }

                    if (processingChannel?.information?.isStereo == true) {
                        lrPos++
                        pos = 5 + lrPos*2   //Body offset + 2x per record.

                        meterData?.get(pos)?.let { processingChannel.meterInputR?.set(it.toFloat()) }
                    }
                    lrPos++
                }

                //Bus Data
                //TODO: Make this more efficient
                val busOffset = console?.information?.channelCount?.busOffset ?: 0
                // Bus records start at record 26 and only the left meter is set: bus 0 reads byte
                // 57 and bus 5 reads byte 67.
                for (channelIndex in busOffset until (busOffset + (console?.information?.channelCount?.busCount ?: 0))) {
                    if (meterData != null) {
                        value = meterData[5 + ((26 + (channelIndex - busOffset)) * 2)].toFloat()
                        console?.channels?.get(channelIndex)?.meterInputL?.set(value)
                    }
                }

            }
            "2" -> {
                // Bytes 37 and 39 are records 16 and 17 in the same layout, feeding left and right
                // of slot 16.
                meterData?.get(37)?.toFloat()?.let { console?.channels?.get(16)?.meterInputL?.set(it) }
                meterData?.get(39)?.toFloat()?.let { console?.channels?.get(16)?.meterInputR?.set(it) }
            }
            "3" -> {
                // Each group spans 28 bytes: left at pos, right two bytes on, then 1 + 20 + 5
                // bytes skipped, so the groups read 5/7, 33/35, 61/63 and 89/91 into slots 17 to
                // 20.
                var pos = 5
                for (mGroup in 0 until 4) {
                    val channel = console?.channels?.get(17+mGroup)
                    meterData?.get(pos)?.toFloat()?.let { channel?.meterInputL?.set(it) }
                    pos+=2
                    meterData?.get(pos)?.toFloat()?.let { channel?.meterInputR?.set(it) }
                    pos+=1

                    // Only advances pos past ten two-byte records; nothing is read here.
                    for (i in 0 until 10) {
                        pos+=2;
                    }
                    pos+=5
                }
            }
        }
    }
}
