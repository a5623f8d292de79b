package com.velrario.android.control.app.x32q.presentation.connection

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.velrario.android.control.app.x32q.data.network.console.ConsoleInfo

/**
 * Content of one device list item: a card for the console at the given index.
 */
internal class DeviceListItemContent(
    private val items:List<ConsoleInfo>,
    private val event:(ConnectionEvent)->Unit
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
        // Keyed on the event callback, so the handler is rebuilt only when a different callback is
        // passed, not on every recomposition.
        val handler = remember(event){
            ConsoleClickHandler(event = event)
        }
        with(scope){
            DeviceCard(
                console = console,

                onClick = handler)
        }

    }

}
