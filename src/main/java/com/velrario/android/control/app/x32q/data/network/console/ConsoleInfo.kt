package com.velrario.android.control.app.x32q.data.network.console

import java.net.InetAddress

/**
 * Holds a console's display details and network address; every field but port is nullable.
 */
data class ConsoleInfo(val imgRes: Int?, val name: String?, val model: String?, val version: String?, val remoteIpAddress: InetAddress?, val port: Int)
