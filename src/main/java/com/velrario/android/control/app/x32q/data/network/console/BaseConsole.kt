/*
 * Models a mixing console whose concrete subclasses build its parts from a NetworkBridge. setup
 * must run first: it fills the information, channels, link flags, meter parser, converter and MCA
 * groups that every other method reads. After setup, the channel-count offsets in information act
 * as start indices into the flat channels array. Send lookups use those offsets to return a
 * LevelData for one send of a channel, or to list send target channels and their names.
 */
package com.velrario.android.control.app.x32q.data.network.console

import com.velrario.android.control.app.x32q.data.network.NetworkBridge
import com.velrario.android.control.app.x32q.data.network.console.adapters.DataAdapter
import com.velrario.android.control.app.x32q.data.network.console.channel.BaseChannel
import com.velrario.android.control.app.x32q.data.network.console.channel.BaseInternalMCA
import com.velrario.android.control.app.x32q.data.network.console.channel.items.LevelData
import com.velrario.android.control.app.x32q.data.network.console.converter.BaseConverterCollection
import com.velrario.android.control.app.x32q.data.network.console.meters.BaseMeterParser
import com.velrario.android.control.app.x32q.service.MXQService

abstract class BaseConsole {
    val XLRCount = 16
    val AuxInCount = 1
    val FXReturnCount = 4
    val BusCount = 6
    val FXSendCount = 4
    val MainCount = 1
    val DCACount = 4

    var information: ConsoleInformation? = null
    var channels: Array<BaseChannel?> = arrayOf()
    var mcaGroups: Array<BaseInternalMCA> = arrayOf()
    var channelLinkData: Array<DataAdapter<Boolean>?> = arrayOf()

    var converter: BaseConverterCollection? = null
    var baseMeterParser: BaseMeterParser? = null

    /**
     * Matches by suffix, so any model string ending in consoleModel counts as a match.
     */
    fun modelMatching(model: String): Boolean {
        return model.endsWith(consoleModel)
    }

    abstract val consoleModel: String
    protected abstract fun getInformation(net: NetworkBridge): ConsoleInformation
    protected abstract fun getChannels(net: NetworkBridge, isMusicanMode: Boolean): Array<BaseChannel?>
    protected abstract fun getConverterCollection(): BaseConverterCollection
    protected abstract fun getMeterParser(net: NetworkBridge): BaseMeterParser
    protected abstract fun getMCAGroups(net: NetworkBridge?, converter: BaseConverterCollection?): Array<BaseInternalMCA>
    protected abstract fun getChannelLink(net: NetworkBridge?): Array<DataAdapter<Boolean>?>

    /**
     * The converter is built before the MCA groups because getMCAGroups receives it, and the !!
     * there throws if it were null.
     */
    open fun setup(net: NetworkBridge, isMusicanMode: Boolean) {
        this.information = getInformation(net)
        this.channels = getChannels(net, isMusicanMode)
        this.channelLinkData = getChannelLink(net)
        this.baseMeterParser = getMeterParser(net)
        this.converter = getConverterCollection()
        this.mcaGroups = getMCAGroups(net, this.converter!!)
    }

    /**
     * Pairs each channel index with the index of the first MCA group that reports holding it, or
     * null when no group does; the 10 is only the initial capacity.
     */
    fun getChannelToMcaMap(): List<Pair<Int, Int?>> {
        val result = ArrayList<Pair<Int, Int?>>(10)
        for (index in this.channels.indices) {
            val mcaIndex = this.mcaGroups.indexOfFirst { it.hasChannel(index) }
            result.add(Pair(index, if (mcaIndex != -1) mcaIndex else null))
        }
        return result
    }

    abstract fun getChannelLinkAdapter(channelID: Int): DataAdapter<Boolean>?

    fun getSendAdapters(channel: BaseChannel, sendID: Int): LevelData {
        return getSendAdaptersInt(channel, sendID,
        )
    }

    /**
     * For the main LR mix it returns the channel's own fader, on button and pan. For any other
     * sendID it returns that send's level, with no on button, or all nulls when sendID is past the
     * end of the send list.
     */
    private fun  getSendAdaptersInt(channel: BaseChannel, sendID: Int): LevelData {
        if (sendID == MXQService.MIX_ID_MAINLR) {
            val fader = channel.fader
            val onbutton = channel.on
            var panner: DataAdapter<Float>? = null
            if (channel.mix != null) {
                panner = channel.mix?.pan
            }
            return LevelData(
                fader,
                onbutton,
                panner
            )
        }
        if (channel.mix?.sends != null && sendID < (channel.mix?.sends?.size ?: 0)) {
            val send = channel.mix!!.sends!![sendID]
            // Bus sends map onto bus channels in order, e.g. busOffset 24 and sendID 2 checks the
            // link flag of channel 26; with busCount 6, sendID 7 is not a bus send, so its pan
            // stays null.
            val sendChannelID =
                (information?.channelCount?.busOffset ?: 0) + sendID
            // pan is only offered for bus sends whose target bus is linked
            val sendIsStereo = (sendID < (information?.channelCount?.busCount ?: 0))
                    && (getChannelLinkAdapter(sendChannelID)?.get() ?: false)
            return LevelData(
                send.level,
                null,
                if(sendIsStereo) send.pan else null
            )
        } else {
            return LevelData(null, null, null)
        }
    }

    /**
     * Buses come first, then FX sends, e.g. busCount 6 and fxSendCount 4 give 10 entries, and
     * entry 7 is channels[fxSendOffset + 1].
     */
    fun getSendTargetChannels(): Array<BaseChannel?> {
        val busCount = information?.channelCount?.busCount ?: 0
        val fxSendCount = information?.channelCount?.fxSendCount ?: 0

        return Array<BaseChannel?>(busCount + fxSendCount) {
            val busOffset = information?.channelCount?.busOffset ?: 0
            val fxSendOffset = information?.channelCount?.fxSendOffset ?: 0
            if (it < busCount)
                this.channels[busOffset + it]
            else
                this.channels[fxSendOffset + (it - busCount)]
        }
    }

    /**
     * Returns the matrix channels in order, starting at matrixOffset.
     */
    fun getSendTargetChannelsForX32Bus(): Array<BaseChannel?> {
        val matrixCount = information?.channelCount?.matrixCount ?: 0
        val matrixOffset = information?.channelCount?.matrixOffset ?: 0

        return Array(matrixCount) {
            this.channels[matrixOffset + it]
        }
    }

    /**
     * Each target's configured name is used unless it is null or empty; then its fallback is used,
     * or "" when the entry or fallback is null.
     */
    fun getSendTargetNames(): Array<String> {
        val targetChannels = getSendTargetChannels()

        return targetChannels.map { entry ->
            var name = entry?.config?.name?.get()
            if (name == null || name.isEmpty()) {
                name = entry?.config?.name?.fallback ?: ""
            }
            name
        }.toTypedArray()
    }
}
