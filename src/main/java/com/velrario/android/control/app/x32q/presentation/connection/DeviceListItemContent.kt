package com.velrario.android.control.app.x32q.presentation.connection

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.velrario.android.control.app.x32q.data.network.console.ConsoleInfo
import com.velrario.android.control.app.x32q.presentation.main.MajorViewEvent
import com.velrario.android.control.app.x32q.presentation.main.MajorViewState

/**
 * Content of one device list item: a card for the console at the given index.
 */
internal class DeviceListItemContent(
    private val items:List<ConsoleInfo>,
    private val event:(MajorViewEvent)->Unit,
    private val state: State<MajorViewState>
) {
    /**
     * Called once per visible item, with the index taken from the list given at construction.
     */
    @Composable
    operator fun invoke(
       scope: LazyItemScope,
       index: Int
    ) {
        val console = items[index]
        // Keyed on the event callback and the state, so the handler is rebuilt only when either
        // changes, not on every recomposition.
        val handler = remember(event, state){
            ConsoleClickHandler(event = event, state = state)
        }
        with(scope){
            DeviceCard(
                item = console,

                onClickItem = handler)
        }

    }

}
