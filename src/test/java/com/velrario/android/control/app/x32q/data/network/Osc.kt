/*
 * Encodes one OSC message. The path and a type-tag string (a comma, then f, i, s or b for each
 * argument) are each NUL-terminated and padded to four bytes. Each argument follows in order:
 * floats and ints as big-endian 4-byte values, strings padded, and blobs as a size, the bytes and
 * zero padding.
 */
package com.velrario.android.control.app.x32q.data.network

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/** Builds OSC messages the way a console sends them (several arguments, blobs), for feeding the app's parsers. */
object Osc {
    fun message(path: String, vararg args: Any): ByteArray {
        val out = ByteArrayOutputStream()
        out.writePadded(path.toByteArray())
        out.writePadded((",").toByteArray() + args.map {
            when (it) { is Float -> 'f'; is Int -> 'i'; is String -> 's'; else -> 'b' }.code.toByte()
        })
        for (arg in args) when (arg) {
            is Float -> out.write(ByteBuffer.allocate(4).putFloat(arg).array())
            is Int -> out.write(ByteBuffer.allocate(4).putInt(arg).array())
            is String -> out.writePadded(arg.toByteArray())
            is ByteArray -> {
                out.write(ByteBuffer.allocate(4).putInt(arg.size).array())
                out.write(arg)
                // (4 - n % 4) % 4 adds nothing when n is already a multiple of four; a 5-byte blob
                // gets 3 zeros.
                out.write(ByteArray((4 - arg.size % 4) % 4))
            }
        }
        return out.toByteArray()
    }

    private fun ByteArrayOutputStream.writePadded(bytes: ByteArray) {
        write(bytes)
        // Always writes at least one zero, so a 4-byte string gets four of them and keeps its
        // terminator.
        write(ByteArray(4 - bytes.size % 4))
    }
}
