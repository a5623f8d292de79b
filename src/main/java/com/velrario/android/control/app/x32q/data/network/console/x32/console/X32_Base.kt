/*
 * Describes an X32 family console and builds the objects the app uses to talk to it.
 * getInformation returns a fixed channel layout. getChannels reads the counts and offsets back
 * through the inherited information property and places XLR, stereo aux, FX return and bus
 * channels at their indices in one shared array. getChannelLink builds 35 link adapters under
 * /config and registers them with the bridge, and getChannelLinkAdapter picks one by stereo pair.
 * Subclasses differ only in consoleModel.
 */
package com.velrario.android.control.app.x32q.data.network.console.x32.console

import com.velrario.android.control.app.x32q.data.network.NetworkBridge
import com.velrario.android.control.app.x32q.data.network.console.BaseConsole
import com.velrario.android.control.app.x32q.data.network.console.ChannelCountInformation
import com.velrario.android.control.app.x32q.data.network.console.ConsoleInformation
import com.velrario.android.control.app.x32q.data.network.console.adapters.DataAdapter
import com.velrario.android.control.app.x32q.data.network.console.channel.BaseChannel
import com.velrario.android.control.app.x32q.data.network.console.channel.BaseInternalMCA
import com.velrario.android.control.app.x32q.data.network.console.converter.BaseConverterCollection
import com.velrario.android.control.app.x32q.data.network.console.meters.BaseMeterParser
import com.velrario.android.control.app.x32q.data.network.console.x32.X32ColorInformation_V2
import com.velrario.android.control.app.x32q.data.network.console.x32.channel.X32ChannelBus
import com.velrario.android.control.app.x32q.data.network.console.x32.channel.X32ChannelFxReturn
import com.velrario.android.control.app.x32q.data.network.console.x32.channel.X32ChannelStereoAuxIn
import com.velrario.android.control.app.x32q.data.network.console.x32.console.meters.X32_MeterParser
import com.velrario.android.control.app.x32q.data.network.console.x32.converter.ConverterCollection

open class X32_Base : BaseConsole() {
    override fun getInformation(net: NetworkBridge): ConsoleInformation {
        val channelInfo = ChannelCountInformation(
            32,
            0,
            8,
            8,
            0,
            16,
            2,
            16,
            8,
            6,
            6,
            16,
            16,
            0,
            32,
            40,
            80,
            48,
            64,
            70,
            72
        )
        return ConsoleInformation(
            channelInfo,
            X32ColorInformation_V2(),
            true
        )
    }

    override fun getChannels(
        net: NetworkBridge,
        isMusicanMode: Boolean
    ): Array<BaseChannel?> {
        // nr is the display number within each group and is reset to 1 before each group, while i
        // is the slot in the shared array.
        var nr = 1
        // The array size comes from totalChannels; with no information it is zero-length, and
        // every count and offset falls to 0, so no slot is written.
        val channels = arrayOfNulls<BaseChannel>(
            information?.channelCount?.totalChannels ?: 0
        )
        // XLR inputs fill slots 0 up to xlrCount and are numbered 1, 2, 3 and so on.
        for (i in 0 until (information?.channelCount?.xlrCount ?: 0)) {
            channels[i] = X32_ChannelXLR(this, nr, i, net, isMusicanMode)
            nr++
        }
        nr = 1
        // Each group occupies offset until offset+count; for example, an offset of 32 with a count
        // of 8 fills slots 32 to 39 with numbers 1 to 8. A range that runs past totalChannels
        // throws ArrayIndexOutOfBoundsException.
        for (i in (information?.channelCount?.steroAuxInOffset ?: 0) until (information?.channelCount?.steroAuxInOffset ?: 0) + (information?.channelCount?.stereoAuxInCount ?: 0)) {
            channels[i] = X32ChannelStereoAuxIn(this, nr, i, net, isMusicanMode)
            nr++
        }
        nr = 1
        for (i in (information?.channelCount?.fxReturnOffset ?: 0) until (information?.channelCount?.fxReturnOffset ?: 0) + (information?.channelCount?.fxReturnCount ?: 0)) {
            channels[i] = X32ChannelFxReturn(this, nr, i, net, isMusicanMode)
            nr++
        }
        nr = 1
        for (i in (information?.channelCount?.busOffset ?: 0) until (information?.channelCount?.busOffset ?: 0) + (information?.channelCount?.busCount ?: 0)) {
            channels[i] = X32ChannelBus(this, nr, i, net, isMusicanMode)
            nr++
        }
        for (i in (information?.channelCount?.matrixOffset ?: 0) until (information?.channelCount?.matrixOffset ?: 0) + (information?.channelCount?.matrixCount ?: 0)) {
        }
        for (i in (information?.channelCount?.mainOffset ?: 0) until (information?.channelCount?.mainOffset ?: 0) + 1) {
        }
        for (i in (information?.channelCount?.dcaOffset ?: 0) until (information?.channelCount?.dcaOffset ?: 0) + (information?.channelCount?.dcaCount ?: 0)) {
        }
        // Slots that no loop writes stay null in the returned array.
        return channels
    }

