package com.velrario.android.control.app.x32q.data.network.console.factory

import com.velrario.android.control.app.x32q.data.network.console.BaseConsole

/**
 * The ConsoleFactory will be used for creating instances of certain console classes.
 *
 * @property getConsole will be used to get the console but
 * it must be a type that is controllable by this app.
 */
interface ConsoleFactory {

    /**
     * Returns null when no supported console matches the model.
     */
    fun getConsole(model: String, version: String): BaseConsole?

    fun getLatestConsole(model: String): BaseConsole

    /**
     * Maps a selection index to a console, or returns null for an unknown index.
     */
    fun getConsole(index: Int): BaseConsole?
}
