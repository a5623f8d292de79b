package com.velrario.android.control.app.x32q.presentation.connection

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.velrario.android.control.app.x32q.data.network.console.ConsoleInfo
import com.velrario.android.control.app.x32q.presentation.main.MajorViewEvent
import com.velrario.android.control.app.x32q.presentation.main.MajorViewState

@Composable
private fun LazyItemScope.DeviceListItem(
    items: List<ConsoleInfo>,
    index: Int,
    event: (MajorViewEvent) -> Unit,
    state: State<MajorViewState>
) {
    val item = items[index]
    // Keyed on event and state so the same handler instance survives recomposition until either
    // changes.
    val onClick = remember(event, state) {
        ConsoleClickHandler(
            event = event,
            state = state
        )
    }
    DeviceCard(
        consoleInfo = item,
        onCardClick = onClick
    )
}
