/*
 * The @HiltAndroidApp application, built on ControlApplication, that starts Hilt injection.
 */
package com.velrario.android.control.app.x32q

import com.velrario.android.control.androidextended.ControlApplication
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(ControlApplication::class)
class MyApp : Hilt_MyApp()
