package com.velrario.android.control.app.monitor.client;

/**
 * A module of the app container, named in AppContainer.create.
 */
public class ClientStatusModule {
}
