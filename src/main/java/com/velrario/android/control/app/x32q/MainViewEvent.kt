package com.velrario.android.control.app.x32q

// Event that can be triggered by user on the MainScreen
sealed class MainViewEvent {
    /**
     * Carries entered credentials, but the view model currently ignores both fields.
     */
    data class DemoButtonClick(val email: String, val password: String) : MainViewEvent()
}
