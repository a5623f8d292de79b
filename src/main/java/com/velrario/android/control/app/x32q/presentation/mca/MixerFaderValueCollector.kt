/*
 * Writes each Float that a collected flow emits into a Compose float state, so readers recompose
 * with it.
 */
package com.velrario.android.control.app.x32q.presentation.mca

import androidx.compose.runtime.MutableFloatState
import kotlinx.coroutines.flow.FlowCollector

class MixerFaderValueCollector(private val mcaFaderValue: MutableFloatState) :
    FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        mcaFaderValue.floatValue = value
    }
}
