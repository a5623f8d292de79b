package com.velrario.android.control.model.events;

import com.velrario.android.control.model.StateChange;

/**
 * Receives the connection, Wi-Fi and demo state changes.
 */
public interface StateListener {
    /**
     * Called with every kind of StateChange; the listener tells them apart itself.
     */
    void onConnectionEvent(StateChange stateChange);
}
