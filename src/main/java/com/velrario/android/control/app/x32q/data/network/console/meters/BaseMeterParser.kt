package com.velrario.android.control.app.x32q.data.network.console.meters

import android.util.Log
import com.velrario.android.control.app.x32q.data.network.BaseNetworkIO
import com.velrario.android.control.app.x32q.data.network.NetworkBridge
import com.velrario.android.control.app.x32q.data.network.console.BaseConsole

/**
 * The BaseMeterParser component is the base meter class for all consoles.
 * It registers itself at the network bridge as receiver of the meter data;
 * subclasses do the actual parsing.
 */
open class BaseMeterParser(console: BaseConsole, networkBridge: NetworkBridge) : IOnMeterReceived {
    /**
     * Nullable, although the constructor always assigns it from a non-null parameter.
     */
    protected var console: BaseConsole? = null
    /**
     * The network IO is taken once here. A later change in the bridge is not picked up by this
     * parser.
     */
    protected var networkIO: BaseNetworkIO? = null

    protected var meterChannelStripID = 0
    protected var filter: Int = NO_FILTER

    init {
        this.console = console
        this.networkIO = networkBridge.networkIO
        // This registers the parser while construction is still running, so subclass fields may be
        // unset if meter data arrives right away.
        networkBridge.onMeterReceivedListener = this
    }

    /**
     * @param filter the filter value to apply.
     */
    override fun setMeterFilter(filter: Int) {
        // Only one filter value is kept. Each call replaces the previous one.
        this.filter = filter
        Log.d("Meter", "Exclude $filter")
    }

    /**
     * @param oscPath the base part after identifying the osc-path and params.
     * @param meterData the parts of the stream which are behind the osc-path + params.
     */
    override fun parseMeterData(oscPath: String?, meterData: ByteArray?) {
    }

    /**
     * The filter values are plain ints passed to setMeterFilter. NO_FILTER is the initial state.
     */
    companion object {

        /** No meters are excluded. */
        val NO_FILTER: Int = 0

        /** Filter value 1. */
        val EXCLUDE_METER_1: Int = 1

        /** Filter value 2. */
        val EXCLUDE_METER_2: Int = 2
    }
}
