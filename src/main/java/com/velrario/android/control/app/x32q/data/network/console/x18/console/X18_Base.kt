/*
 * Describes an 18-input mixer model to the shared console framework: it supplies the channel
 * layout counts, builds the channel objects into their slots, creates link and MCA adapters, and
 * picks the converter collection and meter parser. getInformation returns the layout, while
 * getChannels and channelIDToLinkID read it back through the inherited information property and
 * fall back to zero sizes and offsets when it is null. getChannelLink registers each link adapter
 * with the network bridge as it builds them. Subclasses change only the model string.
 */
package com.velrario.android.control.app.x32q.data.network.console.x18.console

import com.velrario.android.control.app.x32q.data.network.NetworkBridge
import com.velrario.android.control.app.x32q.data.network.console.BaseConsole
import com.velrario.android.control.app.x32q.data.network.console.ChannelCountInformation
import com.velrario.android.control.app.x32q.data.network.console.ConsoleInformation
import com.velrario.android.control.app.x32q.data.network.console.adapters.DataAdapter
import com.velrario.android.control.app.x32q.data.network.console.channel.BaseChannel
import com.velrario.android.control.app.x32q.data.network.console.channel.BaseInternalMCA
import com.velrario.android.control.app.x32q.data.network.console.converter.BaseConverterCollection
import com.velrario.android.control.app.x32q.data.network.console.meters.BaseMeterParser
import com.velrario.android.control.app.x32q.data.network.console.x18.ColorInformation_V2
import com.velrario.android.control.app.x32q.data.network.console.x18.channel.ChannelBus
import com.velrario.android.control.app.x32q.data.network.console.x18.channel.ChannelFxReturn
import com.velrario.android.control.app.x32q.data.network.console.x18.channel.ChannelFxSend
import com.velrario.android.control.app.x32q.data.network.console.x18.channel.ChannelStereoAuxIn
import com.velrario.android.control.app.x32q.data.network.console.x18.channel.ChannelXLR
import com.velrario.android.control.app.x32q.data.network.console.x18.console.meters.X18_MeterParser
import com.velrario.android.control.app.x32q.data.network.console.x32.converter.ConverterCollection

open class X18_Base: BaseConsole() {

    override val consoleModel: String get() {
        return "18"
    }

    /**
     * Maps the channel to its pair slot and returns that link adapter, or null when the slot lies
     * past the end of channelLinkData.
     */
    override fun getChannelLinkAdapter(channelID: Int): DataAdapter<Boolean>?{

        val linkID = channelIDToLinkID(channelID)
        return if (linkID < channelLinkData.size) {
            channelLinkData[linkID]
        } else {
            null
        }
    }

    private fun channelIDToLinkID(channelID: Int): Int {
        var adjustedChannelID = channelID
        // IDs past the FX return offset have the FX return and stereo aux slot counts taken out,
        // so the channels after them continue the pair numbering; with information null nothing is
        // subtracted.
        if (channelID > (information?.channelCount?.fxReturnOffset?: 0)) { //offset applied, subtract
            adjustedChannelID -= (information?.channelCount?.fxReturnCount?: 0) + (information?.channelCount?.stereoAuxInCount?: 0)
        }
        // Odd IDs round down to the even one before halving, so IDs 2k and 2k+1 share slot k; for
        // example IDs 4 and 5 both give 2, which getChannelLink fills with the /config/chlink/5-6
        // adapter.
        adjustedChannelID = (if (adjustedChannelID % 2 != 0) adjustedChannelID - 1 else adjustedChannelID) / 2
        return  adjustedChannelID
    }

    /**
     * Builds link adapters for eight input pairs and then three bus pairs, each starting at false.
     */
    override fun getChannelLink(net: NetworkBridge?): Array<DataAdapter<Boolean>?> {

        // Sized 35, but only the first 11 slots are filled; the rest stay null and are skipped
        // when registering.
        val channelLinkAdapter: Array<DataAdapter<Boolean>?> = Array(35){null}

        val channelLinkList = listOf("chlink/1-2",
                                     "chlink/3-4",
                                     "chlink/5-6",
                                     "chlink/7-8",
                                     "chlink/9-10",
                                     "chlink/11-12",
                                     "chlink/13-14",
                                     "chlink/15-16")

        val busLinkList = listOf("buslink/1-2",
                                 "buslink/3-4",
                                 "buslink/5-6")

        // index carries over from the channel loop, so the bus links land at slots 8, 9 and 10.
        var index = 0
        for (channelLink in channelLinkList) {
            channelLinkAdapter[index] = DataAdapter("/config/$channelLink", false)
            index++
        }
        for (busLink in busLinkList) {
            channelLinkAdapter[index] = DataAdapter("/config/$busLink", false)
            index++
        }

        // With net null the adapters are still built and returned, just not registered.
        for (adapter in channelLinkAdapter) {
            adapter?.let { net?.addDataAdapter(it) }
        }

        return channelLinkAdapter
    }

