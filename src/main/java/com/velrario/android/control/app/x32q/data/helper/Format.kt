package com.velrario.android.control.app.x32q.data.helper

import java.util.Locale
import kotlin.math.pow
import kotlin.math.round

object Format {
    /**
     * In İngilizce biçimlendirme için
     */
    private val usLocale = Locale.US

    /**
     * Rounds the value to the given number of decimals and returns it with exactly that many
     * digits after the decimal point, optionally prefixed with "+" for positive values.
     */
    fun fastFormat(value: Float, decimals: Int, showSigned: Boolean): String {
        val factor = 10.0.pow(decimals.toDouble())
        // Example: value 1.256, decimals 2 gives factor 100 and rounded 1.26; the Float conversion
        // can still print extra digits, trimmed below.
        var rounded = (round(value * factor) / factor).toFloat()
        // A "+" is added only above zero, so zero and negatives carry no sign prefix.
        var cs = (if (showSigned && rounded > 0) "+" else "") + rounded

        // pad with zeros or trim to exactly "decimals" fraction digits
        val dot = cs.indexOf('.')
        // Float.toString may use exponent form, in which case the digit count here covers the
        // exponent too.
        val decimals_cs = if (dot == -1) 0 else cs.length - dot - 1
        if (decimals_cs < decimals) {
            // Example: 2.5 with decimals 3 becomes "2.500".
            for (i in 0 until decimals - decimals_cs) cs += "0"
        } else if (decimals_cs > decimals) {
            // with decimals 0 the ".0" of 2.0 is trimmed to "2"
            cs = cs.substring(0, cs.length - (decimals_cs - decimals))
        }
        return cs.removeSuffix(".")
    }

    fun formatNumber2(number: Int): String {
        // Locale.US keeps ASCII digits whatever the device locale.
        return String.format(usLocale, "%02d", number)
    }

    fun formatNumber3(number: Int): String {
        return String.format(usLocale, "%03d", number)
    }
}
