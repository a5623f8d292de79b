/*
 * Reads and writes OSC messages in a 4-byte-aligned layout: a nul-terminated address, a
 * nul-terminated type-tag string starting with ',', then big-endian arguments. parseOSC walks a
 * byte array with a cursor field. It uses getDataLength to find string ends and getInt/getFloat to
 * read values and advance, and writes the results into a caller-supplied OSCPacket. The cursor,
 * input array and blob buffer are instance fields, so one instance handles one parse at a time.
 * The companion buildOSC overloads assemble outgoing messages for fixed argument shapes into
 * zero-filled arrays, relying on that zero fill for every terminator and padding byte.
 */
package com.velrario.android.control.app.x32q.data.network.osc

import android.util.Log

class OSCParser_V2 {
    private lateinit var data: ByteArray
    private var dataLength: Int = 0
    /**
     * Read cursor shared by parseOSC, getInt and getFloat; each reader advances it by the bytes it
     * consumed.
     */
    private var position: Int = 0
    /**
     * Reused for every blob argument: each parsed blob value is this same 600-byte array, so a
     * later parse overwrites earlier results, and bytes past the current blob's size are left over
     * from before.
     */
    private var blob = ByteArray(600)

    /**
     * Decodes one message starting at offset into packet and returns the cursor position reached,
     * or 0 when the address or type-tag string is empty or has no terminator. With exactly one
     * type tag the value goes to singleDataType/singleDataValue; with any other count, including
     * zero, it goes to packet.data. Packet fields this call does not write keep their earlier
     * values.
     */
    fun parseOSC(data: ByteArray, offset: Int, packet: OSCPacket): Int {
        this.data = data
        // dataLength is the whole array size regardless of offset, so terminator scans and the
        // blob size check run to the end of the array.
        this.dataLength = data.size
        var numParameters: Int

        position = offset

        // A zero length means either no nul byte or an empty address, and both are rejected.
        var i = getDataLength(position)
        if (i == 0) {
            Log.d("OSC Parser", "Invalid packet\tPath end not found")
            packet.path = null
            packet.singleDataValue = null
            return 0
        }
        packet.path = String(data, position, i)
        // For "/ch/01" (6 bytes) the string plus nul is 7, padded by 1, so the cursor moves 8
        // bytes to the type tags.
        position += 1 + i + getPaddingLength(i + 1) // skip path end and padding

        // Nun zu den Parametern
        // type tags start right after the leading ','
        val typeTagStart = position + 1

        i = getDataLength(position)
        if (i == 0) {
            Log.d("OSC Parser", "Invalid packet\tParameter end not found")
            packet.path = null
            packet.singleDataValue = null
            return 0
        }
        // i counts the leading ',' too, so ",fi" gives i = 3 and two parameters; a lone "," gives
        // zero parameters and takes the array branch with an empty array.
        numParameters = i - 1
        position += 1 + i + getPaddingLength(i + 1) // skip parameter end and padding
        if (numParameters == 1) {
            // Tags are read from typeTagStart, while position now points at the first argument
            // after the padded tag string.
            val paramType = data[typeTagStart].toInt().toChar()
            when (paramType) {
                's', 'e' -> {
                    packet.singleDataType = OSCPacket.TYPE_STRING
                    // Reads up to the next nul; a missing terminator yields length 0 and an empty
                    // string.
                    i = getDataLength(position)
                    packet.singleDataValue = String(data, position, i)
                    position += 1 + i + getPaddingLength(i + 1)
                }

                'f' -> {
                    packet.singleDataType = OSCPacket.TYPE_FLOAT
                    packet.singleDataValue = getFloat()
                }
                'i' -> {
                    packet.singleDataType = OSCPacket.TYPE_INTEGER
                    packet.singleDataValue = getInt()
                }
                'b' -> {
                    packet.singleDataType = OSCPacket.TYPE_BLOB
                    // The 4-byte big-endian size precedes the bytes. It must be 1..600 and fit in
                    // the remaining input; otherwise the value is cleared and path is set to null
                    // to mark the failure.
                    i = getInt()
                    if (i <= 600 && i >= 1 && i <= blob.size && i <= dataLength - position) {
                        data.copyInto(destination = blob, destinationOffset = 0, startIndex = position, endIndex = position + i)
                        packet.singleDataValue = blob
                    } else {
                        Log.w("OSC Parser", "Blob > 600 or < 1 byte")
                        packet.singleDataValue = null
                        packet.path = null
                    }
                }
                else -> {
                    // An unknown tag stores no value and leaves the cursor where it is.
                    Log.w("OSC Parser", "Unknown parameter type")
                }
            }
        }
        else
        {
            // Pre-filled so that slots whose tag is unknown or whose blob is rejected still hold a
            // default OSCPacketValue (type 0, null value) instead of null.
            packet.data = Array(numParameters) { OSCPacketValue() }
            for (parameter in 0 until  numParameters) {
                // Tags are taken in order from the type-tag string and arguments are consumed in
                // the same order, so each case must advance position by exactly its argument's
                // size.
                val paramValue = data[typeTagStart + parameter]
                val packetData = OSCPacketValue()
                when (paramValue.toInt().toChar()) {
                    's', 'e' -> {
                        packetData.type = OSCPacket.TYPE_STRING
                        i = getDataLength(position)
                        packetData.value = String(data, position, i)
                        position += 1 + i + getPaddingLength(i + 1)
                        packet.data?.set(parameter, packetData)
                    }
                    'f' -> {
                        packetData.type = OSCPacket.TYPE_FLOAT
                        packetData.value = getFloat()
                        packet.data?.set(parameter, packetData)
                    }
                    'i' -> {
                        packetData.type = OSCPacket.TYPE_INTEGER
                        packetData.value = getInt()
                        packet.data?.set(parameter, packetData)
                    }
                    'b' -> {
                        packetData.type = OSCPacket.TYPE_BLOB
                        i = getInt()
                        if (i <= 600 && i >= 1 && i <= blob.size && i <= dataLength - position) {
                            data.copyInto(destination = blob, destinationOffset = 0, startIndex = position, endIndex = position + i)
                            packetData.value = blob
                            packet.data?.set(parameter, packetData)
                            // A 5-byte blob advances 5 + 3 = 8 bytes, keeping the next argument
                            // 4-byte aligned.
                            position += i + getPaddingLength(i) // skip blob bytes and padding
                        } else {
                            // A rejected blob marks the whole packet through a null path, but the
                            // loop goes on with the remaining tags.
                            Log.w("OSC Parser", "Blob > 600 or < 1 byte")
                            packet.singleDataValue = null
                            packet.path = null
                        }
                    }
                    else -> {
                        Log.w("OSC Parser", "Unknown parameter type")
                    }
                }
            }
        }

        return position
    }

