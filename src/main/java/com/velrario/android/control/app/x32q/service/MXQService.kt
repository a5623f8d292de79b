package com.velrario.android.control.app.x32q.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.velrario.android.control.app.x32q.data.network.BaseNetworkIO

/**
 * Keeps the console session: the network IO the data adapters send through.
 */
class MXQService : Service() {

    var networkIO: BaseNetworkIO? = null

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        /** Send id of the main LR mix: the channel's own fader instead of a bus send. */
        const val MIX_ID_MAINLR = -1

        @Volatile
        var instance: MXQService? = null
    }
}
