package com.fendalin.captureapp.jobs

import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageInstaller
import android.widget.Button
import android.widget.Switch
import androidx.work.WorkInfo
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.debug.update.DebugResumeStateStore
import com.fendalin.stubs.fttapi.FttApiStore
import com.fendalin.stubs.fttapi.FttApiStub
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowPackageInstaller

/**
 * The debug build's update loop (BuildConfig.DEBUG is true in the built app), as a
 * developer runs it: the app starts (FttApplication and MainActivity hand the start to
 * DebugUpdateBridge), registers with the FTT API stand-in (stubs/ftt-api), and the debug update
 * control screen turns the loop on, polls, resumes and clears. The install goes to Robolectric's
 * PackageInstaller shadow.
 */
@RunWith(RobolectricTestRunner::class)
class DebugUpdateTest {

    private lateinit var api: FttApiStub
    private lateinit var device: DebugUpdateDevice

    @Before
    fun setUp() {
        api = FttApiStub.launch(adminToken = "debug-admin")
        device = DebugUpdateDevice(api)
        // The server side: the debug plan on, polls every 5 s (the app waits at least 15 s).
        device.plan { put("enabled", true).put("next_poll_seconds", 5) }
    }

    @After
    fun tearDown() {
        device.close()
        api.stop()
    }

    private fun installs() = device.app.packageManager.packageInstaller.allSessions.size

    @Test
    fun loopInstallsTheNewerBuildAndTheWatchdogStopsItRepeating() {
        device.plan { put("max_install_attempts_per_version", 1) }
        device.publish(device.appApk(), versionCode = 23)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        device.waitForDeviceToken()

        var ctl = device.openControl()
        assertTrue(device.stateText(ctl).startsWith("loop=false"))
        ctl.findViewById<Switch>(R.id.debug_update_switch_loop).performClick()
        // The first poll is due 15 s later: manifest, https download, integrity check, install.
        device.waitWithClock("first install") { installs() == 1 }
        device.waitForWork("ftt_debug_poll", WorkInfo.State.ENQUEUED)
        ctl = device.openControl()
        val state = device.stateText(ctl)
        assertTrue(state, state.contains("loop=true") && state.contains("pending_ver=23") && state.contains("watchdog=false"))
        assertTrue(device.reports().any { it.getString("event_type") == "install_started" })

        // The installer reports success to the status receiver the commit gave it: the resume is queued.
        val installer = device.app.packageManager.packageInstaller
        val session = Shadow.extract<ShadowPackageInstaller.ShadowSession>(installer.openSession(installer.allSessions.single().sessionId))
        val status = ShadowPackageInstaller.ShadowSession::class.java.getDeclaredField("statusReceiver").apply { isAccessible = true }.get(session) as IntentSender
        status.sendIntent(device.app, 0, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS), null, null)
        device.idle()
        assertEquals(WorkInfo.State.ENQUEUED, device.work("ftt_debug_resume").single().state)

