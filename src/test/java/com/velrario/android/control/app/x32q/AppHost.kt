package com.velrario.android.control.app.x32q

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.velrario.android.control.app.x32q.data.settings.PreferenceManager
import com.velrario.android.control.app.x32q.presentation.main.MajorViewModel
import com.velrario.android.control.app.x32q.service.MXQService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The host's part of starting the app under Robolectric, as Android would do it: the launcher
 * activity from the manifest, the bound service created and its binder handed to the bind.
 */
object AppHost {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** Points a setting of the app at this machine: the console scan goes to the loopback address. */
    fun scanThisMachine() {
        // commit() writes at once, so the scan address is stored before the launch reads it.
        app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
            .putString(PreferenceManager.KEY_SCAN_ADDRESS, "127.0.0.1").commit()
    }

    /** Creates MXQService and hands its binder to the bind (Robolectric creates no bound service). */
    fun hostService() {
        // create() runs onCreate; the binder from onBind is what a bindService for this component
        // receives.
        val service = Robolectric.buildService(MXQService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, MXQService::class.java),
            service.onBind(Intent(app, MXQService::class.java))
        )
    }

    fun launch(): ActivityScenario<MainActivity> {
        scanThisMachine()
        // The runtime notification permission is granted beforehand, so the app need not ask for
        // it.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Before the launch, so the activity's bind finds the service.
        hostService()
        // The manifest's launcher intent, the one the home screen sends.
        return ActivityScenario.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /** Launches the app and connects to the listed console named name, up to the dashboard. */
    fun ComposeTestRule.connectTo(name: String): ActivityScenario<MainActivity> {
        val app = launch()
        waitForTexts(name)
        onNodeWithText(name).performClick()
        // Syncing with the console comes before the dashboard, hence the longer wait.
        waitForTexts("MCA", "MIX", seconds = 60)
        return app
    }

    /** The activity's MajorViewModel, the one its screens share. */
    fun ActivityScenario<MainActivity>.viewModel(): MajorViewModel {
        var model: MajorViewModel? = null
        // onActivity runs on the main thread and returns only when done, so model is set
        // afterwards.
        onActivity { model = ViewModelProvider(it)[MajorViewModel::class.java] }
        return model!!
    }

    /** Waits until the screen shows every one of texts. */
    fun ComposeTestRule.waitForTexts(vararg texts: String, seconds: Long = 20) =
        waitUntil(seconds * 1000) { screenTexts().let { shown -> texts.all { it in shown } } }

    /** The texts the screen shows, in order. */
    fun ComposeTestRule.screenTexts(): List<String> {
        // Depth first over the unmerged tree, so texts merged into a parent node are still listed.
        fun walk(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::walk)
        // Every root, so texts in dialogs and popups, which have their own windows, are included.
        return onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap(::walk)
    }
}
