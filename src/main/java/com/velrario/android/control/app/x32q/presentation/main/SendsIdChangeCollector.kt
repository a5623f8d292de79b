package com.velrario.android.control.app.x32q.presentation.main

import kotlinx.coroutines.flow.FlowCollector

/**
 * A FlowCollector that reloads the MCA groups whenever a sends ID is emitted.
 *
 * This collector listens to a flow that emits the currently selected 'sends on fader'
 * aux bus ID and calls `loadMCAGroups` for each value.
 *
 * @param viewModel The ViewModel responsible for loading the fader group data.
 */
@Suppress("FunctionName")
internal fun SendsIdChangeCollector(viewModel: MajorViewModel) = FlowCollector<Int> { selectedAuxId ->
    viewModel.loadMCAGroups()
}
