package com.velrario.android.control.app.x32q.data.network.console.factory

import com.velrario.android.control.app.x32q.data.network.console.BaseConsole

/**
 * The MidasConsoleFactory is a ConsoleFactory implementation whose methods are not implemented yet.
 */
class MidasConsoleFactory : ConsoleFactory {

    override fun getConsole(model: String, version: String): BaseConsole? {
        TODO("Not yet implemented")
    }

    override fun getLatestConsole(model: String): BaseConsole {
        TODO("Not yet implemented")
    }

    override fun getConsole(index: Int): BaseConsole? {
        TODO("Not yet implemented")
    }
}
