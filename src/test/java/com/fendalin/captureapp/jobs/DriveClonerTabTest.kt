package com.fendalin.captureapp.jobs

import android.content.Context
import android.os.Environment
import android.os.UserHandle
import android.os.storage.StorageManager
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.drivecloner.DriveCopyWorker
import com.fendalin.captureapp.jobs.StorageTabSupport.idle
import com.fendalin.captureapp.jobs.StorageTabSupport.lastToast
import com.fendalin.captureapp.jobs.StorageTabSupport.waitFor
import com.fendalin.captureapp.settings.FeatureLockPreferences
import com.fendalin.stubs.fttapi.FttApiStub
import java.io.File
import java.nio.file.Files
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.StorageVolumeBuilder

/**
 * Drive Cloner tab: the phone's storage and a USB drive are two mounted volumes on
 * Robolectric's StorageManager (folders on disk, as a device reports them). The buffer and size
 * limit come from the admin config the FTT API stand-in serves; the copy runs for real.
 */
@RunWith(RobolectricTestRunner::class)
class DriveClonerTabTest {

    private val adminToken = "cloner-admin"
    private val app: Context get() = RuntimeEnvironment.getApplication()
    private var api: FttApiStub? = null
    private lateinit var internal: File
    private lateinit var usb: File

    @Before
    fun volumesAndServer() {
        InMemoryAndroidKeyStore.install()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60713")
        internal = Environment.getExternalStorageDirectory()
        usb = Files.createTempDirectory("usb-drive").toFile()
        File(usb, "DCIM/site").mkdirs()
        File(usb, "DCIM/site/p1.jpg").writeBytes(ByteArray(3000) { it.toByte() })
        File(usb, "notes.txt").writeText("cable run 4")
        File(usb, "video.mp4").writeBytes(ByteArray(2 * 1024 * 1024 + 1))
    }

    @After
    fun tearDown() {
        api?.stop()
        InMemoryAndroidKeyStore.uninstall()
    }

    private fun mount(dir: File, label: String, removable: Boolean, primary: Boolean) {
        val sm = app.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        shadowOf(sm).addStorageVolume(
            StorageVolumeBuilder(label, dir, label, UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                .setIsRemovable(removable).setIsPrimary(primary).setIsEmulated(primary).build()
        )
    }

    private fun adminPost(body: JSONObject) =
        assertEquals(200, ShellSupport.adminPost(api!!, adminToken, "update_admin_config_dashboard.php", body).first)

    private fun open(): Pair<MainActivity, View> {
        val ma = StorageTabSupport.start()
        return ma to StorageTabSupport.tapTab(ma, "driveClonerTab")
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun copiesTheUsbDriveToThePhone_withTheAdminBufferAndSizeLimit_thenCancelsASecondCopy() {
        mount(internal, "Internal shared storage", removable = false, primary = true)
        mount(usb, "USB drive", removable = true, primary = false)
        val (ma, tab) = open()
        assertEquals("256", tab.text(R.id.settingsDriveClonerBufferKb))
        // The admin sets the cloner's buffer and size limit; the app's next config poll (every
        // 2 minutes, with the token of an earlier unlock) brings them to the tab.
        api = FttApiStub.launch(adminToken)
        adminPost(JSONObject().put("drive_cloner_buffer_kb", 64).put("drive_cloner_max_file_mb", 2))
        app.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE).edit().putString("apk_base_url", api!!.baseUrl).commit()
        FeatureLockPreferences(app).lastValidToken = adminToken
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(2))
        waitFor("admin config applied") { ma.driveClonerMaxFileMbFromServer == 2 }
        assertEquals("64", tab.text(R.id.settingsDriveClonerBufferKb))
        assertEquals("2", tab.text(R.id.settingsDriveClonerMaxFileMb))

        // Removable volumes come first: the source is the USB drive, the target the phone.
        assertEquals("2 volumes found", tab.text(R.id.driveClonerStatusText))
        assertEquals("USB drive (removable) — ${usb.path}", tab.findViewById<Spinner>(R.id.driveClonerSourceSpinner).selectedItem)
        assertEquals("Internal shared storage — ${internal.path}", tab.findViewById<Spinner>(R.id.driveClonerTargetSpinner).selectedItem)

        tab.findViewById<Button>(R.id.driveClonerStartBtn).performClick()
        waitFor("copy finished") { tab.text(R.id.driveClonerStatusText).startsWith("✅") }
        assertEquals("✅ Done: 3 files", tab.text(R.id.driveClonerStatusText))
        val log = tab.text(R.id.driveClonerLogText).lines()
        assertEquals("Buffer 64 KB, max file 2 MB", log[1])
        assertTrue(log.containsAll(listOf("DCIM/site/p1.jpg", "notes.txt", "Skipped a file over the size limit")))
        val clone = internal.listFiles()!!.single { it.name.startsWith("DriveClone_USB_drive_") }
        assertEquals("cable run 4", File(clone, "notes.txt").readText())
        assertEquals(3000L, File(clone, "DCIM/site/p1.jpg").length())
        assertFalse(File(clone, "video.mp4").exists())
        assertEquals(1000, tab.findViewById<android.widget.ProgressBar>(R.id.driveClonerProgressBar).progress)

        // A 1 KB buffer with no size limit, cancelled as soon as it starts.
        tab.findViewById<EditText>(R.id.settingsDriveClonerBufferKb).setText("1")
        tab.findViewById<EditText>(R.id.settingsDriveClonerMaxFileMb).setText("0")
        File(usb, "video.mp4").writeBytes(ByteArray(8 * 1024 * 1024))
        tab.findViewById<Button>(R.id.driveClonerStartBtn).performClick()
        assertTrue(tab.findViewById<Button>(R.id.driveClonerCancelBtn).isEnabled)
        assertFalse(tab.findViewById<Button>(R.id.driveClonerStartBtn).isEnabled)
        tab.findViewById<Button>(R.id.driveClonerCancelBtn).performClick()
        waitFor("copy cancelled") { tab.text(R.id.driveClonerStatusText).startsWith("❌") }
        assertEquals("❌ Cancelled", tab.text(R.id.driveClonerStatusText))
        assertTrue(tab.text(R.id.driveClonerLogText).contains("Buffer 1 KB, max file unlimited\n"))
        assertTrue(tab.text(R.id.driveClonerLogText).contains("Cancel requested"))
        assertTrue(tab.findViewById<Button>(R.id.driveClonerStartBtn).isEnabled)
    }

