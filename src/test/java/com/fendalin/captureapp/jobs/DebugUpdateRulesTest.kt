/*
 * Robolectric tests of the debug update loop parts called one at a time: the APK integrity
 * verifier, the download manager, the loop watchdog, the orchestrator's pollSync, the install
 * result receiver, and DevDebugLogger. Each test gets an FttApiStub server, with a plain-http and
 * an https address, and a DebugUpdateDevice around the app, which is closed before the stub is
 * stopped. The loop's counters and stop reason live in DebugResumeStateStore, so the watchdog and
 * orchestrator results are checked through that store. Tests needing the device's bearer token
 * first call registerDevice, which stores the stub's token the same way the app does.
 */
package com.fendalin.captureapp.jobs

import android.content.Intent
import android.content.pm.PackageInstaller
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import com.fendalin.captureapp.config.DeviceApiTokenStore
import com.fendalin.captureapp.debug.DevDebugLogger
import com.fendalin.captureapp.debug.DevDebugManager
import com.fendalin.captureapp.debug.DevDebugSettings
import com.fendalin.captureapp.debug.update.DebugApkDownloadManager
import com.fendalin.captureapp.debug.update.DebugApkIntegrityVerifier
import com.fendalin.captureapp.debug.update.DebugInstallCoordinator
import com.fendalin.captureapp.debug.update.DebugInstallResultReceiver
import com.fendalin.captureapp.debug.update.DebugLoopWatchdog
import com.fendalin.captureapp.debug.update.DebugResumeStateStore
import com.fendalin.captureapp.debug.update.DebugUpdateOrchestrator
import com.fendalin.stubs.fttapi.FttApiStore
import com.fendalin.stubs.fttapi.FttApiStub
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the debug update loop and the developer debug logger rest on. */
@RunWith(RobolectricTestRunner::class)
class DebugUpdateRulesTest {

    private lateinit var api: FttApiStub
    private lateinit var device: DebugUpdateDevice
    private val app get() = device.app

    @Before
    fun setUp() {
        api = FttApiStub.launch(adminToken = "debug-admin")
        device = DebugUpdateDevice(api)
    }

    @After
    fun tearDown() {
        device.close()
        api.stop()
    }

    /** Registers with the stand-in the way the app does and keeps the bearer in the app's store. */
    private fun registerDevice() {
        val conn = URL("${api.baseUrl}/register_device.php").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.outputStream.use { it.write(JSONObject().put("device_id", "ftt_19a2b3c4d5e6f708").toString().toByteArray()) }
        // The reply must carry a "token" field; if it does not, getString throws and the test
        // fails here.
        val token = JSONObject(conn.inputStream.bufferedReader().readText()).getString("token")
        DeviceApiTokenStore(app).saveToken(token, "trial")
    }

    @Test
    fun integrityChecksSizeThenChecksumThenPackage() {
        val apk = File(app.cacheDir, "t.apk").apply { writeBytes(device.appApk()) }
        val sha = DebugApkIntegrityVerifier.computeSha256(apk)
        // The checksum is passed in upper case and still accepted, so the comparison ignores hex
        // case.
        assertTrue(DebugApkIntegrityVerifier.verify(apk, sha.uppercase(), apk.length(), app.packageName, app))
        // A size one byte larger is rejected even though the checksum and package match.
        assertFalse(DebugApkIntegrityVerifier.verify(apk, sha, apk.length() + 1, app.packageName, app))
        // Changes the first hex character to a different one ('0' becomes '1', anything else
        // becomes '0'), so only the checksum differs; the size is 0 here and in the following
        // checks.
        assertFalse(DebugApkIntegrityVerifier.verify(apk, sha.replaceRange(0, 1, if (sha[0] == '0') "1" else "0"), 0, app.packageName, app))
        assertFalse(DebugApkIntegrityVerifier.verify(apk, sha, 0, "com.example.other", app))
        assertFalse(DebugApkIntegrityVerifier.verify(File(app.cacheDir, "missing.apk"), sha, 0, app.packageName, app))
    }

    @Test
    fun downloadsOnlyOverHttpsAndCleanupKeepsTheNamedApk() {
        val dir = File(app.cacheDir, "debug_updates").apply { mkdirs() }
        val out = File(dir, "target_22.apk")
        // A plain-http link (the harmless mistake) is refused before any connection.
        assertFalse(DebugApkDownloadManager.downloadApk("${api.baseUrl}/download_apk.php", out, "c1"))
        assertFalse(out.exists())
        assertTrue(DebugApkDownloadManager.downloadApk("${api.https.baseUrl}/download_apk.php?file=ftt-capture-1.2.21.apk", out, "c2"))
        // The downloaded file has exactly the length of the APK file in the stub's data folder.
        assertEquals(File("stubs/ftt-api/data/apk/ftt-capture-1.2.21.apk").length(), out.length())
        assertFalse(DebugApkDownloadManager.downloadApk("${api.https.baseUrl}/download_apk.php?file=none.apk", File(dir, "x.apk"), "c3"))
        File(dir, "old.apk").writeText("x")
        File(dir, "notes.txt").writeText("x")
        DebugApkDownloadManager.cleanupOldDownloads(dir, "target_22.apk")
        // Cleanup deleted old.apk but kept the named APK and the non-APK notes.txt.
        assertEquals(setOf("target_22.apk", "notes.txt"), dir.list()!!.toSet())
    }

