/*
 * Drives the Settings tab of MainActivity under Robolectric, as a user would, against an
 * FttApiStub HTTP server that is launched for each test with a known admin token. Every test opens
 * the tab through openSettings, which starts MainActivity, taps the settings grid cell and points
 * the app's API base at the stub's URL. The tests then click switches, buttons and fields and
 * check both the visible views and what SettingsPreferences or the settings_prefs shared
 * preferences hold. setUp and tearDown mirror each other: the in-memory keystore is installed
 * before the stub launches and removed after it stops.
 */
package com.fendalin.captureapp.jobs

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.jobs.ApiBaseSupport.app
import com.fendalin.captureapp.jobs.ApiBaseSupport.idle
import com.fendalin.captureapp.jobs.ApiBaseSupport.layout
import com.fendalin.captureapp.jobs.ApiBaseSupport.start
import com.fendalin.captureapp.jobs.ApiBaseSupport.tapTab
import com.fendalin.captureapp.jobs.ApiBaseSupport.waitUntil
import com.fendalin.captureapp.notes.LocalNotesRepository
import com.fendalin.captureapp.notes.Note
import com.fendalin.captureapp.settings.SettingsPreferences
import com.fendalin.stubs.fttapi.FttApiStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Settings tab as a user runs it, against the FTT API stand-in (stubs/ftt-api). */
@RunWith(RobolectricTestRunner::class)
class SettingsTabTest {

    /**
     * The stub is launched with this token. The token test expects it to unlock the tab, and
     * another string such as not-it to be refused.
     */
    private val adminToken = "settings-admin"
    /**
     * Assigned anew in setUp for each test and stopped in tearDown; reading it before setUp would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var api: FttApiStub

    @Before
    fun setUp() {
        // Installed before the stub and the app start, and removed last in tearDown, the reverse
        // of this order.
        InMemoryAndroidKeyStore.install()
        api = FttApiStub.launch(adminToken)
        ApiBaseSupport.device()
    }

    @After
    fun tearDown() {
        // Stops the stub before the keystore is removed, the reverse of setUp.
        api.stop()
        InMemoryAndroidKeyStore.uninstall()
    }

    /**
     * Asserts that the tab really became active before returning, so a grid tap that did nothing
     * fails here rather than later. The API base is pointed at the stub after the tab opens, so
     * requests made by later clicks go to api.baseUrl.
     */
    private fun openSettings(): MainActivity {
        val ma = start()
        tapTab(ma, "settingsTab")
        assertTrue(ma.isTabActive("settingsTab"))
        ApiBaseSupport.pointAt(api.baseUrl)
        return ma
    }

    /**
     * Generic findViewById shortcut; each caller names the view type it expects, for example
     * ma.v<Switch>(...).
     */
    private fun <T : View> MainActivity.v(id: Int): T = findViewById<T>(id)

