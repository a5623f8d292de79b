package com.velrario.android.control.app.monitor.model.mixbus;

/**
 * A module of the app container, named in AppContainer.create.
 */
public class MixbusModule {
}