    @Test
    fun oneVolumeOrTheSameVolumeTwiceCannotStart_andTheSwitchTurnsTheClonerOff() {
        mount(internal, "Internal shared storage", removable = false, primary = true)
        val (_, tab) = open()
        assertEquals("Only one volume is mounted. Attach a drive to copy to or from.", tab.text(R.id.driveClonerStatusText))
        assertFalse(tab.findViewById<Button>(R.id.driveClonerStartBtn).isEnabled)

        // The drive is attached while the tab is open; opening the tab again lists it.
        mount(usb, "USB drive", removable = true, primary = false)
        val (_, again) = open()
        assertEquals("2 volumes found", again.text(R.id.driveClonerStatusText))
        again.findViewById<Spinner>(R.id.driveClonerTargetSpinner).setSelection(0)
        again.findViewById<Button>(R.id.driveClonerStartBtn).performClick(); idle()
        assertEquals("Source and target must be different volumes", lastToast())
        assertTrue(internal.listFiles()!!.none { it.name.startsWith("DriveClone_") })

        again.findViewById<Switch>(R.id.settingsDriveClonerEnabledSwitch).isChecked = false
        assertEquals("Drive Cloner is turned off", again.text(R.id.driveClonerStatusText))
        assertFalse(again.findViewById<Button>(R.id.driveClonerStartBtn).isEnabled)
    }

    @Test
    fun workerStopsAtAMissingSource_countsAnEmptyOneAsDone_andACancelBeforeCountingAsCancelled() {
        val results = mutableListOf<Pair<Boolean, String>>()
        fun worker(src: File) = DriveCopyWorker(src, File(internal, "out"), 1024, 0, { _, _, _, _, _ -> }, { ok, msg -> results += ok to msg })
        worker(File(usb, "missing")).run()
        worker(Files.createTempDirectory("empty").toFile()).run()
        worker(usb).apply { cancel() }.run()
        assertEquals(
            listOf(false to "Source does not exist or is not a directory", true to "No files to copy", false to "Cancelled"),
            results
        )
        assertFalse(File(internal, "out/notes.txt").exists())
    }
}
