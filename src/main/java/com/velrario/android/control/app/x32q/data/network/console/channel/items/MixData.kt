/*
 * Builds a channel's mix section for two console families through two factory functions: master
 * pan, stereo and mono assignment, mono level and per-send adapters. Each factory checks the flags
 * in MixDataInformation. It creates a DataAdapter under the channel's baseOSCPath only for enabled
 * features and passes each new adapter to net.addDataAdapter before storing it, so disabled
 * features stay null. Sends are built only when MixSendDataInformation is given with SendCount
 * above zero, as SendCount bus sends followed by FXSendCount effect sends. The X32 factory also
 * links each odd bus send to the pan adapter of the even send before it.
 */
package com.velrario.android.control.app.x32q.data.network.console.channel.items

import com.velrario.android.control.app.x32q.data.network.NetworkBridge
import com.velrario.android.control.app.x32q.data.network.console.adapters.DataAdapter
import com.velrario.android.control.app.x32q.data.network.console.channel.BaseChannel

/**
 * Fields are var and default to null, so each factory fills in only what its console supports.
 */
class MixData(
    var stereo: DataAdapter<Boolean>? = null,
    var mono: DataAdapter<Boolean>? = null,
    var mlevel: DataAdapter<Float>? = null,
    var pan: DataAdapter<Float>? = null,
    var sends: Array<MixSendData>? = null,
) {
    companion object {
        /**
         * Builds the variant whose stereo switch uses "/mix/lr"; mono and mlevel are never passed
         * here, so they stay null.
         */
        fun createXAirMixdata(
            base: BaseChannel,
            net: NetworkBridge,
            information: MixDataInformation,
            sendInformation: MixSendDataInformation?
        ): MixData {
            val pan = if (information.hasPanning) {
                DataAdapter<Float>(base.baseOSCPath + OSC_PAN, 0.5f).also { net.addDataAdapter(it) }
            } else {
                null
            }
            val stereo = if (information.hasStereoSend) {
                DataAdapter<Boolean>(base.baseOSCPath + OSC_LR, true).also { net.addDataAdapter(it) }
            } else {
                null
            }
            // With SendCount 0 no sends array is made, even if FXSendCount is positive. Example:
            // SendCount 6 and FXSendCount 4 give ten slots, with 0 to 5 as bus sends and 6 to 9 as
            // effect sends.
            val sends = if (sendInformation != null && sendInformation.SendCount > 0) {
                val amount = sendInformation.SendCount + sendInformation.FXSendCount
                Array(amount) { number ->
                    val isBusSend = number < sendInformation.SendCount
                    // Only even bus sends get pan and tap adapters; effect sends and odd bus sends
                    // get neither.
                    MixSendData(
                        base.baseOSCPath + OSC,
                        net,
                        number,
                        isBusSend && (number % 2 == 0),
                        false
                    ).apply {
                        if (isBusSend && (number % 2 != 0)) {
                            if (number > 0) {
                                this.pan = null
                            }
                        }
                    }
                }
            } else {
                null
            }

            return MixData(
                stereo = stereo,
                pan = pan,
                sends = sends
            )
        }

        /**
         * Builds the X32 variant: stereo uses "/mix/st", and both the mono switch (default true)
         * and the mono level (default 0f) depend on hasMonoSend alone.
         */
        fun createX32Mixdata(
            base: BaseChannel,
            net: NetworkBridge,
            information: MixDataInformation,
            sendInformation: MixSendDataInformation?
        ): MixData {
            val pan = if (information.hasPanning) {
                DataAdapter<Float>(base.baseOSCPath + OSC_PAN, 0.5f).also { net.addDataAdapter(it) }
            } else {
                null
            }
            val stereo = if (information.hasStereoSend) {
                DataAdapter<Boolean>(base.baseOSCPath + OSC_LR_X32, true).also { net.addDataAdapter(it) }
            } else {
                null
            }
            val mono = if (information.hasMonoSend) {
                DataAdapter<Boolean>(base.baseOSCPath + OSC_MONO, true).also { net.addDataAdapter(it) }
            } else {
                null
            }
            val mlevel = if (information.hasMonoSend) {
                DataAdapter<Float>(base.baseOSCPath + OSC_MLEVEL, 0f).also { net.addDataAdapter(it) }
            } else {
                null
            }
            val sends: Array<MixSendData>? = if (sendInformation != null && sendInformation.SendCount > 0) {
                val amount = sendInformation.SendCount + sendInformation.FXSendCount
                val start = sendInformation.SendCount
                val arrayOfMixSends = Array<MixSendData>(amount) { number ->
                    val isBusSend = number < start
                    // X32MixSendData selects the X32 path suffixes for the assignment switch and
                    // the type adapter.
                    X32MixSendData(
                        base.baseOSCPath + OSC,
                        net,
                        number,
                        isBusSend && (number % 2 == 0)
                    )
                }

                // odd sends share the pan of the preceding even send
                if (start > 0) {
                    // Example: with SendCount 4, slot 1 takes slot 0's pan and slot 3 takes slot
                    // 2's. Each pair then holds one shared adapter object, so a change made
                    // through either send reaches the same adapter. The odd slots had null pan
                    // before this, because canPan was false for them.
                    for (number in 1..<start) {
                        if (number % 2 != 0) {
                            arrayOfMixSends[number].pan = arrayOfMixSends[number - 1].pan
                        }
                    }
                }
                // Slots from SendCount up to amount are replaced by new X32MixSendData instances
                // built with canPan false, so effect sends carry no pan or type adapter.
                if (amount > start) {
                    for (number in start..<amount) {
                        arrayOfMixSends[number] = X32MixSendData(
                            base.baseOSCPath + OSC,
                            net,
                            number,
                            false
                        )
                    }
                }
                arrayOfMixSends
            } else {
                null
            }

            return MixData(
                stereo = stereo,
                mono = mono,
                mlevel = mlevel,
                pan = pan,
                sends = sends
            )
        }

        /**
         * Every path below is appended to baseOSCPath. OSC itself is also the prefix under which
         * each send adds its formatted number and suffix, e.g. baseOSCPath + "/mix/" + number +
         * "/level".
         */
        private const val OSC = "/mix/"
        private const val OSC_PAN = "${OSC}pan"
        private const val OSC_LR = "${OSC}lr"
        private const val OSC_LR_X32 = "${OSC}st"
        private const val OSC_MONO = "${OSC}mono"
        private const val OSC_MLEVEL = "${OSC}mlevel"
    }
}
