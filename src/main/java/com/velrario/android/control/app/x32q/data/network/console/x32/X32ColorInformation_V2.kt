/*
 * Hands ColorInformationCollection a fixed table of sixteen entries in two runs of eight, each run
 * starting with the shared black entry. The first run holds the inverted colours, where the second
 * colour value carries the colour and the first and third are black. The second run holds the
 * plain colours, where the first and third values carry the colour and the second is black.
 */
package com.velrario.android.control.app.x32q.data.network.console.x32

import com.velrario.android.control.app.x32q.data.network.console.ColorInformation
import com.velrario.android.control.app.x32q.data.network.console.ColorInformationCollection

class X32ColorInformation_V2: ColorInformationCollection(listOf(
    black,
    ColorInformation("Red Inv", 0, 0xff000000, 0xffDC1515, 0xff000000),
    ColorInformation("Green Inv", 0, 0xff000000, 0xff35C518, 0xff000000),
    ColorInformation("Yellow Inv", 0, 0xff000000, 0xffD2CB1B, 0xff000000),
    ColorInformation("Blue Inv", 0, 0xff000000, 0xff385BF1, 0xff000000),
    ColorInformation("Magenta Inv", 0, 0xff000000, 0xffD816E4, 0xff000000),
    ColorInformation("Cyan Inv", 0, 0xff000000, 0xff16C7ED, 0xff000000),
    ColorInformation("White Inv", 0, 0xFF000000, 0xFFFFFFFF, 0xFF000000),

    black,
    ColorInformation("Red", 0, 0xffDC1515, 0xff000000, 0xffDC1515),
    ColorInformation("Green", 0, 0xff35C518, 0xff000000, 0xff35C518),
    ColorInformation("Yellow", 0, 0xffD2CB1B, 0xff000000, 0xffD2CB1B),
    ColorInformation("Blue", 0, 0xff385BF1, 0xff000000, 0xff385BF1),
    ColorInformation("Magenta", 0, 0xffD816E4, 0xff000000, 0xffD816E4),
    ColorInformation("Cyan", 0, 0xff16C7ED, 0xff000000, 0xff16C7ED),
    ColorInformation("White", 0, 0xFFD7D7D7, 0xff000000, 0xFFFFFFFF),
)) {
    /**
     * Black lives in the companion object so it already exists while the superclass constructor
     * argument is built, and the one instance fills positions 0 and 8.
     */
    private companion object{
        private val  black = ColorInformation("Black", 0, 0xffDDDDDD, 0xff000000, 0xff000000)
    }
}
