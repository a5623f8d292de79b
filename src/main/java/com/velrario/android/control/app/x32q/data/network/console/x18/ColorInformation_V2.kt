/*
 * Supplies the fixed color table for X18 consoles, sixteen entries in all: a black entry and seven
 * named colors, then black again and seven inverted ones. Inverted entries move the hue into the
 * fourth argument and put 0xFF_00_00_00 in the third and fifth. White does not mirror its plain
 * entry exactly, since it uses D7 D7 D7 when plain but FF FF FF when inverted.
 */
package com.velrario.android.control.app.x32q.data.network.console.x18

import com.velrario.android.control.app.x32q.data.network.console.ColorInformation
import com.velrario.android.control.app.x32q.data.network.console.ColorInformationCollection

class ColorInformation_V2 : ColorInformationCollection(
    listOf(
        black,
        ColorInformation("Red", 0, 0xFF_DC_15_15, 0xFF_00_00_00, 0xFF_DC_15_15),
        ColorInformation("Green", 0, 0xFF_35_C5_18, 0xFF_00_00_00, 0xFF_35_C5_18),
        ColorInformation("Yellow", 0, 0xFF_D2_CB_1B, 0xFF_00_00_00, 0xFF_D2_CB_1B),
        ColorInformation("Blue", 0, 0xFF_38_5B_F1, 0xFF_00_00_00, 0xFF_38_5B_F1),
        ColorInformation("Magenta", 0, 0xFF_D8_16_E4, 0xFF_00_00_00, 0xFF_D8_16_E4),
        ColorInformation("Cyan", 0, 0xFF_16_C7_ED, 0xFF_00_00_00, 0xFF_16_C7_ED),
        ColorInformation("White", 0, 0xFF_D7_D7_D7, 0xFF_00_00_00, 0xFF_FF_FF_FF),

        black,
        ColorInformation("Red Inv", 0, 0xFF_00_00_00, 0xFF_DC_15_15, 0xFF_00_00_00),
        ColorInformation("Green Inv", 0, 0xFF_00_00_00, 0xFF_35_C5_18, 0xFF_00_00_00),
        ColorInformation("Yellow Inv", 0, 0xFF_00_00_00, 0xFF_D2_CB_1B, 0xFF_00_00_00),
        ColorInformation("Blue Inv", 0, 0xFF_00_00_00, 0xFF_38_5B_F1, 0xFF_00_00_00),
        ColorInformation("Magenta Inv", 0, 0xFF_00_00_00, 0xFF_D8_16_E4, 0xFF_00_00_00),
        ColorInformation("Cyan Inv", 0, 0xFF_00_00_00, 0xFF_16_C7_ED, 0xFF_00_00_00),
        ColorInformation("White Inv", 0, 0xFF_00_00_00, 0xFF_FF_FF_FF, 0xFF_00_00_00))
) {
    companion object {
        /**
         * One shared instance fills both black slots, and the companion is set up when the class
         * loads, before the superclass constructor reads it.
         */
        private val black = ColorInformation("Black", 0, 0xFF_DD_DD_DD, 0xFF_00_00_00, 0xFF_00_00_00)
    }
}
