/*
 * Builds console objects from a model name, a model plus version, or a small numeric index.
 * getConsole(model, version) constructs one of every known console type and returns the first
 * whose modelMatching accepts the model; the version argument is not read. getLatestConsole
 * chooses among four family base consoles by checking how the model string ends, and
 * getConsole(index) maps indexes onto getLatestConsole. Every call creates new console objects, so
 * no instance is reused between calls.
 */
package com.velrario.android.control.app.x32q.data.network.console.factory

import com.velrario.android.control.app.x32q.data.network.console.BaseConsole
import com.velrario.android.control.app.x32q.data.network.console.x12.X12_Base
import com.velrario.android.control.app.x32q.data.network.console.x12.XR12W
import com.velrario.android.control.app.x32q.data.network.console.x12.midas.MR12
import com.velrario.android.control.app.x32q.data.network.console.x12.midas.MR12W
import com.velrario.android.control.app.x32q.data.network.console.x16.X16_Base
import com.velrario.android.control.app.x32q.data.network.console.x16.XR16W
import com.velrario.android.control.app.x32q.data.network.console.x16.console.midas.MR16
import com.velrario.android.control.app.x32q.data.network.console.x18.console.X18V2
import com.velrario.android.control.app.x32q.data.network.console.x18.console.X18_Base
import com.velrario.android.control.app.x32q.data.network.console.x18.console.XR18V2
import com.velrario.android.control.app.x32q.data.network.console.x18.console.midas.M18
import com.velrario.android.control.app.x32q.data.network.console.x18.console.midas.MR18
import com.velrario.android.control.app.x32q.data.network.console.x18.console.midas.MR18V2
import com.velrario.android.control.app.x32q.data.network.console.x32.console.M32R
import com.velrario.android.control.app.x32q.data.network.console.x32.console.X32Compact
import com.velrario.android.control.app.x32q.data.network.console.x32.console.X32Producer
import com.velrario.android.control.app.x32q.data.network.console.x32.console.X32Rack
import com.velrario.android.control.app.x32q.data.network.console.x32.console.X32_Base
import com.velrario.android.control.app.x32q.data.network.console.x32.console.midas.M32
import com.velrario.android.control.app.x32q.data.network.console.x32.console.midas.M32C
import com.velrario.android.control.app.x32q.data.network.console.x32.console.midas.M32L
import com.velrario.android.control.app.x32q.data.network.console.x32.console.midas.M32LIVE

/**
 * The VelrarioConsoleFactory component creates the console instances
 * that are supported by this app.
 */
class VelrarioConsoleFactory : ConsoleFactory {

    override fun getConsole(model: String, version: String): BaseConsole? {
        // Order matters here: the loop returns on the first match, so specific models sit ahead of
        // the base class of their family, and moving a base class earlier would let it answer
        // first whenever its modelMatching also accepts the name.
        val consoles =
            arrayOf(
                XR12W(),
                MR12(), MR12W(),
                X12_Base(),
                XR16W(), MR16(),
                X16_Base(),
                M18(),
                MR18(), MR18V2(), XR18V2(), X18V2(), X18_Base(),
                X32Rack(),
                X32Compact(),
                X32Producer(),
                M32R(), M32(), M32C(),

                M32LIVE(), M32L(),
                X32_Base()
            )

        for (console: BaseConsole? in consoles) {
            // The == true comparison treats a null entry and a false result alike, moving on to
            // the next candidate.
            if(console?.modelMatching(model)==true) return console
        }

        // Null tells the caller that no listed console accepted the model.
        return null
    }


    /**
     * Suffixes are tested in the order X18, X16, X12, X32, so a name ending with more than one
     * family's consoleModel resolves to the earlier family, and an unmatched name still gets the
     * X32 base.
     */
    override fun getLatestConsole(model: String): BaseConsole {
        val x18 = X18_Base()
        if(model.endsWith(x18.consoleModel)) return x18

        val x16 = X16_Base()
        if(model.endsWith(x16.consoleModel)) return x16

        val x12 = X12_Base()
        if(model.endsWith(x12.consoleModel)) return x12

        val x32console = X32_Base()
        if(model.endsWith(x32console.consoleModel)) return x32console

        // X32 is the fallback for every unmatched model
        return x32console
    }

    /**
     * Indexes 0 and 1 both call getLatestConsole with "X18" and so get the same console type; any
     * index outside 0 to 4, such as -1 or 5, returns null rather than the X32 fallback.
     */
    override fun getConsole(index: Int): BaseConsole? {

        return when(index) {
            0 , 1 -> getLatestConsole("X18")
            2 -> getLatestConsole("X16")
            3 -> getLatestConsole("X12")
            4 -> getLatestConsole("X32")
            else -> null
        }
    }
}
