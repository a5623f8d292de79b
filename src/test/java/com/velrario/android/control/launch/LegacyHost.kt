package com.velrario.android.control.launch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.velrario.android.control.androidextended.ControlApplication
import com.velrario.android.control.connectivity.wifi.ErrorReporter
import com.velrario.android.control.core.AppContainer
import com.velrario.android.control.core.DialogStyler
import com.velrario.android.control.paging.worker.ConsoleConnector
import com.velrario.android.control.paging.worker.ConsoleConnectorProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starting the older screens under Robolectric as the app starts them, each run as a new process. */
object LegacyHost {
    val app: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * The app's global preferences file; the tests read it to check what screens stored.
     */
    val prefs get() = app.getSharedPreferences("mgeu_android_control_app_phone_global_preferences", Context.MODE_PRIVATE)

    /** The statics a new process starts without (Robolectric keeps them between tests). */
    fun newProcess() {
        // Field names must match the declared fields exactly, or getDeclaredField throws.
        fun reset(cls: Class<*>, field: String, value: Any?) =
            cls.getDeclaredField(field).apply { isAccessible = true }.set(null, value)
        reset(AppContainer::class.java, "instance", null)
        reset(ControlApplication::class.java, "initialized", false)
        reset(StartupActivity::class.java, "startupComplete", false)
        reset(StartupActivity::class.java, "requestedOrientation", -2)
        fun field(cls: Class<*>, name: String) = cls.getDeclaredField(name).apply { isAccessible = true }
        // The connector is one shared instance; its connection and queued tasks are cleared rather
        // than the object replaced.
        val connector = ConsoleConnectorProvider.getConnector()
        field(ConsoleConnector::class.java, "connection").set(connector, null)
        (field(ConsoleConnector::class.java, "tasks").get(connector) as MutableList<*>).clear()
        (field(ErrorReporter::class.java, "listeners").get(null) as MutableList<*>).clear()
    }

    /** A configuration saved by an earlier setup, under the current display settings. */
    fun savedSetup() {
        // Sizes for both orientations, 320×400 and 400×320, so saveComplete has both to store.
        DialogStyler.show(null, null, 320, 400, true)
        DialogStyler.show(null, null, 400, 320, false)
        DialogStyler.saveComplete(prefs)
    }

    fun startup(): ActivityController<StartupActivity> =
        Robolectric.buildActivity(StartupActivity::class.java, Intent(app, StartupActivity::class.java)).setup()

    /** Runs the UI thread until the activity starts another one; that one's intent. */
    fun awaitStarted(activity: Activity): Intent {
        // Up to 200 rounds of 25 ms, about 5 s, so work on other threads can post back to the UI
        // thread.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity removes the intent it returns, so each started activity is
            // returned once.
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(25)
        }
        error("nothing started")
    }
}
