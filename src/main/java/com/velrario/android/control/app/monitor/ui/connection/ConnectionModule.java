package com.velrario.android.control.app.monitor.ui.connection;

/**
 * A module of the app container, named in AppContainer.create.
 */
public class ConnectionModule {
}
