package com.velrario.android.control.app.monitor.setup;

/**
 * A module of the app container, named in AppContainer.create.
 */
public class MonitorModule {
}
