/*
 * Robolectric tests for the Console tab on MainActivity, with an FttApiStub server whose LOGS
 * store shows what a send delivered. setUp installs the in-memory Android keystore, launches the
 * stub and prepares the device through ApiBaseSupport; tearDown stops the stub and then removes
 * the keystore. Sends are pointed at the stub with ApiBaseSupport.pointAt only after the log
 * checks. A send delivers only the entries after a last-sent index kept in SettingsPreferences,
 * and the second test relies on this by pushing that index past the end of the log.
 */
package com.fendalin.captureapp.jobs

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.jobs.ApiBaseSupport.app
import com.fendalin.captureapp.jobs.ApiBaseSupport.idle
import com.fendalin.captureapp.jobs.ApiBaseSupport.start
import com.fendalin.captureapp.jobs.ApiBaseSupport.tapTab
import com.fendalin.captureapp.jobs.ApiBaseSupport.waitUntil
import com.fendalin.captureapp.settings.SettingsPreferences
import com.fendalin.stubs.fttapi.FttApiStore
import com.fendalin.stubs.fttapi.FttApiStub
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The Console tab as a user runs it: the live log, level and tag filters, verbose,
 * copy all, clear, and sending new logs to the FTT API stand-in's add_log_batch.php, by hand and
 * by the 60 s auto-send.
 */
@RunWith(RobolectricTestRunner::class)
class ConsoleTabTest {

    private lateinit var api: FttApiStub

    @Before
    fun setUp() {
        InMemoryAndroidKeyStore.install()
        api = FttApiStub.launch("console-admin")
        ApiBaseSupport.device()
    }

    @After
    fun tearDown() {
        api.stop()
        InMemoryAndroidKeyStore.uninstall()
    }

    /**
     * Reads the stored log batch back as messages in stored order; optString gives "" for an entry
     * with no message.
     */
    private fun storedMessages(): List<String> {
        val logs = api.store.read(FttApiStore.LOGS) as org.json.JSONArray
        return (0 until logs.length()).map { logs.getJSONObject(it).optString("message") }
    }

    @Test
    fun liveLogFiltersCopyClearAndSendNewLogs() {
        val ma = start()
        tapTab(ma, "consoleTab")
        val tab = ma.consoleTabContent
        val list = tab.findViewById<RecyclerView>(R.id.consoleLogRecyclerView)
        val count = tab.findViewById<TextView>(R.id.consoleEntryCountLabel)

        tab.findViewById<Button>(R.id.consoleClearBtn).performClick()
        idle()
        // After a clear, only the clear's own "Logs cleared" entry is left, so later counts start
        // from one.
        assertEquals(listOf("Logs cleared"), AppLogger.getLogs().map { it.message })
        // New entries reach the open list as they are logged.
        AppLogger.error("Probe", "cable fault on pair 3")
        AppLogger.warn("Probe", "weak signal")
        AppLogger.debug("Dns", "lookup took 12 ms")
        idle()
        // 4 is "Logs cleared" plus the three probe entries.
        assertEquals(4, list.adapter!!.itemCount)

        tab.findViewById<Button>(R.id.consoleFilterError).performClick()
        idle()
        assertEquals(1, list.adapter!!.itemCount)
        // The label reads shown/total: of the 4 entries, only the Probe error passes the Error
        // filter.
        assertEquals("1 / 4 entries", count.text.toString())
        tab.findViewById<Button>(R.id.consoleFilterAll).performClick()
        tab.findViewById<EditText>(R.id.consoleTagSearchInput).setText("Probe")
        idle()
        // With the All filter and tag "Probe", the error and the warning match (2), and the Dns
        // entry does not.
        assertEquals(2, list.adapter!!.itemCount)
        tab.findViewById<EditText>(R.id.consoleTagSearchInput).setText("")

        val verbose = tab.findViewById<android.widget.CompoundButton>(R.id.consoleVerboseSwitch)
        // The switch is flipped from whatever state it had, then the stored setting must match it.
        verbose.isChecked = !verbose.isChecked
        assertEquals(verbose.isChecked, SettingsPreferences(app).isConsoleVerbose())

        tab.findViewById<Button>(R.id.consoleCopyAllBtn).performClick()
        val copied = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        // Only the end of each copied line is compared, so text before the level tag may vary.
        assertTrue(copied, copied.lines().any { it.endsWith("[ERROR] Probe: cable fault on pair 3") })

        // Send: the new entries go to add_log_batch.php, and the next send starts after them.
        ApiBaseSupport.pointAt(api.baseUrl)
        tab.findViewById<Button>(R.id.consoleSendLogsBtn).performClick()
        waitUntil("sent") { storedMessages().contains("cable fault on pair 3") }
        waitUntil("toast") { ShadowToast.getTextOfLatestToast()?.startsWith("Sent") == true }
        // The first send delivers all four entries logged since the clear.
        assertEquals("Sent 4 log(s) to dashboard", ShadowToast.getTextOfLatestToast())
        // Stored size before the second send; drop(stored) then leaves only what the second send
        // added.
        val stored = storedMessages().size
        AppLogger.info("Probe", "after the first send")
        tab.findViewById<Button>(R.id.consoleSendLogsBtn).performClick()
        waitUntil("second send") { storedMessages().size > stored }
        // Only the entries logged since (ours and the first send's own "Sent …" line) went.
        assertFalse(storedMessages().drop(stored).contains("weak signal"))
        assertTrue(storedMessages().drop(stored).contains("after the first send"))

        // Auto-send: on, nothing before 60 s, the new entry after.
        AppLogger.warn("Probe", "auto-sent entry")
        tab.findViewById<android.widget.CompoundButton>(R.id.consoleAutoSendSwitch).isChecked = true
        // Advances the main-looper clock by 30 s; the short sleep gives a background send time to
        // land if one had wrongly started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        Thread.sleep(300)
        assertFalse(storedMessages().contains("auto-sent entry"))
        // 30 + 31 = 61 s passes the 60 s interval, so the auto-send fires and carries the new
        // entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        waitUntil("auto-sent") { storedMessages().contains("auto-sent entry") }
    }

    /** Nothing new since the last send: no request, the user is told. */
    @Test
    fun sendWithNothingNewSaysSo() {
        val ma = start()
        tapTab(ma, "consoleTab")
        // Sets the last-sent index 100 past the end of the log, so no entry counts as new and the
        // send makes no request.
        SettingsPreferences(app).setConsoleLastSentIndex(AppLogger.getLogs().size + 100)
        ApiBaseSupport.pointAt(api.baseUrl)
        ma.consoleTabContent.findViewById<Button>(R.id.consoleSendLogsBtn).performClick()
        waitUntil("told") { ShadowToast.getTextOfLatestToast() == "No new logs to send" }
        assertTrue(storedMessages().isEmpty())
    }
}
