package com.velrario.android.control.app.x32q.presentation.main

/**
 * Represents the connection state of the mixer.
 *
 * This sealed class models the different connection states:
 * connecting, connected, or disconnected.
 */
sealed class ConnectionState {
    /**
     * Represents a "connecting" state.
     */
    object Connecting : ConnectionState()

    /**
     * Represents a "connected" state.
     */
    object Connected : ConnectionState()

    /**
     * Represents a "disconnected" state.
     */
    object Disconnected : ConnectionState()
}
