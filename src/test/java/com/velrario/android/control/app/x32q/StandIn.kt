package com.velrario.android.control.app.x32q

import com.velrario.android.control.app.x32q.data.network.osc.OSCPacket
import com.velrario.android.control.app.x32q.data.network.osc.OSCParser_V2
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

/** Runs stubs/ConsoleStandIn.java on loopback for a test, and asks it for values the app set. */
class StandIn(vararg args: String) : AutoCloseable {
    /**
     * java runs a single .java source file with no compile step. The path is relative to the
     * working directory.
     */
    private val process = ProcessBuilder(
        File(System.getProperty("java.home"), "bin/java").path,
        File("../stubs/ConsoleStandIn.java").path, *args
    ).redirectErrorStream(true).start()
    val port: Int

    init {
        // The constructor returns only after the first output line arrives; the port is the number
        // after its last ':'.
        val line = process.inputStream.bufferedReader().readLine() ?: error("stand-in did not start")
        port = line.substringAfterLast(':').trim().toInt()
        // Drains the rest of the output, so the child never blocks on a full pipe.
        Thread { process.inputStream.copyTo(java.io.OutputStream.nullOutputStream()) }.start()
    }

    /** The stand-in's value for path, queried as the app queries it. */
    fun query(path: String): Any? = DatagramSocket().use { socket ->
        socket.soTimeout = 2000
        val request = OSCParser_V2.buildOSC(path)
        socket.send(DatagramPacket(request, request.size, InetAddress.getLoopbackAddress(), port))
        val reply = DatagramPacket(ByteArray(512), 512)
        // Throws SocketTimeoutException if no reply comes within 2 s.
        socket.receive(reply)
        // copyOf trims the buffer to the bytes received.
        OSCPacket().also { OSCParser_V2().parseOSC(reply.data.copyOf(reply.length), 0, it) }.singleDataValue
    }

    override fun close() {
        process.destroy()
        // Waits for the process to end, so the port is free before the next StandIn binds it.
        process.waitFor()
    }

    companion object {
        fun x32(name: String = "X32 Stage", bind: String = "127.0.0.1") = StandIn("--family", "x32", "--port", "10023", "--bind", bind, "--model", "X32", "--name", name, "--version", "4.06")
        /** At its own address 127.0.0.2, hearing the scan on 127.0.0.1 as a console hears a broadcast. */
        fun xair(name: String = "XR18 Band") = StandIn("--family", "xair", "--port", "10024", "--bind", "127.0.0.2", "--scan", "127.0.0.1", "--model", "XR18", "--name", name, "--version", "1.17")
    }
}
