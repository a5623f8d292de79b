package com.velrario.android.control.console.device;

/**
 * A module of the app container, named in AppContainer.create.
 */
public class DeviceModule {
}