    /**
     * One run through several settings in order. Each switch click must both be stored and take
     * effect on the window or the layout. The device ID copy must reach the system clipboard, and
     * the server test must reach the stub. An export is then pasted back through the clipboard to
     * undo two switch flips and a note deletion.
     */
    @Test
    fun switchesAreKeptAndApplied_deviceIdCopied_serverTested_settingsExportedAndImported() {
        val ma = openSettings()
        // A separate SettingsPreferences on the application context, so each assertion checks what
        // was stored, not only the state of the view.
        val prefs = SettingsPreferences(app)

        // Keep screen on: kept, the window flag and the bar follow.
        ma.v<Switch>(R.id.settingsKeepScreenOnSwitch).performClick()
        assertTrue(prefs.getKeepScreenOn())
        // Bitwise test of the window flags: the flag must be set on the activity's window, not
        // only stored.
        assertTrue(ma.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        assertEquals(View.VISIBLE, ma.v<View>(R.id.keepScreenOnBar).visibility)
        // Action bar off: kept and hidden.
        ma.v<Switch>(R.id.settingsShowActionButtonsBar).performClick()
        // The test needs this switch to start on: one click turns it off, so the preference reads
        // false and the container is GONE.
        assertFalse(prefs.getShowActionButtonsBar())
        assertEquals(View.GONE, ma.v<View>(R.id.actionButtonsBarContainer).visibility)

        // Copy the device ID.
        val id = ma.v<TextView>(R.id.settingsDeviceIdValue).text.toString()
        // Without this check an empty ID would still equal an empty clip text, and the copy check
        // below would prove nothing.
        assertTrue(id, id.isNotEmpty())
        ma.v<Button>(R.id.settingsDeviceIdCopyBtn).performClick()
        // primaryClip!! throws if the copy button put nothing on the clipboard, failing the test
        // at this point.
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(id, clip.getItemAt(0).text.toString())

        // Test the server connection against the stand-in.
        val result = ma.v<TextView>(R.id.settingsTestServerResultText)
        ma.v<Button>(R.id.settingsTestServerConnectionBtn).performClick()
        // Proceeds once the reply text mentions Poll interval. Only the HTTP prefix is checked;
        // the status code is asserted in the token test, after the admin token has been validated.
        waitUntil("server tested") { result.text.contains("Poll interval") }
        assertTrue(result.text.toString(), result.text.startsWith("Admin Config API: HTTP"))

        // Export, then import what was exported after changing the switches back and deleting a tagged note.
        val notes = LocalNotesRepository(app)
        // A note with two tags, added straight to the repository. It is deleted before the import
        // and must come back with its tags in the same order.
        notes.addNote(Note("n-tagged", "Pump", "seal", "Quick Note", "2026-01-01T08:00:00", "2026-01-01T08:00:00", tags = listOf("pump", "site-4")))
        val status = ma.v<TextView>(R.id.settingsExportStatusText)
        ma.v<Button>(R.id.settingsExportBtn).performClick()
        assertTrue(status.text.toString(), status.text.startsWith("Export ready"))
        // The JSON comes from SettingsExporter directly, not from the clipboard after Export, and
        // this string is what the import later reads.
        val exported = com.fendalin.captureapp.settings.SettingsExporter.exportToJson(app).toString()
        // Flipping both switches back makes the import's effect visible: afterwards keep-screen-on
        // must be true again and the action bar off again.
        ma.v<Switch>(R.id.settingsKeepScreenOnSwitch).performClick()
        assertFalse(prefs.getKeepScreenOn())
        ma.v<Switch>(R.id.settingsShowActionButtonsBar).performClick()
        assertTrue(prefs.getShowActionButtonsBar())
        notes.deleteNote("n-tagged")
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("x", exported))
        ma.v<Button>(R.id.settingsImportBtn).performClick()
        assertTrue(status.text.startsWith("Settings restored"))
        assertTrue(prefs.getKeepScreenOn())
        assertFalse(prefs.getShowActionButtonsBar())
        // getNote!! fails the test if the import did not recreate the deleted note.
        assertEquals(listOf("pump", "site-4"), notes.getNote("n-tagged")!!.tags)
    }

    /** Focus leaving a field, as when the user taps elsewhere. */
    private fun leave(field: EditText) = field.onFocusChangeListener.onFocusChange(field, false)

