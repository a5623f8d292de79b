package com.velrario.android.control.app.x32q.data.network.console.converter

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * The ValueConverterBase component is the base class for all value converters.
 * It provides rounding to a step size (delta) and clamping of normalized values.
 */
abstract class ValueConverterBase(var delta: Float) : IValueConverter {


    open fun getTitle(): String {
        return ""
    }

    /**
     * This is a normalized value, so 0.5 sits at the midpoint of the 0..1 range.
     */
    var defaultValue = 0.5f;

    fun roundDelta(normalized: Float): Float {
       // Snaps to the nearest multiple of delta. For example, with delta 0.25, an input of 0.6
       // gives 2.4, which rounds to 2 and returns 0.5. A delta of 0 gives NaN or infinity before
       // roundToInt.
       return (normalized / delta).roundToInt() * delta 
    }

    fun minMaxCompesation(value: Float) : Float
    {
        // Values below 0 become 0 and values above 1 become 1.
        return value.coerceIn(0f,1f)
    }

    companion object {

        fun roundHalf(value: Float) : Float {
            // Rounds up to a multiple of 0.5. For example, 1.2 gives ceil(2.4) = 3, which returns
            // 1.5.
            return (ceil(value * 2) / 2)
        }

        fun roundHalfWithFloor(value: Float) : Float {
            // Rounds down to a multiple of 0.5. For example, 1.7 gives floor(3.4) = 3, which
            // returns 1.5.
            return (floor(value * 2) / 2)
        }

        fun round(input: Float, step: Float): Float {
            return (input / step).roundToInt() * step
        }
    }
}