    override fun getMCAGroups(
        net: NetworkBridge?,
        converter: BaseConverterCollection?
    ): Array<BaseInternalMCA> {
        val mcas: MutableList<BaseInternalMCA> = ArrayList()
        // One group is made per index from 0 until mcaCount, so there are four groups with IDs 0
        // to 3, all sharing the given converter, which may be null.
        for (i in 0 until mcaCount) {
            mcas.add(BaseInternalMCA(i, converter))
        }
        return mcas.toTypedArray()
    }

    override fun getConverterCollection(): BaseConverterCollection {
        return ConverterCollection()
    }

    override fun getMeterParser(networkBridge: NetworkBridge): BaseMeterParser {
        return X32_MeterParser(this, networkBridge)
    }

    /**
     * The base model string; each subclass replaces it with its own model code.
     */
    override val consoleModel: String
        get() {
            return "32"
        }

    override fun getChannelLinkAdapter(channelID: Int): DataAdapter<Boolean>? {
        val linkNr: Int = channelIDToLinkID(channelID)
        // A link number beyond the end of channelLinkData yields null rather than throwing.
        if (linkNr < channelLinkData.size) {
            return channelLinkData[linkNr]
        }
        return null
    }

    override fun getChannelLink(net: NetworkBridge?): Array<DataAdapter<Boolean>?> {
        // 35 slots = 16 channel + 4 aux + 4 fx + 8 bus + 3 matrix link paths, filled in that order
        // by one running index.
        val adapters = arrayOfNulls<DataAdapter<Boolean>>(35)

        val chLinks = listOf(
            "chlink/1-2",
            "chlink/3-4",
            "chlink/5-6",
            "chlink/7-8",
            "chlink/9-10",
            "chlink/11-12",
            "chlink/13-14",
            "chlink/15-16",
            "chlink/17-18",
            "chlink/19-20",
            "chlink/21-22",
            "chlink/23-24",
            "chlink/25-26",
            "chlink/27-28",
            "chlink/29-30",
            "chlink/31-32"
        )
        val auxLinks = listOf("auxlink/1-2", "auxlink/3-4", "auxlink/5-6", "auxlink/7-8")
        val fxLinks = listOf("fxlink/1-2", "fxlink/3-4", "fxlink/5-6", "fxlink/7-8")

        val busLinks = listOf(
            "buslink/1-2",
            "buslink/3-4",
            "buslink/5-6",
            "buslink/7-8",
            "buslink/9-10",
            "buslink/11-12",
            "buslink/13-14",
            "buslink/15-16"
        )

        val mtxLinks = listOf("mtxlink/1-2", "mtxlink/3-4", "mtxlink/5-6")
        // load becomes the second DataAdapter argument; it stays false for the channel, aux and fx
        // links.
        var load = false

        var index = 0
        for (path in chLinks) {
            adapters[index] = DataAdapter("/config/$path", load)
            index++
        }

        for (path in auxLinks) {
            adapters[index] = DataAdapter("/config/$path", load)
            index++
        }

        for (path in fxLinks) {
            adapters[index] = DataAdapter("/config/$path", load)
            index++
        }

        // only the first bus link starts as linked
        var busLinkNr = 0
        for (path in busLinks) {
            load = busLinkNr == 0
            adapters[index] = DataAdapter("/config/$path", load)
            index++
            busLinkNr++
        }

        // Matrix links reuse load as the bus loop left it, which is false after buslink/15-16.
        for (path in mtxLinks) {
            adapters[index] = DataAdapter("/config/$path", load)
            index++
        }

        // Adapters are registered only when net is non-null, but the array is returned either way.
        for (adapter in adapters) {
            if (adapter != null && net != null) {
                net.addDataAdapter(adapter)
            }
        }

        return adapters
    }

    /**
     * Maps a channel ID to its stereo-pair link index: an odd ID steps down to its even partner
     * and is then halved, so 6 and 7 both give 3.
     */
    private fun channelIDToLinkID(channelID: Int): Int {
        var channelId = channelID
        if (channelId % 2 != 0) {
            channelId--
        }
        return channelId / 2
    }

    /**
     * mcaCount sets how many groups getMCAGroups builds.
     */
    companion object {
        val busCount = 16
        val mcaCount = 4
    }
}
