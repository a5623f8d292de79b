/*
 * Models one mix send as four DataAdapters: level, an assignment switch, and optional pan and tap.
 * The addressed constructor builds every OSC path from a base, the 1-based send number formatted
 * by Format.formatNumber2, and a suffix, then hands each adapter to net.addDataAdapter. The copy
 * constructor instead duplicates an existing send's adapters with copyRaw. The isX32 flag picks
 * the suffixes, and canPan decides whether pan and tap exist at all.
 */
package com.velrario.android.control.app.x32q.data.network.console.channel.items

import com.velrario.android.control.app.x32q.data.helper.Format
import com.velrario.android.control.app.x32q.data.network.NetworkBridge
import com.velrario.android.control.app.x32q.data.network.console.adapters.DataAdapter

/**
 * pan is a var so that a send can be pointed at another send's pan adapter after construction.
 */
open class MixSendData(
    val level: DataAdapter<Float>,
    val toGroup: DataAdapter<Boolean>,
    var pan: DataAdapter<Float>?,
    val tap: DataAdapter<Int>?
) {

    /**
     * A null pan or tap in the source stays null in the copy, and nothing is passed to a
     * NetworkBridge here.
     */
    constructor(copySource: MixSendData) : this(
        copySource.level.copyRaw(),
        copySource.toGroup.copyRaw(),
        copySource.pan?.copyRaw(),
        copySource.tap?.copyRaw(),
    )

    /**
     * The argument order fixes the creation order: level, toGroup, pan, tap. Example: index 2 with
     * isX32 true gives paths ending in the formatted number 3 plus "/level", "/on", "/pan" and
     * "/type".
     */
    constructor(
        base: String,
        net: NetworkBridge,

        index: Int,
        canPan: Boolean,

        isX32: Boolean = false
    ): this(
        createLevelAdapter(base, net, index),
        createToGroupAdapter(base, net, index, isX32),
        createPanAdapter(base, net, index, canPan),
        createTapAdapter(base, net, index, canPan, isX32)
    )

    companion object {
        private fun createLevelAdapter(
            base: String,
            net: NetworkBridge,
            index: Int
        ): DataAdapter<Float> {
            return DataAdapter<Float>(
                "$base${Format.formatNumber2(index + 1)}" + OSC_LEVEL,
                0f
            ).also {
                net.addDataAdapter(it)
            }
        }

        private fun createToGroupAdapter(
            base: String,
            net: NetworkBridge,
            index: Int,
            isX32: Boolean
        ): DataAdapter<Boolean> {
            return DataAdapter<Boolean>(
                "$base${Format.formatNumber2(index + 1)}" + (if (isX32) OSC_TO_GROUP_X32 else OSC_TO_GROUP),
                false
            ).also {
                net.addDataAdapter(it)
            }
        }

        private fun createPanAdapter(
            base: String,
            net: NetworkBridge,
            index: Int,
            canPan: Boolean
        ): DataAdapter<Float>? {
            if (!canPan) return null

            return DataAdapter<Float>(
                "$base${Format.formatNumber2(index + 1)}" + OSC_PAN,
                0.5f
            ).also {
                net.addDataAdapter(it)
            }
        }

        private fun createTapAdapter(
            base: String,
            net: NetworkBridge,
            index: Int,
            canPan: Boolean,
            isX32: Boolean
        ): DataAdapter<Int>? {
            // Tap is gated on canPan as well, so a send without pan also has no tap.
            if (!canPan) return null

            return DataAdapter<Int>(
                "$base${Format.formatNumber2(index + 1)}" + (if (isX32) OSC_TYPE_X32 else OSC_TAP),
                0
            ).also {
                net.addDataAdapter(it)
            }
        }

        const val OSC_LEVEL = "/level"
        const val OSC_TO_GROUP = "/grpon"
        const val OSC_TO_GROUP_X32 = "/on"
        const val OSC_TAP = "/tap"
        const val OSC_TYPE_X32 = "/type"
        const val OSC_PAN = "/pan"
    }
}
