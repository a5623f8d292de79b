package com.velrario.android.control.app.x32q.presentation.main

import com.velrario.android.control.app.x32q.data.network.console.ConsoleInfo
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * A FlowCollector implementation that pre-processes a list of discovered mixer consoles.
 *
 * It takes a list of `ConsoleInfo` objects, enriches them with resolved resource IDs
 * (for images), drops duplicates by remote IP address, and then updates the central
 * MajorViewState with this processed list.
 *
 * @param viewModel The ViewModel whose state will be updated with the processed console list.
 *
 */
@Suppress("FunctionName")
internal fun DiscoveredConsolesCollector(viewModel: MajorViewModel) = //Tem acesso ao fetchImageForConsole
    FlowCollector<List<ConsoleInfo>> { consoles ->
        val processedConsoles = consoles.map { consoleInfo ->
            val resId = viewModel.fetchImageForConsole(consoleInfo)
            // Every console gets the drawable from fetchImageForConsole, replacing whatever
            // imgRes it arrived with.
            consoleInfo.copy(imgRes = resId)
        }

        // Each emission replaces the whole discovered list and ends searching. When two entries
        // share a remote address, distinctBy keeps the first.
        viewModel._state.update { currentState ->
            val uniqueConsoles = processedConsoles.distinctBy { it.remoteIpAddress }

            currentState.copy(isSearching = false, discoveredConsoles = uniqueConsoles)
        }
    }