    @Test
    fun watchdogCountsInstallAttemptsAndResumeFailuresAndStaysBlocked() {
        val store = DebugResumeStateStore(app)
        val wd = DebugLoopWatchdog(store)
        assertTrue(wd.recordInstallAttempt(2))
        assertTrue(wd.recordInstallAttempt(2))
        // With a limit of 2, the first two attempts are allowed and the third is refused, which
        // records the stop reason.
        assertFalse(wd.recordInstallAttempt(2))
        assertEquals("max_install_attempts", store.stopReason)
        store.clearForDebugUi()
        store.incrementResumeFailures()
        // After clearForDebugUi, one resume failure is under the limit of 2; the second one
        // blocks.
        assertFalse(wd.shouldBlockFurtherAttempts(2))
        store.incrementResumeFailures()
        assertTrue(wd.shouldBlockFurtherAttempts(2))
        assertEquals("max_resume_failures", store.stopReason)
        store.resetResumeFailures()
        // Resetting the failure count does not lift the block, because the recorded stop reason
        // still stands.
        assertTrue(wd.shouldBlockFurtherAttempts(2))
    }

    @Test
    fun pollRetriesWithoutADeviceTokenAndAKillSwitchStopsTheLoop() {
        val store = DebugResumeStateStore(app).apply { isLoopEnabled = true }
        // With no device token stored yet, the poll asks to be retried instead of failing.
        assertEquals(ListenableWorker.Result.retry(), DebugUpdateOrchestrator.pollSync(app, "test"))
        registerDevice()
        device.plan { put("enabled", true).put("kill_switch", true) }
        assertEquals(ListenableWorker.Result.success(), DebugUpdateOrchestrator.pollSync(app, "test"))
        assertFalse(store.isLoopEnabled)
        assertEquals("kill_switch", store.stopReason)
        // Blocked: the next poll stops before asking the server.
        val reports = device.reports().size
        assertEquals(ListenableWorker.Result.success(), DebugUpdateOrchestrator.pollSync(app, "test"))
        // The server got no new report, so the blocked poll returned before any request.
        assertEquals(reports, device.reports().size)
    }

    @Test
    fun onlyASuccessfulInstallStatusQueuesTheResume() {
        // Builds the install-complete intent that PackageInstaller would send, with the given
        // status.
        val result = { status: Int ->
            Intent(app, DebugInstallResultReceiver::class.java).setAction(DebugInstallCoordinator.ACTION_INSTALL_COMPLETE)
                .putExtra(PackageInstaller.EXTRA_STATUS, status)
        }
        // An aborted install delivered straight to onReceive queues no resume work.
        DebugInstallResultReceiver().onReceive(app, result(PackageInstaller.STATUS_FAILURE_ABORTED))
        assertTrue(device.work("ftt_debug_resume").isEmpty())
        app.sendBroadcast(result(PackageInstaller.STATUS_SUCCESS))
        // Runs the broadcast and WorkManager's enqueue, so the queued resume work can be seen.
        device.idle()
        assertEquals(WorkInfo.State.ENQUEUED, device.work("ftt_debug_resume").single().state)
    }

    @Test
    fun devDebugLoggerKeepsAFailedBatchAndSendsItFirstNextTime() {
        val settings = DevDebugSettings(app)
        DevDebugManager.init(settings)
        DevDebugManager.clear()
        var base = "http://127.0.0.1:1/api"
        // The base URL is read through a lambda, so changing `base` later redirects the next
        // flush.
        val logger = DevDebugLogger(app, settings, { base }, { "" })
        DevDebugManager.logAction("FIRST")
        // With debug mode off, logged actions are not recorded at all.
        assertTrue(DevDebugManager.peekEntries().isEmpty())
        settings.setDebugModeEnabled(true)
        DevDebugManager.logAction("FIRST")
        logger.flush()
        // The flush to the unreachable base fails, yet the manager's queue is empty, so the failed
        // batch now sits with the logger.
        assertTrue(DevDebugManager.peekEntries().isEmpty())
        base = api.baseUrl
        DevDebugManager.logAction("SECOND")
        logger.flush()
        val sent = api.store.read(FttApiStore.DEV_DEBUG) as JSONArray
        // The batch kept from the failed flush is sent ahead of the new entry, giving FIRST then
        // SECOND.
        assertEquals(listOf("FIRST", "SECOND"), (0 until sent.length()).map { sent.getJSONObject(it).getString("method") })
        assertEquals(settings.getInstallUuid(), sent.getJSONObject(0).getString("device_id"))
        // Nothing new: nothing sent.
        logger.flush()
        // A flush with nothing new adds no rows, so the store still holds the 2 entries.
        assertEquals(2, (api.store.read(FttApiStore.DEV_DEBUG) as JSONArray).length())
    }
}
