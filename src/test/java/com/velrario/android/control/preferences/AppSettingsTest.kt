/*
 * Tests the app settings screen opened over MainActivity the way the app reaches it: a saved
 * startup configuration, the splash, the monitor, then ActivityPreferenceAppSettings with window
 * focus. Rows are clicked through views made by the list adapter itself, so each preference's own
 * click handling runs. The dialogs that open are then read through ShadowDialog and their buttons
 * pressed. Results are checked in the shared preferences, in the singletons that use them
 * (PresetStore, and ModeState in the AppContainer), and in what the screen shows after recreate().
 */
package com.velrario.android.control.preferences

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.preference.CheckBoxPreference
import android.preference.EditTextPreference
import android.preference.Preference
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import com.velrario.android.control.app.monitor.model.preset.ModeState
import com.velrario.android.control.app.monitor.model.preset.PresetStore
import com.velrario.android.control.app.monitor.ui.screenbuildup.MainActivity
import com.velrario.android.control.core.AppContainer
import com.velrario.android.control.launch.LegacyHost
import com.velrario.android.control.preferences.ui.appsettings.ActivityPreferenceAppSettings
import com.velrario.android.control.preferences.ui.appsettings.McaPresetsListPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppSettingsTest {
    /**
     * Kept so tests can check settings that are applied to the monitor lying under the settings
     * screen.
     */
    private lateinit var monitor: ActivityController<MainActivity>

    @Before
    fun setUp() {
        LegacyHost.newProcess()
        // createCount is a static on MainActivity; it is zeroed, as a new process would have it.
        MainActivity::class.java.getDeclaredField("createCount").apply { isAccessible = true }.set(null, 0)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Over the monitor screen, started as its Settings item starts it. */
    private fun startSettings(): ActivityController<ActivityPreferenceAppSettings> {
        LegacyHost.savedSetup()
        // The intent the splash starts next opens the monitor, as it does in the app.
        monitor = Robolectric.buildActivity(MainActivity::class.java, LegacyHost.awaitStarted(LegacyHost.startup().get())).setup()
        idle()
        // The screen gets window focus, as a shown activity has, before any row is clicked.
        return Robolectric.buildActivity(ActivityPreferenceAppSettings::class.java,
            Intent(monitor.get(), ActivityPreferenceAppSettings::class.java)).setup().windowFocusChanged(true).also { idle() }
    }

    /** Clicks the settings row of that key, its row made as the list makes it. */
    private fun click(settings: ActivityPreferenceAppSettings, key: String): Preference {
        val list = settings.listView
        // first throws if no row in the adapter has the key.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as? Preference)?.key == key }
        // getView makes the row, so the click goes through a real row view.
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        idle()
        return list.adapter.getItem(position) as Preference
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun AlertDialog.label(which: Int) = getButton(which).text.toString()
    /**
     * Assumes each item in the dialog's list is a String.
     */
    private fun AlertDialog.rows() = (0 until listView.adapter.count).map { listView.adapter.getItem(it) as String }

    /** The presets row is off the screen; the preference the screen keeps opens its dialog as the row would. */
    private fun openPresets(settings: ActivityPreferenceAppSettings): AlertDialog {
        val preference = ActivityPreferenceAppSettings::class.java.getDeclaredField("mcaPresetsPreference")
            .apply { isAccessible = true }.get(settings) as McaPresetsListPreference
        preference.performClick(settings.preferenceScreen)
        idle()
        return latestDialog()
    }

    @Test
    fun presetsAreMadeWithNewSurviveARestartAndGoWithDelete() {
        val settings = startSettings()
        // Presets have no category row on the screen, so openPresets reaches them through the
        // field the activity keeps.
        assertNull(settings.get().findPreference("presets_category"))
        var dialog = openPresets(settings.get())
        // A fresh store lists only the default entry, and its buttons offer New and Clear.
        assertEquals(listOf("No preset"), dialog.rows())
        assertEquals("New", dialog.label(DialogInterface.BUTTON_NEUTRAL))
        assertEquals("Clear", dialog.label(DialogInterface.BUTTON_POSITIVE))

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idle()
        val name = latestDialog()
        (name.findViewById<ViewGroup>(android.R.id.custom)!!.getChildAt(0) as EditText).setText("Verse")
        // The name dialog's custom view holds the EditText as its first child; OK creates the
        // preset.
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val store = PresetStore.getInstance()
        assertEquals(listOf("No preset", "Verse"), store.presets.values.toList())
        // The new preset becomes current, and its key differs from fileName, the key that becomes
        // current again once the preset is deleted.
        assertEquals(store.presets.keys.last(), store.currentKey)
        assertTrue(store.currentKey != store.fileName)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()

        // After recreate the list still shows Verse, and while Verse is current the buttons read
        // Reload and Delete.
        settings.recreate().windowFocusChanged(true)
        idle()
        dialog = openPresets(settings.get())
        assertEquals(listOf("No preset", "Verse"), dialog.rows())
        assertEquals("Reload", dialog.label(DialogInterface.BUTTON_POSITIVE))
        assertEquals("Delete", dialog.label(DialogInterface.BUTTON_NEUTRAL))
        // Picking the default row switches the buttons back to Clear and New.
        dialog.listView.performItemClick(null, 0, 0)
        assertEquals("Clear", dialog.label(DialogInterface.BUTTON_POSITIVE))
        assertEquals("New", dialog.label(DialogInterface.BUTTON_NEUTRAL))

        // a long press on the preset's row selects it and opens its menu
        dialog.listView.showContextMenuForChild(dialog.listView.getChildAt(1))
        idle()
        assertEquals("Reload", dialog.label(DialogInterface.BUTTON_POSITIVE))
        // The menu is a second dialog, and its item 1 is Delete.
        val menu = latestDialog()
        assertEquals(listOf("New", "Delete"), (0 until menu.listView.adapter.count).map { menu.listView.adapter.getItem(it).toString() })
        // Delete removes Verse from the store and from the open list, and makes fileName current
        // again.
        menu.listView.performItemClick(null, 1, 1)
        idle()
        assertEquals(listOf("No preset"), store.presets.values.toList())
        assertEquals(listOf("No preset"), dialog.rows())
        assertEquals(store.fileName, store.currentKey)
    }

    @Test
    fun autoSaveIsStoredAndReadBackByThePresetStore() {
        val settings = startSettings()
        // One click turns auto-save off in the checkbox, in PresetStore and in the prefs, which
        // are read with default true so a missing value would fail.
        val autoSave = click(settings.get(), "mca_preset_auto_save_state") as CheckBoxPreference
        assertFalse(autoSave.isChecked)
        assertFalse(PresetStore.getInstance().isAutoSave)
        assertFalse(LegacyHost.prefs.getBoolean("mca_preset_auto_save_state", true))

        settings.recreate().windowFocusChanged(true)
        idle()
        // recreate must read false back from the prefs, and a second click then turns it on
        // everywhere.
        assertFalse((settings.get().findPreference("mca_preset_auto_save_state") as CheckBoxPreference).isChecked)
        assertTrue((click(settings.get(), "mca_preset_auto_save_state") as CheckBoxPreference).isChecked)
        assertTrue(PresetStore.getInstance().isAutoSave)
        assertTrue(LegacyHost.prefs.getBoolean("mca_preset_auto_save_state", false))
    }

    @Test
    fun mcaNamesTakeTwelveAllowedCharactersAndAreStoredAndShown() {
        val settings = startSettings()
        for (mca in 1..4) {
            val editor = click(settings.get(), "mca${mca}_name_editor") as EditTextPreference
            // The space and '!' are both dropped as they are typed, and the latest toast is about
            // the space.
            editor.editText.setText("Kick $mca!")
            assertEquals("Kick$mca", editor.editText.text.toString())
            assertEquals("Spaces are not allowed in a name", ShadowToast.getTextOfLatestToast())
            editor.editText.setText("Bass.DI@")
            assertEquals("'@' is not allowed in a name", ShadowToast.getTextOfLatestToast())
            // Input is cut to 12 characters, and "Lead-Vox_1ab" is exactly 12, so '-' and '_' are
            // allowed.
            editor.editText.setText("Lead-Vox_${mca}abcdefgh")
            assertEquals("Lead-Vox_${mca}ab", editor.editText.text.toString())
            // OK stores the name, which then becomes the row's summary.
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
            assertEquals("Lead-Vox_${mca}ab", editor.summary)
        }
        settings.recreate().windowFocusChanged(true)
        idle()
        // ModeState comes from the AppContainer's event dispatcher and holds the names zero-based,
        // so mca1 is index 0.
        val modes = AppContainer.getInstance().eventDispatcher.lookup(ModeState::class.java) as ModeState
        for (mca in 1..4) {
            assertEquals("Lead-Vox_${mca}ab", modes.getMcaName(mca - 1))
            assertEquals("Lead-Vox_${mca}ab", settings.get().findPreference("mca${mca}_name_editor").summary)
        }
    }

    @Test
    @Config(qualifiers = "land")
    fun orientationLockAndScreenLockAreStoredAndApplied() {
        val settings = startSettings()
        // Locking stores the current orientation and applies it to both the settings screen and
        // the monitor under it.
        val orientation = click(settings.get(), "orientation_lock_state") as CheckBoxPreference
        idle()
        assertTrue(orientation.isChecked)
        assertEquals("Landscape", orientation.summaryOn)
        assertTrue(LegacyHost.prefs.getBoolean("orientation_lock", false))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, LegacyHost.prefs.getInt("orientation_value", -1))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, settings.get().requestedOrientation)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, monitor.get().requestedOrientation)
        // Unlocking clears the stored flag and sets the monitor back to unspecified.
        click(settings.get(), "orientation_lock_state")
        assertFalse(LegacyHost.prefs.getBoolean("orientation_lock", true))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, monitor.get().requestedOrientation)

        val keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        // Turning screen lock on sets FLAG_KEEP_SCREEN_ON on the settings window at once.
        assertTrue((click(settings.get(), "screen_lock_state") as CheckBoxPreference).isChecked)
        assertTrue(LegacyHost.prefs.getBoolean("screen_lock", false))
        assertEquals(keepOn, settings.get().window.attributes.flags and keepOn)
        // The monitor picks the flag up when it resumes.
        monitor.pause().resume()
        assertEquals(keepOn, monitor.get().window.attributes.flags and keepOn)
    }

    @Test
    fun aboutShowsTheAppsVersion() {
        val settings = startSettings()
        val about = click(settings.get(), "about_dialog")
        // The version appears both in the row summary and in the dialog's message.
        assertEquals("Version: 2.1", about.summary)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<android.widget.TextView>(android.R.id.message)!!.text.contains("Version: 2.1"))
    }
}
