package com.velrario.android.control.app.monitor.model.preset;

/**
 * A module of the app container, named in AppContainer.create.
 */
public class ModeState {
}
