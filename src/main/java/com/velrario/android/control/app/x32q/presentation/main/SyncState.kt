package com.velrario.android.control.app.x32q.presentation.main

/**
 * Represents the current state of console synchronization.
 */
sealed class SyncState {
    data object Idle : SyncState()
    /**
     * Exactly one state holds at a time; only InProgress and Error carry data, progress as an Int
     * and the failure message.
     */
    data class InProgress(val progress: Int) : SyncState()
    data object Completed : SyncState()
    data class Error(val message: String) : SyncState()
}
