package com.velrario.android.control.app.x32q

import dagger.hilt.android.HiltAndroidApp

/**
 * Hilt generates the base class, which sets up the app-wide injection component.
 */
@HiltAndroidApp
class MyApp : Hilt_MyApp()
