/*
 * A group channel that drives several channels' send levels through one group fader. Each
 * IMCASource records a channel id, send id and fader delta. The sources list is kept index-aligned
 * with the entries of the GroupFloatAdapter fader, so add, remove and clear change both together.
 * An instance is built empty, from an index and converters, or from the map written by
 * toCustomSerializedObject. refreshFaderDeltas recomputes each delta against a given group level.
 */
package com.velrario.android.control.app.x32q.data.network.console.channel

import com.velrario.android.control.app.x32q.data.network.console.BaseConsole
import com.velrario.android.control.app.x32q.data.network.console.adapters.DataAdapter
import com.velrario.android.control.app.x32q.data.network.console.adapters.groups.BaseGroupAdapter
import com.velrario.android.control.app.x32q.data.network.console.adapters.groups.GroupBooleanAdapter
import com.velrario.android.control.app.x32q.data.network.console.adapters.groups.GroupFloatAdapter
import com.velrario.android.control.app.x32q.data.network.console.channel.imca.IMCA_ConfigData
import com.velrario.android.control.app.x32q.data.network.console.channel.items.IMCASource
import com.velrario.android.control.app.x32q.data.network.console.converter.BaseConverterCollection

class BaseInternalMCA : BaseChannel {

    /**
     * Here "none" is 0, which is also add's default sendID.
     */
    val MIX_ID_NONE = 0
    val MIX_ID_MIXED = -100

    val TAG: String = this.javaClass.simpleName
    private val sources = ArrayList<IMCASource>(10) // Expected 10 sources

    constructor() : super()

    /**
     * The number is one-based from a zero-based index. The fader stays null if converters or
     * dBConverter is null, and add, clear and remove cast fader, so they need it non-null.
     */
    constructor(index: Int, converters: BaseConverterCollection?) : this() {
        number = index + 1
        config = IMCA_ConfigData(index)
        fader = converters?.dBConverter?.let { GroupFloatAdapter(it) }
        on = GroupBooleanAdapter()
    }

    // Restores an MCA from its serialized map form
    constructor(iMCARoot: Map<String, Any?>, console: BaseConsole) : this() {
        fader = console.converter?.dBConverter?.let { GroupFloatAdapter(it) }

        // The index is stored as a string. A missing value gives 0, and a non-numeric string makes
        // toInt throw.
        val index = (iMCARoot["index"] as? String)?.toInt() ?: 0
        number = index + 1
        config = IMCA_ConfigData(index)

        // The default name uses the one-based number, so index "2" gives "MCA 3".
        config?.name?.set(iMCARoot["name"] as? String ?: "MCA $number", null)
        // Numeric values read from the map arrive as Double, so color, icon and mixID are converted
        // to Int; color defaults to 6.
        config?.color?.set((iMCARoot["color"] as? Double)?.toInt() ?: 6, null)
        config?.icon?.set((iMCARoot["icon"] as? Double)?.toInt() ?: 0, null)

        // One mixID is used as the send id for every restored channel.
        val mixID = (iMCARoot["mixID"] as? Double)?.toInt() ?: MIX_ID_NONE

        // Entries are skipped silently when they are not maps, lack channelId, have a non-integer
        // id, or have an id whose console.channels lookup returns null.
        val assignedChannels = iMCARoot["channels"] as? List<*> ?: emptyList<Any?>()
        assignedChannels.forEach { entry ->
            val channelData = entry as? Map<*, *> ?: return@forEach

            channelData["channelId"]?.toString()?.let { sChan ->

                val faderDelta = (channelData["faderDelta"] as? Number)?.toFloat() ?: 0f

                val cID = sChan.toIntOrNull()

                cID?.let {
                    val chan = console.channels[cID]
                    chan?.let {
                        this.add(console, chan, cID, mixID, faderDelta)
                    }
                }
            }
        }
    }

    /**
     * The source is recorded only when the channel has a level adapter for sendID; otherwise
     * nothing changes.
     */
    fun add(console: BaseConsole, channel: BaseChannel, channelID: Int, sendID: Int = 0, faderDelta: Float = 0f) {
        val source = IMCASource(channelID, sendID, faderDelta)
        console.getSendAdapters(channel, sendID).level?.let { add(it, null, source) }
    }

    /**
     * Appending to sources and to the fader in the same call keeps position i in both referring to
     * the same channel.
     */
    private fun add(
        sendLevel: DataAdapter<Float>,
        on: DataAdapter<Boolean>?,
        source: IMCASource
    ) {
        sources.add(source)

        (fader as GroupFloatAdapter).add(sendLevel)
        (fader as GroupFloatAdapter).addDelta(source, sendLevel)
    }

    fun clear() {
        (fader as BaseGroupAdapter<Float>).clear()
        sources.clear()
    }

    fun remove(channelID: Int) {

        // Only the first match is removed. The break also stops iteration over indices that
        // removeAt has just shifted.
        for (i in 0 until sources.size) {
            if (sources[i].channelID == channelID) {
                (fader as GroupFloatAdapter).removeDelta(i)
                (fader as BaseGroupAdapter<Float>).remove(i)
                sources.removeAt(i)
                break
            }
        }
    }

    fun hasChannel(channelID: Int) =
        sources.any { it.channelID == channelID }

    /**
     * An empty group returns 0. Otherwise index must be in range, or the list access throws.
     */
    fun getMixID(index: Int): Int {
        if (sources.isEmpty()) return MIX_ID_NONE
        return sources[index].mixID
    }

    /**
     * The array is new, but it holds the same source objects, so changes to their fields affect
     * this group.
     */
    fun getSources() = Array(sources.size) {sources[it]}

    /**
     * channelId is written as a string to match the constructor's parse. mixID comes from the
     * first source only.
     */
    fun toCustomSerializedObject(index: Int): Map<String, Any?> {
        val channels = sources.map {
            mapOf("channelId" to it.channelID.toString(), "faderDelta" to it.faderDelta)
        }
        return mapOf(
            "index" to index.toString(),
            "name" to config?.name?.get(),
            "color" to config?.color?.get(),
            "icon" to config?.icon?.get(),
            "mixID" to getMixID(0),
            "channels" to channels
        )
    }

    /**
     * For each source, the delta is the current send level minus mcaLevel. For example, send 0.6
     * and group 0.5 give a delta of 0.1. Channels without a level adapter get a delta of
     * -mcaLevel, and no write happens for them.
     */
    fun refreshFaderDeltas(console: BaseConsole, sendsID: Int, mcaLevel: Float) {
        sources.forEach { source ->
            val chan = console.channels[source.channelID]
            chan?.let {

                val newSendAdapter = console.getSendAdapters(chan, sendsID)
                val faderDelta = newSendAdapter.level?.get() ?: 0f

                source.faderDelta = faderDelta - mcaLevel

                // Writing back delta plus group level restores the read value, clamped into 0..1.
                newSendAdapter.level?.set((source.faderDelta + mcaLevel).coerceIn(0f..1f), this)
            }
        }
    }
}
