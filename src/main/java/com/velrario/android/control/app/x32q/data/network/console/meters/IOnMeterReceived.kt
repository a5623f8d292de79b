package com.velrario.android.control.app.x32q.data.network.console.meters

/**
 * Receiver for meter data coming from the network.
 */
interface IOnMeterReceived {
    /**
     * Parses a received meter message.
     * @param oscPath the base part after identifying the osc-path and params.
     * @param meterData the parts of the stream which are behind the osc-path + params.
     */
    fun parseMeterData(oscPath: String?, meterData: ByteArray?)

    /**
     * The setMeterFilter method can be used to exclude certain meters from receiving data.
     * @param filter the filter value to apply.
     */
    fun setMeterFilter(filter: Int)
}