    /**
     * Creates mcaCount groups numbered 0 to 3, all sharing the given converter; net is not used.
     */
    override fun getMCAGroups(net: NetworkBridge?, converter: BaseConverterCollection?): Array<BaseInternalMCA> {
        val mcas = mutableListOf<BaseInternalMCA>()
        for (i in 0 until mcaCount){
            mcas.add(BaseInternalMCA(i, converter))
        }
        return mcas.toTypedArray()
    }

    override fun getConverterCollection(): BaseConverterCollection {
        return ConverterCollection()
    }

    override fun  getMeterParser(networkBridge: NetworkBridge): BaseMeterParser{
        return X18_MeterParser(this, networkBridge)
    }

    /**
     * Fixed layout for this model; with busCount 6, meterCount is 31 and the derived arguments
     * come out as 27, 21, 31, 31 and 32.
     */
    override fun getInformation(net: NetworkBridge): ConsoleInformation {
        var meterCount = busCount + 25
        val channelCount = ChannelCountInformation(16,
                                                    0,
                                                    1,
                                                    4,
                                                    4,
                                                    busCount,
                                                    1,
                                                    16,
                                                     4,
                                                    0,
                                                    0,
                                                    18,
                                                    18,
                                                    0,
                                                    16,
                                                    17,
                                                    21 + busCount,
                                                    21,
                                                    meterCount,
                                                    meterCount,
                                                    26 + busCount )
        return ConsoleInformation(channelCount, ColorInformation_V2(), true)
    }

    /**
     * Fills each channel group into the slot range from its offset up to offset plus count,
     * numbering the objects 1, 2, 3 within each group while index stays the absolute slot.
     */
    override fun getChannels(net: NetworkBridge, isMusicanMode: Boolean): Array<BaseChannel?>{
        // Slots no group covers stay null; with information null the array is empty and every loop
        // runs zero times.
        val channels: Array<BaseChannel?> = Array(information?.channelCount?.totalChannels?: 0){null}

        //XLR
        var channelNumber = 1
        // Inputs start at slot 0, as there is no offset for them.
        for (index in 0 until (information?.channelCount?.xlrCount?: 0)){
            channels[index] = ChannelXLR(this, channelNumber, index, net, isMusicanMode)
            channelNumber++
        }

        //Stereo AUX
        channelNumber = 1
        for (index in (information?.channelCount?.steroAuxInOffset?: 0) until ((information?.channelCount?.steroAuxInOffset?: 0) + (information?.channelCount?.stereoAuxInCount?: 0))){
            channels[index] = ChannelStereoAuxIn(this, channelNumber, index, net, isMusicanMode)
            channelNumber++
        }

        //FX Return
        channelNumber = 1
        for (index in (information?.channelCount?.fxReturnOffset?: 0) until ((information?.channelCount?.fxReturnOffset?: 0) + (information?.channelCount?.fxReturnCount?: 0))){
            channels[index] = ChannelFxReturn(this, channelNumber, index, net, isMusicanMode)
            channelNumber++
        }

        //Bus
        channelNumber = 1
        for (index in (information?.channelCount?.busOffset?: 0) until ((information?.channelCount?.busOffset?: 0) + (information?.channelCount?.busCount?: 0))){
            channels[index] = ChannelBus(this, channelNumber, index, net, isMusicanMode)
            channelNumber++
        }

        //FX Send
        channelNumber = 1
        for (index in (information?.channelCount?.fxSendOffset?: 0) until ((information?.channelCount?.fxSendOffset?: 0) + (information?.channelCount?.fxSendCount?: 0))){
            channels[index] = ChannelFxSend(this, channelNumber, index, net, isMusicanMode)
            channelNumber++
        }

        return channels
    }

    companion object {
        /**
         * Shared by getInformation and getMCAGroups across every X18_Base subclass.
         */
        val busCount: Int = 6
        val mcaCount: Int = 4
    }

}
