/*
 * Requests a whole console node with one "/node" message and splits the text reply into items for
 * an INodeItemParser. The proxy is keyed under its own virtual address, sends no value of its own,
 * and get returns null. The companion helpers convert single item texts into Booleans, levels,
 * bitmaps and paths.
 */
package com.velrario.android.control.app.x32q.data.network.console.adapters

import com.velrario.android.control.app.x32q.data.network.osc.OSCPacket
import com.velrario.android.control.app.x32q.data.network.osc.OSCParser_V2

open class NodeAdapterProxy(oscPath: String?, private val itemParser: INodeItemParser) : IDataAdapter<Any?> {
    private val nodeOSC: String?
    private val virtualOSC: String?

    init {
        // For oscPath "/ch/01/mix", virtualOSC becomes "/node/ch/01/mix" and nodeOSC becomes
        // "ch/01/mix"; a non-null path needs at least one character, since substring(1) of ""
        // throws.
        if (oscPath == null) {
            nodeOSC = null
            virtualOSC = null
        } else {
            //create a virtual OSC node to register this proxy
            virtualOSC = "/node$oscPath"
            nodeOSC = oscPath.substring(1)
        }
    }

    override fun getKey(): String? {
        return virtualOSC
    }

    override fun removeAllOnDataChangedListener() {
        TODO("Not yet implemented")
    }

    override fun notifyListener(sender: Any?) {
        TODO("Not yet implemented")
    }

    override fun getRequestPackage(): ByteArray? {
        // The node path, without its first character, goes out as the string argument.
        return if (nodeOSC != null) OSCParser_V2.buildOSC("/node", nodeOSC) else null
    }

    override fun getDataPacket(): ByteArray? {
        //The proxy cannot set the value on the console (everything is set via nodes )
        return byteArrayOf()
    }

    override fun parseData(packet: OSCPacket) {
        //parse the values and report each one with the index of the element in the node (row)
        if (packet.singleDataType == OSCPacket.TYPE_STRING) {
            val text =
                packet.singleDataValue as? String
            if (text != null) {
                val len = text.length
                //each node item starts with I = on/off, S=string in quotes or F=Float
                var value_type = 0
                var start_index = 0
                var index = 0
                for (i in 0 until len) {
                    val c = text[i]

                    // A newline reports the text from start_index and ends the scan; a bare token
                    // that ends the text with no newline after it is never reported.
                    if (c == '\n') {
                        //process last node data item
                        val s = text.substring(start_index, i)
                        itemParsed(index, s)
                        break
                    }

                    if (c == ' ') {
                        if (value_type == 1) { //terminate Int32, Float32
                            val s = text.substring(start_index, i)
                            itemParsed(index, s)
                            index++
                            value_type = 0
                        }
                        continue
                    }
                    if (c == '\"') {
                        if (value_type == 0) { //start string
                            value_type = 2
                            start_index = i + 1
                            continue
                        }
                        if (value_type == 2) { //terminate string
                            val s = text.substring(start_index, i)
                            itemParsed(index, s)
                            index++
                            value_type = 0
                        }
                        continue
                    }
                    if (value_type == 0) {
                        value_type = 1
                        start_index = i
                    }
                }
            }
        }
    }

    private fun itemParsed(index: Int, value: String) {
        itemParser.itemParsed(index, value)
    }

    override fun parseData(packet: OSCPacket, sendViaNetwork: Boolean) {
        parseData(packet)
    }

    override fun removeOnDataChangedListener(listener: IDataChanged<Any?>) {
        TODO("Not yet implemented")
    }

    override fun addOnDataChangedListener(
        listener: IDataChanged<Any?>,
        isUIRelevant: Boolean
    ) {
        TODO("Not yet implemented")
    }

    override fun set(value: Any?, sender: Any?) {
        TODO("Not yet implemented")
    }

    override fun get(): Any? {
        return null
    }

    companion object {
        //Helpers to parse the text representation of node items

        fun parseOn(item: String): Boolean {
            //everything that starts with ',N' is on, others (like ,off) are not ON
            val c = item.getOrNull(1) //,N or ,off
            // Only the second character counts: "ON" gives true, "OFF" gives false, and anything
            // shorter than two characters gives false.
            return c != null && c == 'N'
        }

        fun parseLevelFloat(item: String): Float {
            // "-oo" maps to -90, the value DataAdapterMeter starts at; other non-numeric text
            // makes toFloat throw NumberFormatException.
            if (item == "-oo") {
                return -90f
            }
            return item.toFloat()
        }

        fun parseBitmap(item: String): Int {
            // Reads the text as binary, with the first character as the highest bit, and treats
            // any character other than '1' as 0, so "0101" gives 4 + 1 = 5. Past 32 characters the
            // shift wraps, since Int shifts use only the low five bits of the count.
            var value = 0
            var bit = item.length - 1
            for (element in item) {
                if (element == '1') {
                    value += 1 shl bit
                }
                bit--
            }
            return value
        }

        /**
         * Returns the first word ended by a space, after skipping leading spaces: "  /ch/01 ON"
         * gives "/ch/01", but "/ch/01" alone gives "".
         */
        fun parseOSCPath(values: String): String {
            var value_type = 0
            var start_index = 0

            for (i in values.indices) {
                val c = values[i]
                if (c == ' ') {
                    if (value_type == 1) { //terminate string
                        return values.substring(start_index, i)
                    }
                    continue
                }
                if (value_type == 0) {
                    value_type = 1
                    start_index = i
                }
            }
            return ""
        }
    }
}
