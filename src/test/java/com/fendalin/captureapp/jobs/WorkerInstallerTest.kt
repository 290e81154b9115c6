package com.fendalin.captureapp.jobs

import android.content.Context
import android.os.Environment
import android.os.Looper
import java.time.Duration
import android.os.UserHandle
import android.os.storage.StorageManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.jobs.LocalServerSupport.http
import com.fendalin.captureapp.jobs.LocalServerSupport.idle
import com.fendalin.captureapp.jobs.LocalServerSupport.waitUntil
import com.fendalin.captureapp.settings.FeatureLockPreferences
import com.fendalin.captureapp.workerinstaller.WorkerInstallerHelper
import com.fendalin.stubs.fttapi.FttApiStub
import com.fendalin.stubs.workerpackage.WorkerPackageStub
import java.io.File
import java.net.URL
import java.nio.file.Files
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.StorageVolumeBuilder

/**
 * Settings' worker installer as a user runs it: the admin switches the section on in the
 * admin config (FTT API stand-in), the Settings tab shows it, Prepare makes the installer folder
 * and downloads the worker package from the admin's URL (stubs/worker-package), Copy to USB copies it to a removable volume the device reports, and the download server (port
 * 8081, no setting; on 127.0.0.1 in tests) serves it to a client.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LoopbackNanoHttpd::class], instrumentedPackages = ["fi.iki.elonen"])
class WorkerInstallerTest {

    private val adminToken = "installer-admin"
    private lateinit var api: FttApiStub
    private val packages = WorkerPackageStub.launch()
    /** A worker package: a zip with one file. */
    private val zip = java.io.ByteArrayOutputStream().also { out ->
        java.util.zip.ZipOutputStream(out).use { it.putNextEntry(java.util.zip.ZipEntry("worker.txt")); it.write("worker v1".toByteArray()) }
    }.toByteArray()
    private lateinit var ma: MainActivity
    private val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        InMemoryAndroidKeyStore.install()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f61414")
        api = FttApiStub.launch(adminToken)
        // At start the FTT API is out of reach (a closed port): the grid keeps its default tabs.
        pointAt("http://127.0.0.1:${LocalServerSupport.freePort()}/api")
    }

    private fun pointAt(base: String) =
        app.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE).edit().putString("apk_base_url", base).commit()

    @After
    fun tearDown() {
        if (::ma.isInitialized) ma.settingsTabController?.onDestroy()
        api.stop()
        packages.stop()
        InMemoryAndroidKeyStore.uninstall()
    }

    private fun adminConfig(body: JSONObject) =
        assertEquals(200, ShellSupport.adminPost(api, adminToken, "update_admin_config_dashboard.php", body).first)

    private fun <T : View> v(id: Int): T = ma.findViewById(id)
    private fun text(id: Int) = v<TextView>(id).text.toString()
    private fun tap(id: Int) { v<View>(id).performClick(); idle() }

    /** The app's next admin-config poll (every 2 minutes, with the token of an earlier unlock). */
    private fun nextPoll(applied: () -> Boolean) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        waitUntil("admin config applied", 20, applied)
    }

    /** Settings opened from the grid; then the FTT API is reached and the admin's switch arrives with the next poll. */
    private fun openSettings(installerOn: Boolean, packageUrl: String = packages.url("worker_package.zip")) {
        ma = LocalServerSupport.start()
        LocalServerSupport.tapTab(ma, "settingsTab")
        assertTrue(ma.isTabActive("settingsTab"))
        adminConfig(JSONObject().put("worker_installer_enabled", installerOn).put("worker_package_url", packageUrl))
        pointAt(api.baseUrl)
        FeatureLockPreferences(app).lastValidToken = adminToken
        nextPoll { ma.featureLockPreferences.isUnlocked && ma.workerInstallerEnabled == installerOn }
    }

    @Test
    fun prepareCopyToUsbAndServeTheInstaller() {
        val usb = Files.createTempDirectory("usb-stick").toFile()
        val sm = app.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        shadowOf(sm).addStorageVolume(
            StorageVolumeBuilder("usb", usb, "USB stick", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).setIsRemovable(true).build()
        )
        packages.put("worker_package.zip", zip)
        openSettings(installerOn = true)
        assertEquals(View.VISIBLE, v<View>(R.id.settingsSectionWorkerInstaller).visibility)

        tap(R.id.settingsWorkerInstallerPrepareBtn)
        waitUntil("prepared") { text(R.id.settingsWorkerInstallerStatusText) == "Ready. Copy to USB or start download server." }
        assertEquals(zip.toList(), File(WorkerInstallerHelper.getInstallerDir(ma), "worker_package.zip").readBytes().toList())

        tap(R.id.settingsWorkerInstallerCopyToUsbBtn)
        val pick = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("USB stick (${usb.absolutePath})", pick.listView.adapter.getItem(0).toString())
        pick.listView.performItemClick(null, 0, 0); idle()
        waitUntil("copied") { text(R.id.settingsWorkerInstallerStatusText) == "Copied to USB stick" }
        assertEquals(zip.toList(), File(usb, "worker_package.zip").readBytes().toList())
        // The installer script beside the package unpacks it into a folder next to them.
        val run = ProcessBuilder("sh", File(usb, "install_worker.sh").path).redirectErrorStream(true).start()
        assertEquals(run.inputStream.bufferedReader().readText(), 0, run.waitFor())
        assertEquals("worker v1", File(usb, "worker/worker.txt").readText())
        assertTrue(File(usb, "install_worker.bat").length() > 0)

        tap(R.id.settingsWorkerInstallerStartServerBtn)
        assertEquals("Stop download server", text(R.id.settingsWorkerInstallerStartServerBtn))
        val url = text(R.id.settingsWorkerInstallerUrlText)
        assertTrue(url, Regex("http://[0-9.]+:8081").matches(url))
        assertEquals(View.VISIBLE, v<View>(R.id.settingsWorkerInstallerUrlText).visibility)
        assertTrue(8081 in LoopbackServerSocket.bound)
        assertTrue(text(R.id.settingsWorkerInstallerStatusText).startsWith("On client: open $url and download"))
        // A client: the folder listing (no hosted apps on this server) and the package.
        val index = http(8081, "/")
        assertTrue(index.body.contains("<a href=\"/worker_package.zip\">worker_package.zip</a>"))
        assertTrue(http(8081, "/notes").code == 404)
        val pkg = URL("http://127.0.0.1:8081/worker_package.zip").openStream().use { it.readBytes() }
        assertEquals(zip.toList(), pkg.toList())
        for (script in listOf("install_worker.sh", "install_worker.bat"))
            assertEquals(app.assets.open("worker_installer/$script").readBytes().toList(), URL("http://127.0.0.1:8081/$script").openStream().use { it.readBytes() }.toList())

        tap(R.id.settingsWorkerInstallerStartServerBtn)
        assertEquals("Start download server", text(R.id.settingsWorkerInstallerStartServerBtn))
        assertEquals(View.GONE, v<View>(R.id.settingsWorkerInstallerUrlText).visibility)
    }

    /**
     * The section stays hidden until the admin switches it on (next poll); a package URL the host
     * does not know fails Prepare; with no volume, Copy says so.
     */
    @Test
    fun sectionFollowsTheAdminSwitchPrepareNeedsThePackageAndCopyNeedsAVolume() {
        openSettings(installerOn = false, packageUrl = packages.url("missing.zip"))
        assertEquals(View.GONE, v<View>(R.id.settingsSectionWorkerInstaller).visibility)
        adminConfig(JSONObject().put("worker_installer_enabled", true))
        nextPoll { ma.workerInstallerEnabled }
        assertEquals(View.VISIBLE, v<View>(R.id.settingsSectionWorkerInstaller).visibility)
        tap(R.id.settingsWorkerInstallerPrepareBtn)
        waitUntil("prepare failed") { text(R.id.settingsWorkerInstallerStatusText) == "Prepare failed. Check URL or logs." }
        assertEquals("Prepare failed", ShadowToast.getTextOfLatestToast())
        tap(R.id.settingsWorkerInstallerCopyToUsbBtn)
        assertEquals("No USB or storage volumes found", ShadowToast.getTextOfLatestToast())
    }
}
