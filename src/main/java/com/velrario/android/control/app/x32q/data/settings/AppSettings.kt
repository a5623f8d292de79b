/*
 * Holds a sync-skip flag, its preference key name, and four power-mode integers from 0 to 3.
 */
package com.velrario.android.control.app.x32q.data.settings

class AppSettings {
    var skipConsoleSync: Boolean = false

    val KEY_SKIP_SYNC = "skipConsoleSync"

    // Power modes
    var POWER_SCREEN_ON = 0
        private set
    val POWER_SCREEN_LOW = 1
    val POWER_SCREEN_OFF_CPU_ON = 2
    val POWER_NONE = 3
}
