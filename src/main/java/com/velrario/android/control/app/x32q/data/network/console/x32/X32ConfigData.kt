/*
 * Adds X32-specific decoding to config parsing. After the base class handles an item, items 1 to 4
 * set the name, icon, colour and source holders, each with a null second argument. Text that does
 * not decode leaves the holder unchanged.
 */
package com.velrario.android.control.app.x32q.data.network.console.x32

import com.velrario.android.control.app.x32q.data.network.NetworkBridge
import com.velrario.android.control.app.x32q.data.network.console.channel.BaseChannel
import com.velrario.android.control.app.x32q.data.network.console.channel.ChannelProperties
import com.velrario.android.control.app.x32q.data.network.console.channel.items.ConfigData

class X32ConfigData(base: BaseChannel, net: NetworkBridge, properties: ChannelProperties): ConfigData(base, net, properties, true) {
    /**
     * The position of a code in this list is the colour number passed to color, so "YE" gives 3
     * and "BLi" gives 12.
     */
    private val colorArr =
        arrayListOf("OFF", "RD", "GN", "YE", "BL", "MG", "CY", "WH", "OFFi", "RDi", "GNi", "YEi", "BLi", "MGi", "CYi", "WHi")

    override fun itemParsed(index: Int, value: String) {
        // The base class handles the item first; only indexes 1 to 4 get the extra handling below.
        super.itemParsed(index, value)
        // Copied into locals so the null checks below and the set calls use the same objects.
        val preampSourceNow = preampSource
        val returnSourceNow = returnSource

        if (index == 1) {
            name?.set(value, null)
        } else if (index == 2) {
            val icoNum = value.toIntOrNull()

            if (icoNum != null) {
                icon?.set(icoNum, null)
            }
        } else if (index == 3) {
            if (colorArr.contains(value)) {
                color?.set(colorArr.indexOf(value), null)
            }
        } else if (index == 4) {
            // the first character tells the source type: 'I' for a preamp input, 'U' for a return
            val srcType = value.firstOrNull()

            if (srcType != null) {
                val srcValue: Int

                // A present preamp source takes precedence, so a 'U' value is then ignored even
                // when a return source exists.
                if (preampSourceNow != null) {
                    if (srcType == 'I') {
                        // The digits after the first two characters are 1-based, so a value such
                        // as "IN05" parses 5 and stores 4.
                        srcValue = value.substring(2).toIntOrNull() ?: return

                        preampSourceNow.set(srcValue - 1, null)
                    }
                } else if (returnSourceNow != null) {
                    if (srcType == 'U') {
                        // Characters 1 and 2 give the return number, and a longer value halves it
                        // with integer division, so "U05" stores 5 while "U06x" stores 3.
                        srcValue = value.substring(1, 3).toIntOrNull() ?: return
                        val srcNum = if (value.length > 3) {
                            srcValue / 2
                        } else {
                            srcValue
                        }

                        returnSourceNow.set(srcNum, null)
                    }
                }
            }
        }
    }
}
