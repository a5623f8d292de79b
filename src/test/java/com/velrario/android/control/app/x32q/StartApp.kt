package com.velrario.android.control.app.x32q

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.velrario.android.control.app.x32q.AppHost.screenTexts
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as a user would (README: `mvn -B -q test -Dtest=StartApp`), prints what the
 * screen shows and saves it as target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // -Dseconds sets how long to run before the screen is read; the default is 3.
        val seconds = System.getProperty("seconds", "3").toLong()
        AppHost.launch().onActivity { }.use { scenario ->
            compose.mainClock.advanceTimeBy(seconds * 1000)
            // The compose clock is advanced for animations and the thread sleeps for the network
            // work, both by the same time.
            Thread.sleep(seconds * 1000)
            compose.waitForIdle()
            println("Screen: " + compose.screenTexts().joinToString(" | "))
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // Sized to the decor view as it was laid out.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
    }
}
