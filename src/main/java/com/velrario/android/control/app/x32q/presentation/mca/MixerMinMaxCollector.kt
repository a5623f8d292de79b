/*
 * Stores each MinMax value that a collected flow emits in a Compose state, replacing the previous
 * one so composables reading it recompose.
 */
package com.velrario.android.control.app.x32q.presentation.mca

import androidx.compose.runtime.MutableState
import com.velrario.android.control.app.x32q.data.network.console.adapters.groups.GroupFloatAdapter
import kotlinx.coroutines.flow.FlowCollector

class MixerMinMaxCollector(private val minMax: MutableState<GroupFloatAdapter.MinMax>) :
    FlowCollector<GroupFloatAdapter.MinMax> {
    override suspend fun emit(value: GroupFloatAdapter.MinMax) {
        minMax.value = value
    }
}