    /**
     * Combines four bytes most significant first, masking each to stop sign extension, then
     * advances position by 4; bytes 00 00 01 2C give 300. position + 3 must lie inside data.
     */
    private fun getInt(): Int
    {
        return ((data[position + 3].toInt() and 0xFF)
                or (data[position + 2].toInt() and 0xFF shl 8)
                or (data[position + 1].toInt() and 0xFF shl 16) or
                (data[position].toInt() and 0xFF shl 24)).also {
                    position += 4
                }

    }

    /**
     * Uses the same byte order as getInt, then reinterprets the bits as an IEEE 754 float; bytes
     * 3F 80 00 00 give 1.0f.
     */
    private fun getFloat(): Float {
        val intBits = data[position + 3].toInt() and 0xFF or
                (data[position + 2].toInt() and 0xFF shl 8) or
                (data[position + 1].toInt() and 0xFF shl 16) or
                (data[position].toInt() and 0xFF shl 24)
        return Float.fromBits(intBits).also {
            position += 4
        }
    }

    /**
     * Returns the distance to the first zero byte at or after offsetIndex. It returns 0 both when
     * that byte is itself zero and when none exists before dataLength, so callers cannot tell the
     * two apart.
     */
    private fun getDataLength(offsetIndex: Int): Int {
        for (i in offsetIndex until dataLength) {
            if (data[i].toInt() == 0) {
                return i - offsetIndex
            }
        }
        return 0
    }

