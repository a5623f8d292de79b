/*
 * Maps a normalized 0–1 position onto -90 to +10 dB in four linear segments that break at 1/16,
 * 1/4 and 1/2, and maps it back again. Network values pass through unchanged.
 */
package com.velrario.android.control.app.x32q.data.network.console.x32.converter

import com.velrario.android.control.app.x32q.data.helper.Format
import com.velrario.android.control.app.x32q.data.network.console.converter.ValueConverterBase

class DecibelConverter : ValueConverterBase(0.001f) {

    init {
        defaultValue = 0.0f
    }

    override fun getValue(normalizedValue: Float): Float {
        // For example, 0.375 falls in the third segment: (0.125 × 80) − 30 = −20 dB; 0.75 gives 0
        // dB and 1.0 gives +10 dB.
        return if (normalizedValue < (0f + 1f / 16f)) { // -90dB to -60dB
            normalizedValue * 480f - 90f
        } else if (normalizedValue < (0f + 1f / 4f)) { // -60dB to -30dB
            ((normalizedValue - 1f / 16f) * 160f) - 60f
        } else if (normalizedValue < (0f + 1f / 2f)) { // -30dB to -10dB
            ((normalizedValue - 1f / 4f) * 80f) - 30f
        } else        // -10dB to +10dB
            (((normalizedValue - 1f / 2f) * 40f) - 10f)
    }

    override fun getValueAsString(normalizedValue: Float): String? {
        return null
    }

    override fun getNetworkSendValue(value: Float): Float {
        return value
    }

    override fun getNetworkReceiveValue(networkValue: Float): Float {
        return networkValue
    }

    override fun getNormalizedFromValue(value: Float): Float {
        // This is the inverse of getValue: −20 dB gives 10/80 + 1/4 = 0.375, and −60 dB gives
        // 1/16, which matches the segment break.
        return if (value < -60f) { // -90dB to -60dB
            (value + 90) / 480
        } else if (value < -30f) { // -60dB to -30dB
            (value + 60) / 160 + 1f / 16f
        } else if (value < -10f) { // -30dB to -10dB
            (value + 30) / 80 + 1f / 4f
        } else // -10dB to +10dB
            (value + 10) / 40 + 1f / 2f
    }

    override fun getLabel(value: Float): String? {
        // The label takes a normalized value; exactly 0 is shown as minus infinity instead of
        // "-90.0 dB".
        return if (value == 0f)
            "-\u221E"
        else
            Format.fastFormat(getValue(value), 1, true) + " dB"
    }
}
