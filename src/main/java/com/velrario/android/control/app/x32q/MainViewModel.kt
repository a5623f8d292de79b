/*
 * Holds the main screen's state in a private MutableStateFlow, exposes it read-only, and turns
 * user events into new copies of that state. A demo button click asks for navigation to the
 * dashboard route.
 */
package com.velrario.android.control.app.x32q

import androidx.lifecycle.ViewModel

import com.velrario.android.control.app.x32q.navigation.Screen
import com.velrario.android.control.app.x32q.service.MXQServiceConnection

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MainViewModel @Inject constructor(
    private val mxqServiceConnection: MXQServiceConnection
): ViewModel() {

    private val _state = MutableStateFlow(MainViewState())
    val state: StateFlow<MainViewState> = _state.asStateFlow()


    fun onEvent(event: MainViewEvent) {
        when (event) {
            is MainViewEvent.DemoButtonClick -> {
                // copy keeps every other field and replaces only navigateTo.
                _state.value = state.value.copy(navigateTo = Screen.Dashboard.route)
            }
        }
    }
}
