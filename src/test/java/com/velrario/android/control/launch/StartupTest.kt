/*
 * Drives the startup path under Robolectric. StartupActivity either starts StartupPlumbActivity
 * for a result, which measures the screen, or goes straight to MainActivity when a saved
 * configuration matches the current display settings. Every test first resets process statics
 * through LegacyHost.newProcess, so nothing carries over from an earlier test. The first-start
 * test measures portrait, forces a landscape configuration change, then feeds the result back to
 * the splash and waits for the next activity.
 */
package com.velrario.android.control.launch

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.velrario.android.control.app.monitor.ui.screenbuildup.MainActivity
import com.velrario.android.control.app.x32q.R
import com.velrario.android.control.launch.LegacyHost.awaitStarted
import com.velrario.android.control.launch.LegacyHost.newProcess
import com.velrario.android.control.launch.LegacyHost.prefs
import com.velrario.android.control.launch.LegacyHost.savedSetup
import com.velrario.android.control.launch.LegacyHost.startup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    @Before
    fun setUp() = newProcess()

    @Test
    fun firstStartMeasuresBothOrientationsShowsProgressThenOpensTheMonitor() {
        val splash = startup()
        val setup = shadowOf(splash.get()).nextStartedActivityForResult
        assertEquals(StartupPlumbActivity::class.java.name, setup.intent.component!!.className)
        // The setup intent is also queued among plain started activities; taking it off here keeps
        // awaitStarted from returning it later.
        shadowOf(splash.get()).nextStartedActivity

        val plumb = Robolectric.buildActivity(StartupPlumbActivity::class.java, setup.intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // With only portrait measured, the setup screen stays open and waits for landscape.
        assertFalse(plumb.get().isFinishing)
        // The switch to landscape lets the screen measure that orientation, store both sizes and
        // finish.
        RuntimeEnvironment.setQualifiers("+land")
        plumb.configurationChange()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(plumb.get().isFinishing)
        assertTrue(prefs.getBoolean("startup_app_configuration_complete", false))
        // The portrait size must be taller than wide, and the landscape size wider than tall.
        assertTrue(prefs.getInt("startup_portrait_width", 0) < prefs.getInt("startup_portrait_height", 0))
        assertTrue(prefs.getInt("startup_landscape_width", 0) > prefs.getInt("startup_landscape_height", 0))

        // The result is delivered between pause and resume, as it is when a started screen
        // returns.
        splash.pause()
        shadowOf(splash.get()).receiveResult(setup.intent, Activity.RESULT_OK, null)
        splash.resume()
        val progress = splash.get().findViewById<ProgressBar>(R.id.splash_config_progress)!!
        assertEquals(View.VISIBLE, progress.visibility)
        val next = awaitStarted(splash.get())
        // The progress bar is full by the time MainActivity is started.
        assertEquals(progress.max, progress.progress)
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.get().isFinishing)
    }

    @Test
    fun nextStartUsesTheSavedConfiguration() {
        // savedSetup stores measurements for the current display settings, so no setup screen
        // runs.
        savedSetup()
        val splash = startup()
        assertEquals(MainActivity::class.java.name, awaitStarted(splash.get()).component!!.className)
    }

    @Test
    fun changedSettingsShowTheTextAndRunTheSetupAgain() {
        savedSetup()
        // Changing the font scale after saving makes the saved configuration no longer match.
        RuntimeEnvironment.setFontScale(1.3f)
        val splash = startup()
        val text = splash.get().findViewById<TextView>(R.id.splash_config_text)!!.text.toString()
        assertTrue(text.startsWith(splash.get().getString(R.string.startup_splash_text_settings_changed)))
        assertEquals(StartupPlumbActivity::class.java.name,
            shadowOf(splash.get()).nextStartedActivityForResult.intent.component!!.className)
    }
}