    companion object {
        /**
         * Builds an address-only message. Sizes use the character count, so this layout holds only
         * when each character encodes to one byte. "/xinfo" gives 6 + 1 padding + 1 = 8 bytes.
         */
        fun buildOSC(path: String): ByteArray {
            val pathLength = path.length
            val prefillLength = getPaddingLength(pathLength + 1)
            val results = ByteArray(pathLength + prefillLength + 1)

            val bytes = path.toByteArray()
            bytes.copyInto(destination = results, destinationOffset = 0)
            return results
        }

        /**
         * Layout: padded address, ",si" plus its nul in 4 bytes, padded string, then a big-endian
         * int. For "/node" and "abc" that is 8 + 4 + 4 + 4 = 20 bytes.
         */
        fun buildOSC(path: String, val1: String, val2: Int): ByteArray {
            val pathLength = path.length + 1
            val parameterLength = val1.length + 1
            val prefill1Length = getPaddingLength(pathLength)
            val prefill2Length = getPaddingLength(parameterLength)
            val results = ByteArray(pathLength + prefill1Length + 4 + parameterLength + prefill2Length + 4)

            var resultIndex = 0

            path.toByteArray().copyInto(destination = results, destinationOffset = 0)
            resultIndex += pathLength + prefill1Length

            val dataValue = ",si".toByteArray()
            dataValue.copyInto(destination = results, destinationOffset = resultIndex, startIndex = 0)
            resultIndex += 4

            val dataBytes = val1.toByteArray()
            dataBytes.copyInto(destination = results, destinationOffset = resultIndex, startIndex = 0)
            resultIndex += parameterLength + prefill2Length
            putInt(val2, results, resultIndex)

            return results
        }

        /**
         * ",i" with its nul and padding fills 4 bytes, so the int starts 4 bytes after the tag
         * start. A 13-character path gives 14 + 2 + 4 + 4 = 24 bytes.
         */
        fun buildOSC(path: String, val1: Int): ByteArray {
            val pathLength = path.length + 1
            val prefillLength = getPaddingLength(pathLength)
            val results = ByteArray(pathLength + prefillLength + 4 + 4)

            var resultIndex = 0

            path.toByteArray().copyInto(destination = results, destinationOffset = 0)
            resultIndex += pathLength + prefillLength

            val dataValue = ",i".toByteArray()
            dataValue.copyInto(destination = results, destinationOffset = resultIndex, startIndex = 0)
            putInt(val1, results, resultIndex + 4)

            return results
        }

        /**
         * ",sii" plus nul is 5 bytes, padded to 8, hence the 8-byte tag field in the size and
         * resultIndex += 8.
         */
        fun buildOSC(path: String, val1: String, val2: Int, val3: Int): ByteArray {
            val pathLength = path.length + 1
            val parameterLength = val1.length + 1
            val prefill1Length = getPaddingLength(pathLength)
            val prefill2Length = getPaddingLength(parameterLength)
            val results = ByteArray(pathLength + prefill1Length + 8 + parameterLength + prefill2Length + 4 + 4)

            var resultIndex = 0

            path.toByteArray().copyInto(destination = results, destinationOffset = 0)

            resultIndex += pathLength + prefill1Length

            val dataValue = ",sii".toByteArray()
            dataValue.copyInto(destination = results, destinationOffset = resultIndex, startIndex = 0)
            resultIndex += 8

            val1.toByteArray().copyInto(destination = results, destinationOffset = resultIndex, startIndex = 0)
            resultIndex += parameterLength + prefill2Length
            putInt(val2, results, resultIndex)
            resultIndex += 4
            putInt(val3, results, resultIndex)

            return results
        }

        /**
         * ",sis" again takes 8 bytes; the three fixed 4s in the size cover that tag field and the
         * int. val3 is copied last, and its nul and padding come from the zero fill.
         */
        fun buildOSC(path: String, val1: String, val2: Int, val3: String): ByteArray {
            val pathLength = path.length + 1
            val parameterLength = val1.length + 1
            val parameter2Length = val3.length + 1
            val prefill1Length = getPaddingLength(pathLength)
            val prefill2Length = getPaddingLength(parameterLength)
            val prefill3Length = getPaddingLength(parameter2Length)
            val results = ByteArray(pathLength + prefill1Length + 4 + parameterLength + prefill2Length + 4 + parameter2Length + prefill3Length + 4)

            path.toByteArray().copyInto(destination = results, destinationOffset = 0)

            val dataValue = ",sis".toByteArray()
            dataValue.copyInto(destination = results, destinationOffset = pathLength + prefill1Length, startIndex = 0)

            var resultIndex = pathLength + prefill1Length + 8

            val1.toByteArray().copyInto(destination = results, destinationOffset = resultIndex, startIndex = 0)

            resultIndex += parameterLength + prefill2Length
            putInt(val2, results, resultIndex)
            resultIndex += 4

            val3.toByteArray().copyInto(destination = results, destinationOffset = resultIndex, startIndex = 0)

            return results
        }

        /**
         * ",siii" plus nul is 6 bytes, padded to 8, followed by the padded string and three
         * consecutive big-endian ints.
         */
        fun buildOSC(path: String, val1: String, val2: Int, val3: Int, val4: Int): ByteArray {
            val pathLength = path.length + 1
            val parameterLength = val1.length + 1
            val prefill1Length = getPaddingLength(pathLength)
            val prefill2Length = getPaddingLength(parameterLength)
            val results = ByteArray(pathLength + prefill1Length + 8 + parameterLength + prefill2Length + 4 + 4 + 4)

            path.toByteArray().copyInto(destination = results, destinationOffset = 0)

            // set data tags before data values
            val dataValue = ",siii".toByteArray()
            dataValue.copyInto(destination = results, destinationOffset = pathLength + prefill1Length, startIndex = 0)

            // copy parameter
            var resultIndex = pathLength + prefill1Length + 8

            val1.toByteArray().copyInto(destination = results, destinationOffset = resultIndex, startIndex = 0)

            resultIndex += parameterLength + prefill2Length
            putInt(val2, results, resultIndex)
            resultIndex += 4
            putInt(val3, results, resultIndex)
            resultIndex += 4
            putInt(val4, results, resultIndex)

            return results
        }

        /**
         * The ",s" tag fills 4 bytes; the string's terminator and padding are the trailing zeros
         * of the array.
         */
        fun buildOSC(path: String, val1: String): ByteArray {
            val pathLength = path.length + 1
            val parameterLength = val1.length + 1
            val prefill1Length = getPaddingLength(pathLength)
            val prefill2Length = getPaddingLength(parameterLength)
            val results = ByteArray(pathLength + prefill1Length + 4 + parameterLength + prefill2Length)

            path.toByteArray().copyInto(destination = results, destinationOffset = 0, startIndex = 0, endIndex = path.length)

            // set data tags before data values
            val dataValue = ",s".toByteArray()
            dataValue.copyInto(destination = results, destinationOffset = pathLength + prefill1Length, startIndex = 0)

            // copy parameter
            val resultIndex = pathLength + prefill1Length + 4
            val1.toByteArray().copyInto(destination = results, destinationOffset = resultIndex, startIndex = 0)

            return results
        }

        fun buildOSC(path: String, val1: Float): ByteArray {
            val pathLength = path.length + 1
            val prefillLength = getPaddingLength(pathLength)
            val results = ByteArray(pathLength + prefillLength + 4 + 4)

            val bytes = path.toByteArray()
            bytes.copyInto(destination = results, destinationOffset = 0, startIndex = 0, endIndex = path.length)

            // set data tags before data values
            val dataValue = ",f".toByteArray()
            dataValue.copyInto(destination = results, destinationOffset = pathLength + prefillLength, startIndex = 0)
            // The float's raw IEEE 754 bits are written big-endian, matching getFloat; 0.75f is
            // written as 3F 40 00 00.
            putInt(java.lang.Float.floatToRawIntBits(val1), results, pathLength + prefillLength + 4)

            return results
        }

        /**
         * Bytes needed to round length up to a multiple of 4: 7 gives 1, 8 gives 0, 5 gives 3.
         */
        private fun getPaddingLength(length: Int) = if (length % 4 == 0) 0 else 4 - (length % 4)
        /**
         * Big-endian inverse of getInt; startIndex + 3 must lie inside data.
         */
        private fun putInt(number: Int, data: ByteArray, startIndex: Int) {
            data[startIndex + 3] = (number and 0xFF).toByte()
            data[startIndex + 2] = ((number shr 8) and 0xFF).toByte()
            data[startIndex + 1] = ((number shr 16) and 0xFF).toByte()
            data[startIndex] = ((number shr 24) and 0xFF).toByte()
        }
    }
}
