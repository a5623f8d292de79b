/*
 * Decodes meter blobs received for an OSC path into decibel values and stores them in the
 * console's channel meters. parseMeterData picks a branch from the path's last segment: "0" fills
 * channels 0–47 and "2" fills 16 channels starting at the bus offset, while every other id leaves
 * the meters unchanged. Each value is read as a little-endian float after a 4-byte header, turned
 * into dB with 20·log10 and passed with the input and display ranges to Utils.getValue. The other
 * helpers decode whole float arrays, either converted to dB or with a count prefix.
 */
package com.velrario.android.control.app.x32q.data.network.console.x32.console.meters

import com.velrario.android.control.app.x32q.Utils
import com.velrario.android.control.app.x32q.data.network.NetworkBridge
import com.velrario.android.control.app.x32q.data.network.console.BaseConsole
import com.velrario.android.control.app.x32q.data.network.console.meters.BaseMeterParser
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs
import kotlin.math.log10

class X32_MeterParser(console: BaseConsole, networkBridge: NetworkBridge) :
    BaseMeterParser(console, networkBridge) {

    // Used for Input values
    val inputMinRange = -90f
    /**
     * Upper bound of 0 dB, used by parseByteArraytoDB as the default for both the input and the
     * display maximum.
     */
    var inputMaxRange = 0f
        private set

    // Used for GR Meter
    val inputMinRangeGRMeters = -45f
    /**
     * The -45 to -27 dB band is handled by the first branch of getMetersValue, and values outside
     * it go to the second.
     */
    val inputMidRangeGRMeters = -27f
    val inputMaxRangeGRMeters = -20f

    fun parseByteArraytoDB(
        meterData: ByteArray?,
        index: Int,
        inputMinRange: Float = this.inputMinRange,
        inputMaxRange: Float = this.inputMaxRange,
        displayMinRange: Float = this.inputMinRange,
        displayMaxRange: Float = this.inputMaxRange
    ): Float {
        // Meter values start after the 4-byte header
        val buffer = ByteBuffer.wrap(meterData).order(ByteOrder.LITTLE_ENDIAN)
        // Slot n is read from byte offset 4n+4, so index 2 reads bytes 12–15; a linear 1.0 gives 0
        // dB and 0.5 gives about -6.02 dB, 0 gives negative infinity, and a negative sample gives
        // NaN.
        val valueAsDecibel = 20 * log10(buffer.getFloat(index * 4 + 4))
        return Utils.getValue(inputMinRange, inputMaxRange, displayMinRange, displayMaxRange, valueAsDecibel)
    }

    override fun parseMeterData(oscPath: String?, meterData: ByteArray?) {

        // A path such as "/meters/2" yields "2"; a null path yields null and matches no branch.
        val id = oscPath?.substringAfterLast("/")

        when (id) {
            "0" -> {
                // Slots 0–47 map one to one onto channels 0–47, so the blob must hold at least 4 +
                // 48·4 = 196 bytes, or getFloat throws.
                for (index in 0 until 48) {
                    console?.channels?.get(index)?.meterInputL?.set(
                        parseByteArraytoDB(
                            meterData,
                            index
                        )
                    )
                }
            }

            "9" -> {

            }

            "10" -> {

            }

            "1" -> {

            }

            "2" -> {
                val channelCount =
                    console?.information?.channelCount
                // The offset falls back to 0 when the console, its information or its channel
                // count is null, which sends the bus meters to channels 0–15.
                val busOffset = channelCount?.busOffset ?: 0

                for (index in 0 until 16) {
                    // With a bus offset of 48, slots 0–15 go to channels 48–63.
                    console?.channels?.get(index + busOffset)?.meterInputL?.set(
                        parseByteArraytoDB(
                            meterData,
                            index
                        )
                    )
                }
            }

            "3" -> {

            }

            "4" -> {

            }

            "5" -> {

            }

            "12" -> {

            }

            "14" -> {

            }

            "15" -> {

            }
        }
    }

    /**
     * Unlike parseByteArraytoDB, this skips no header: the bytes are consumed four at a time from
     * offset 0 and each float is converted to dB.
     */
    fun bytesToFloatArray(byteArray: ByteArray): FloatArray {
        // Convert byte array to float array
        val floatArray = FloatArray(byteArray.size / 4)
        var i = 0
        var floatIndex = 0

        // If the size is not a multiple of 4, the last pass reads past the end and throws; for
        // example, a size of 6 fails when i is 4.
        while (i < byteArray.size) {
            val int32 = byteArray[i].toInt() and 0xFF or
                    ((byteArray[i + 1].toInt() and 0xFF) shl 8) or
                    ((byteArray[i + 2].toInt() and 0xFF) shl 16) or
                    ((byteArray[i + 3].toInt() and 0xFF) shl 24)

            val floatValue = Float.fromBits(int32)
            floatArray[floatIndex] = linearToDecibels(floatValue)
            i += 4
            floatIndex++
        }

        return floatArray
    }

    /**
     * The first little-endian int gives the float count, and the floats that follow it are
     * returned as raw values with no dB conversion.
     */
    fun parseFloatArray(byteArray: ByteArray): FloatArray {
        // Check if the byte array is not empty
        if (byteArray.isEmpty()) {
            throw IllegalArgumentException("Byte array is empty")
        }

        // Create a ByteBuffer to read the byte array
        val buffer = ByteBuffer.wrap(byteArray)
        buffer.order(ByteOrder.LITTLE_ENDIAN)

        // Read the number of floats (the first 4 bytes represent the count)
        val floatCount = buffer.int

        // Check if the byte array size is consistent with the number of floats
        if (floatCount < 0 || floatCount * 4 + 4 > byteArray.size) {
            throw IllegalArgumentException("Byte array size is inconsistent with the number of floats")
        }

        // Create a FloatArray to store the floats
        val floatArray = FloatArray(floatCount)

        // Read the floats from the byte array
        for (i in 0 until floatCount) {
            floatArray[i] = buffer.float
        }

        return floatArray
    }

    /**
     * Because of abs, -0.5 and 0.5 give the same value of about -6.02 dB, and 0 gives negative
     * infinity.
     */
    fun linearToDecibels(value: Float): Float {
        // Calculate the decibel level using the formula: dB = 20 * log10(linearValue)
        return 20 * log10(abs(value))
    }

    private fun getMetersValue(dbValue: Float): Float {
        // Inputs from -45 to -27 dB inclusive, such as -30, take the first mapping; values such as
        // -25 or -50 take the second, which uses the -27 to -20 input range and a 0.4 to 1.0
        // output range.
        return if (dbValue <= inputMidRangeGRMeters && inputMinRangeGRMeters <= dbValue) {
            Utils.getValue(inputMinRangeGRMeters, -0.0f, 0.0f, 1.0f, dbValue)
        } else {
            Utils.getValue(inputMidRangeGRMeters, inputMaxRangeGRMeters, 0.4f, 1.0f, dbValue)
        }
    }

}