        // The system replaced the package: the resume worker runs, but the app still reports
        // version 21, below the pending 23.
        device.app.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(device.app.packageName))
        device.waitWithClock("resume") { device.work("ftt_debug_resume").any { it.state == WorkInfo.State.FAILED } }

        // The loop polls again: a second attempt for the same version is over the server's limit
        // of 1, and the watchdog stops the loop.
        device.waitWithClock("watchdog") { DebugResumeStateStore(device.app).isWatchdogBlocked }
        assertTrue(device.stateText(device.openControl()).contains("stop=max_install_attempts"))
        assertEquals(1, installs())
    }

    @Test
    fun onceTheNewerBuildIsInstalledLaterPollsInstallNothing() {
        device.publish(device.appApk(), versionCode = 23)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        device.waitForDeviceToken()
        device.openControl().findViewById<Switch>(R.id.debug_update_switch_loop).performClick()
        device.waitWithClock("first install") { installs() == 1 }

        // The system replaces the package with build 23 and tells the app; the resume registers it.
        shadowOf(device.app.packageManager).getInternalMutablePackageInfo(device.app.packageName).longVersionCode = 23
        device.app.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(device.app.packageName))
        // The next poll (due 15 s on by the wall clock) runs to its end and only schedules the one after.
        device.waitFor("next poll", seconds = 40, clockStepMs = 500) {
            device.reports().count { it.getString("event_type") == "manifest_ok" } >= 2 &&
                device.work("ftt_debug_poll").all { it.state == WorkInfo.State.ENQUEUED }
        }
        assertEquals(1, installs())
        assertTrue(device.reports().any { it.getString("event_type") == "resume_ok" })
    }

    @Test
    fun resumeSendsTheRegistrationAndClearEmptiesTheState() {
        // The last poll's correlation id, which the resume carries on.
        DebugResumeStateStore(device.app).lastCorrelationId = "corr-19"
        Robolectric.buildActivity(MainActivity::class.java).setup()
        device.waitForDeviceToken()
        val ctl = device.openControl()
        ctl.findViewById<Button>(R.id.debug_update_btn_resume).performClick()
        device.waitWithClock("resume") { device.work("ftt_debug_resume").any { it.state == WorkInfo.State.SUCCEEDED } }
        // The registration sender posted this install to debug_update_api.php, and the resume was reported.
        val regs = api.store.read(FttApiStore.DEBUG_REGISTRATIONS) as JSONObject
        val reg = regs.getJSONObject(regs.keys().next())
        assertEquals("debug_resume_worker", reg.getJSONObject("registration_payload").getString("trigger"))
        assertEquals("com.fendalin.captureapp", reg.getString("package_name"))
        assertEquals("corr-19", reg.getString("correlation_id"))
        assertTrue(device.stateText(ctl).contains("corr=corr-19"))
        assertTrue(device.reports().any { it.getString("event_type") == "resume_ok" })

        ctl.findViewById<Button>(R.id.debug_update_btn_clear).performClick()
        assertTrue(device.stateText(ctl).startsWith("loop=false\nwatchdog=false\npending_ver=0\ncorr=\n"))
    }

    @Test
    fun aBuildWithABadChecksumIsRefused() {
        // The server's copy of the build is damaged after upload (same size, one byte changed):
        // the checksum it hands out no longer matches what it serves.
        val stateDir = File(device.app.cacheDir, "ftt-api-state")
        val good = device.appApk()
        val damaged = api.let { first ->
            first.stop()
            val withState = FttApiStub.launch(adminToken = "debug-admin", stateDir = stateDir)
            device.plan(withState) { put("enabled", true).put("next_poll_seconds", 5) }
            device.publish(good, versionCode = 23, api = withState)
            withState.stop()
            File(stateDir, "apk/ftt-capture-debug-23.apk").writeBytes(good.copyOf().also { it[it.size / 2] = (it[it.size / 2] + 1).toByte() })
            FttApiStub.launch(adminToken = "debug-admin", stateDir = stateDir)
        }
        api = damaged
        device.pointAt(api)
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(api.https.clientContext().socketFactory)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        device.waitForDeviceToken()

        device.openControl().findViewById<Button>(R.id.debug_update_btn_poll).performClick()
        device.waitWithClock("refusal") { DebugResumeStateStore(device.app).stopReason == "integrity" }
        assertTrue(device.stateText(device.openControl()).contains("watchdog=true"))
        assertEquals(0, installs())
    }

    @Test
    fun developerDebugModeSendsWhatTheAppLogsToDevDebugInBatches() {
        val ma = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        device.waitForDeviceToken()
        // The server's tab config leaves the grid's ids empty (the code's hidden strings), so the
        // tabs are opened the way the app's quick links open them.
        ma.navigateToTabId("settingsTab")
        device.idle()
        ma.findViewById<Switch>(R.id.settingsDevDebugModeSwitch).performClick()
        // Something the app logs while the mode is on: the theme builder's reset.
        ma.navigateToTabId("themeTab")
        device.idle()
        ma.findViewById<Button>(R.id.themeBuilderResetBtn).performClick()
        assertEquals(0, (api.store.read(FttApiStore.DEV_DEBUG) as org.json.JSONArray).length())
        // The logger sends a batch every 30 s.
        device.waitWithClock("batch") { (api.store.read(FttApiStore.DEV_DEBUG) as org.json.JSONArray).length() > 0 }
        val sent = api.store.read(FttApiStore.DEV_DEBUG) as org.json.JSONArray
        val entry = (0 until sent.length()).map { sent.getJSONObject(it) }.single { it.getString("method") == "THEME_BUILDER_RE" }
        assertEquals("ACTION", entry.getString("category"))
        assertEquals("Theme colors cleared", entry.getString("url"))
        assertEquals("ftt_19a2b3c4d5e6f708", entry.getString("device_id"))
    }
}