    /**
     * The validate-token row: an empty field and a wrong token are refused, the admin token unlocks;
     * only then are the APK URLs editable. The API URLs are kept on focus loss, and Tasks admin
     * opens against the stand-in's tasks_admin.php with the validated token.
     */
    @Test
    fun validateTokenRowUnlocksApkUrls_apiUrlsKept_tasksAdminAnswers() {
        val ma = openSettings()
        val token = ma.v<EditText>(R.id.settingsUnlockToken)
        val status = ma.v<TextView>(R.id.settingsUnlockStatus)
        val validate = ma.v<Button>(R.id.settingsValidateTokenBtn)
        val apkBase = ma.v<EditText>(R.id.settingsApkBaseUrl)
        // The APK base field starts locked and is not focusable until a token has been validated.
        assertFalse(apkBase.isFocusable)
        validate.performClick()
        // A click with the token field empty is answered at once, with no wait, unlike the server
        // checks below.
        assertEquals("Enter a token first", status.text.toString())
        token.setText("not-it")
        validate.performClick()
        // A wrong token is refused only after a round trip to the stub, so the test waits for the
        // status text, and the field stays locked.
        waitUntil("refused") { status.text.toString() == "Invalid token" }
        assertFalse(apkBase.isFocusable)
        token.setText(adminToken)
        validate.performClick()
        waitUntil("unlocked") { status.text.toString() == "Unlocked" }
        assertTrue(apkBase.isFocusable)

        // With the validated token, the connection test reads the admin config and the diagnostics validate it.
        val result = ma.v<TextView>(R.id.settingsTestServerResultText)
        ma.v<Button>(R.id.settingsTestServerConnectionBtn).performClick()
        waitUntil("server tested") { result.text.contains("Poll interval") }
        // After unlocking, the reply must be HTTP 200 with success true and the caller tier admin.
        assertTrue(result.text.toString(), result.text.startsWith("Admin Config API: HTTP 200\n  success: true"))
        assertTrue(result.text.toString(), result.text.contains("caller_tier: admin"))
        ma.v<Button>(R.id.settingsDiagnosticsDeviceRegBtn).performClick()
        waitUntil("diagnostic") { result.text.startsWith("Device + config") }
        // Exact text: the diagnostic reports a single check, the admin validate_token call, as
        // valid.
        assertEquals("Device + config auth diagnostic\n- admin validate_token: HTTP 200, valid=true (admin unlock)", result.text.toString())

        // APK base: edited while unlocked, kept on focus loss (the app then talks to it).
        apkBase.setText(api.baseUrl + "/")
        leave(apkBase)
        // A trailing slash is typed. On focus loss the stored URL loses it, so the wait ends when
        // the text changes, and the field and apk_base_url must both equal api.baseUrl.
        waitUntil("APK base kept") { apkBase.text.toString() != api.baseUrl + "/" }
        assertEquals(api.baseUrl, apkBase.text.toString())
        // Read straight from the settings_prefs file under the key apk_base_url, not through
        // SettingsPreferences.
        assertEquals(api.baseUrl, ma.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE).getString("apk_base_url", ""))
        val orch = ma.v<EditText>(R.id.settingsOrchestratorApiBase)
        orch.setText("  http://127.0.0.1:9/orch  ")
        leave(orch)
        val wc = ma.v<EditText>(R.id.settingsWorkerControlApiUrl)
        wc.setText("http://127.0.0.1:9/wc")
        leave(wc)
        // Unlike the APK base, these two values are read right after leave with no wait.
        val prefs = ma.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE)
        assertEquals("http://127.0.0.1:9/orch", prefs.getString("orchestrator_api_base", null))
        assertEquals("http://127.0.0.1:9/wc", prefs.getString("worker_control_api_url", null))

        // Tasks admin.
        ma.v<Button>(R.id.settingsOpenTasksAdminBtn).performClick()
        // The tasks admin screen is built from the intent that the button started, so it gets the
        // extras the Settings tab put on it.
        val tasks = org.robolectric.Robolectric.buildActivity(
            com.fendalin.captureapp.ui.tasksadmin.TasksAdminActivity::class.java, shadowOf(ma).nextStartedActivity
        ).setup().get()
        val out = tasks.findViewById<TextView>(R.id.tasksAdminResponse)
        tasks.findViewById<Button>(R.id.tasksAdminPingBtn).performClick()
        waitUntil("pong") { out.text.contains("pong") }
        tasks.findViewById<Button>(R.id.tasksAdminListTasksBtn).performClick()
        waitUntil("tasks") { out.text.contains("Replace core switch") }
        // The list must include a task named Replace core switch, and the status line names the
        // last action with its HTTP code.
        assertEquals("Last: list_tasks \u2014 HTTP 200", tasks.findViewById<TextView>(R.id.tasksAdminStatus).text.toString())
    }

    /** Import with nothing usable on the clipboard changes nothing and says why. */
    @Test
    fun importWithBadClipboardFails() {
        val ma = openSettings()
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("x", "not json"))
        ma.v<Button>(R.id.settingsImportBtn).performClick()
        // With 'not json' on the clipboard, the status line must report that the import failed.
        assertTrue(ma.v<TextView>(R.id.settingsExportStatusText).text.startsWith("Import failed"))
    }

    /**
     * Every option flipped on the Settings tab is kept: the next start shows each as it was left,
     * opens the chosen startup tab and sorts the grid A to Z; the hotword and milestone fields keep
     * what is typed (minutes stored as seconds).
     */
    @Test
    fun optionsAreKeptAcrossStarts_startupTabOpens_gridSorted() {
        // Eleven toggles. Only the first (big tap) and the third (FAB) are checked in
        // SettingsPreferences; all of them are checked after the restart.
        val ids = listOf(
            R.id.settingsBigTapModeSwitch, R.id.settingsConfirmBeforeExitSwitch, R.id.settingsShowFab,
            R.id.settingsShowGlobalQuickNoteSwitch, R.id.settingsShowDeviceStatusBarSwitch,
            R.id.settingsBarcodeDuplicateConfirmSwitch, R.id.settingsCameraSaveMediaSwitch,
            R.id.settingsUvcFullScreenSwitch, R.id.settingsCameraOverlayModeSwitch,
            R.id.settingsBarcodeCapturePhotoSwitch, R.id.settingsShowAgentComsStatusBarSwitch,
        )
        val ma = openSettings()
        // The starting states are recorded so the test does not depend on defaults; after one
        // click each, every state must be the inverse.
        val before = ids.map { ma.v<android.widget.CompoundButton>(it).isChecked }
        ids.forEach { ma.v<android.widget.CompoundButton>(it).performClick() }
        val prefs = SettingsPreferences(app)
        assertEquals(!before[0], prefs.getBigTapMode())
        assertEquals(!before[2], prefs.getShowFab())

        val hotword = ma.v<EditText>(R.id.settingsVoiceHotwordInput)
        hotword.setText("hey field")
        // The text is committed through the keyboard's Done action, not through focus loss.
        hotword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
        val milestone = ma.v<EditText>(R.id.settingsSiteTimerMilestoneMinutes)
        milestone.setText("15")
        milestone.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
        assertEquals("hey field", prefs.getVoiceHotword())
        // Minutes are stored as seconds: 15 typed becomes 15 * 60 = 900.
        assertEquals(900L, prefs.getSiteTimerMilestoneIntervalSec().toLong())

        val spinner = ma.v<android.widget.Spinner>(R.id.settingsStartupTabSpinner)
        // The spinner position is looked up in the controller's own list, so the test does not
        // depend on where notesTab sits; settingsTabController!! fails if there is no controller.
        val notesAt = ma.settingsTabController!!.buildStartupTabIdListForSettings().indexOf("notesTab")
        spinner.setSelection(notesAt)
        // Runs pending main-looper work before the stored startup tab is read.
        idle()
        assertEquals("notesTab", prefs.getStartupTabId())
        // Sorts the grid A to Z now; the result is checked only on the next start.
        ma.v<Button>(R.id.tabSortAzBtn).performClick()
        ma.finish()
        ApiBaseSupport.device() // the default grid again (see ApiBaseSupport.device)

        // A new MainActivity, so every value below must be read back from storage.
        val again = start()
        assertTrue(again.isTabActive("notesTab"))
        val labels = again.displayTabList.map { it.label.lowercase() }
        // Case-insensitive: the labels are lowercased before being compared with their sorted
        // copy.
        assertEquals(labels.sorted(), labels)
        tapTab(again, "settingsTab")
        assertEquals(before.map { !it }, ids.map { again.v<android.widget.CompoundButton>(it).isChecked })
        // Shown as minutes again: 900 stored seconds appear as 15.
        assertEquals("15", again.v<EditText>(R.id.settingsSiteTimerMilestoneMinutes).text.toString())
    }

    /** Screen sharing: the system's capture consent starts ScreenCaptureService with a viewer code; Stop ends it; a refusal starts nothing. */
    @Test
    fun screenSharingStartsWithConsentAndStops() {
        val ma = openSettings()
        ma.v<Button>(R.id.settingsScreenSharingStartBtn).performClick()
        // Start asks for capture consent through an activity for result; the first answer is a
        // refusal.
        val consent = shadowOf(ma).nextStartedActivityForResult
        shadowOf(ma).receiveResult(consent.intent, android.app.Activity.RESULT_CANCELED, null)
        idle()
        // After a cancel, no service has been started.
        assertEquals(null, shadowOf(app).peekNextStartedService())

        ma.v<Button>(R.id.settingsScreenSharingStartBtn).performClick()
        // An OK result with an empty Intent as data is enough to start the capture service.
        shadowOf(ma).receiveResult(shadowOf(ma).nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK, android.content.Intent())
        idle()
        val started = shadowOf(app).nextStartedService
        assertEquals(com.fendalin.captureapp.screenshare.ScreenCaptureService::class.java.name, started.component!!.className)
        // The share code comes from the started intent's extra, and the screen must show the same
        // value as Code: followed by it.
        val code = started.getStringExtra(com.fendalin.captureapp.screenshare.ScreenCaptureService.EXTRA_SHARE_CODE)!!
        assertEquals("Code: $code", ma.v<TextView>(R.id.settingsScreenSharingCodeText).text.toString())
        assertEquals(View.VISIBLE, ma.v<View>(R.id.settingsScreenSharingStopBtn).visibility)

        // Drains every stop already recorded, so the next assertion sees only the stop caused by
        // the Stop button.
        while (shadowOf(app).nextStoppedService != null) Unit // the start's own stop of the (off) app-control server
        ma.v<Button>(R.id.settingsScreenSharingStopBtn).performClick()
        assertEquals(com.fendalin.captureapp.screenshare.ScreenCaptureService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertEquals(View.VISIBLE, ma.v<View>(R.id.settingsScreenSharingStartBtn).visibility)
        // After Stop, Start is visible again and the code text is hidden.
        assertEquals(View.GONE, ma.v<View>(R.id.settingsScreenSharingCodeText).visibility)
    }
}
