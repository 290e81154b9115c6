package com.fendalin.captureapp.jobs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Switch
import android.widget.TextView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.jobs.LocalServerSupport.freePort
import com.fendalin.captureapp.jobs.LocalServerSupport.http
import com.fendalin.captureapp.jobs.LocalServerSupport.idle
import com.fendalin.captureapp.jobs.LocalServerSupport.texts
import com.fendalin.captureapp.jobs.LocalServerSupport.waitUntil
import com.fendalin.captureapp.settings.WebserverPreferences
import com.fendalin.captureapp.tabs.WebserverTabController
import com.fendalin.captureapp.webserver.FttWebServer
import com.google.android.material.textfield.TextInputEditText
import java.io.File
import java.net.ConnectException
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The Webserver tab as a user runs it: opened from the grid, the port typed (a free
 * high port), the root folder picked through the system picker (request 5001), the server
 * started, a browser on the device (HTTP on 127.0.0.1) reading the files and the hosted apps,
 * the LAN URL opened, the access logs read, the server stopped.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LoopbackNanoHttpd::class], instrumentedPackages = ["fi.iki.elonen"])
class WebserverTabTest {

    private lateinit var ma: MainActivity
    private lateinit var tab: View
    private val port = freePort()

    @Before
    fun openWebserverTab() {
        ma = LocalServerSupport.start()
        LocalServerSupport.tapTab(ma, "webserverTab")
        assertTrue(ma.isTabActive("webserverTab"))
        tab = ma.mainShellTabHost.currentSurface!!
        type(R.id.webserverTabPort, port.toString())
    }

    @After
    fun stopServer() {
        ma.webserverTabController?.onDestroy()
        FttWebServer.clearAccessLogs()
    }

    private fun <T : View> v(id: Int): T = tab.findViewById(id)
    private fun text(id: Int) = v<TextView>(id).text.toString()

    /** Types into a field and leaves it, as the tab saves on focus loss. */
    private fun type(id: Int, value: String) {
        val field = v<TextInputEditText>(id)
        field.requestFocus()
        field.setText(value)
        field.clearFocus()
        field.onFocusChangeListener.onFocusChange(field, false)
        idle()
    }

    private fun tap(id: Int) { v<View>(id).performClick(); idle() }

    @Test
    fun startServePickOpenLogsAndStop() {
        // Root folder through the system picker: the tab asks with request code 5001.
        tap(R.id.webserverTabBrowseBtn)
        val ask = shadowOf(ma).nextStartedActivityForResult
        assertEquals(WebserverTabController.REQUEST_FOLDER_PICK, ask.requestCode)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, ask.intent.action)
        val tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ASite")
        shadowOf(ma).receiveResult(ask.intent, Activity.RESULT_OK, Intent().setData(tree).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        idle()
        assertEquals("primary:Site", text(R.id.webserverTabRootPath))
        // The picked tree stays the saved folder; the server serves the app's files folder.
        File(ma.filesDir, "hello.txt").writeText("hello from the device")

        assertEquals("Stopped", text(R.id.webserverStatusBadge))
        tap(R.id.webserverTabStartStopBtn)
        assertEquals("Running", text(R.id.webserverStatusBadge))
        assertTrue("bound on 127.0.0.1", port in LoopbackServerSocket.bound)
        assertEquals("Stop Server", text(R.id.webserverTabStartStopBtn))
        assertEquals(View.VISIBLE, v<View>(R.id.webserverRunningBlock).visibility)
        val url = text(R.id.webserverTabUrlText)
        assertTrue(url, Regex("http://[0-9.]+:$port").matches(url))
        assertTrue("the URL and its hint show", v<View>(R.id.webserverTabUrlText).isShown && v<View>(R.id.webserverTabHintText).isShown)

        // A browser on the device: the file, the home page's listing, the hosted apps.
        assertEquals("hello from the device", http(port, "/hello.txt").body)
        assertTrue(http(port, "/").body.contains(">hello.txt</a>"))
        assertEquals(303, http(port, "/notes", post = "body=Patch+panel+B").code)
        assertTrue(http(port, "/notes").body.contains("Patch panel B"))
        assertEquals(303, http(port, "/chat", post = "author=Tech&body=On+site").code)
        assertTrue(http(port, "/chat").body.contains("<b>Tech</b>: On site"))
        assertTrue(http(port, "/files").body.contains("/download?f=hello.txt"))
        val download = http(port, "/download?f=hello.txt")
        assertEquals("attachment; filename=\"hello.txt\"", download.headers["Content-Disposition"]?.single())
        assertTrue(http(port, "/files").body.contains("<h2>Recent downloads</h2><ul><li>hello.txt – 127.0.0.1"))
        assertTrue(http(port, "/theme.css").body.startsWith(":root {"))
        assertTrue(http(port, "/apps").body.contains("<h2>Apps</h2>"))
        assertTrue(http(port, "/console").body.contains("<h1>Console</h1>"))

        // Open LAN URL: the browser is asked for the URL shown.
        tap(R.id.webserverOpenLocalBtn)
        val open = shadowOf(ma).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals(url, open.dataString)

        // The access-logs modal lists the requests, newest last.
        tap(R.id.webserverConsoleLogs)
        val logs = ShadowDialog.getLatestDialog()
        assertTrue(logs.isShowing)
        val lines = texts(logs.window!!.decorView).single { it.contains("GET /hello.txt") }.lines()
        assertTrue(lines.first(), lines.first().endsWith("127.0.0.1 GET /hello.txt 200"))
        assertTrue(lines.last(), lines.last().endsWith("GET /console 200"))
        logs.dismiss()

        tap(R.id.webserverTabStartStopBtn)
        assertEquals("Stopped", text(R.id.webserverStatusBadge))
        assertEquals("Start Server", text(R.id.webserverTabStartStopBtn))
        assertEquals(View.GONE, v<View>(R.id.webserverRunningBlock).visibility)
        assertTrue(runCatching { http(port, "/hello.txt") }.exceptionOrNull() is ConnectException)
    }

    /** Each hosted app follows its switch at once, on the running server; uploads land in the root; auto-refresh. */
    @Test
    fun hostedAppSwitchesAndUploads() {
        tap(R.id.webserverTabStartStopBtn)
        val boundary = "----ftt14"
        val upload = "--$boundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"../report.txt\"\r\n" +
            "Content-Type: text/plain\r\n\r\nrack 4 ok\r\n--$boundary--\r\n"
        assertEquals(303, http(port, "/upload", post = upload, contentType = "multipart/form-data; boundary=$boundary").code)
        assertEquals("rack 4 ok", File(ma.filesDir, "report.txt").readText())

        v<Switch>(R.id.webserverUploadsSwitch).isChecked = false
        v<Switch>(R.id.webserverNotesAppSwitch).isChecked = false
        v<Switch>(R.id.webserverDownloadTrackingSwitch).isChecked = false
        idle()
        assertEquals(404, http(port, "/notes").code)
        assertEquals(404, http(port, "/upload", post = upload, contentType = "multipart/form-data; boundary=$boundary").code)
        val files = http(port, "/files").body
        assertFalse(files.contains("action=\"/upload\""))
        assertFalse(files.contains("Recent downloads"))
        assertFalse(http(port, "/").body.contains("href=\"/notes\""))

        v<Switch>(R.id.webserverNotesAppSwitch).isChecked = true
        idle()
        assertEquals(200, http(port, "/notes").code)

        // Auto-refresh: pages ask the browser to reload at the typed interval.
        assertFalse(http(port, "/files").body.contains("http-equiv=\"refresh\""))
        v<Switch>(R.id.webserverTabAutorefreshSwitch).isChecked = true
        type(R.id.webserverTabAutorefreshIntervalInput, "15")
        assertTrue(http(port, "/files").body.contains("<meta http-equiv=\"refresh\" content=\"15\">"))
    }

    /**
     * Music: the folder picked (5002) or typed in its field (typing drops the picked one), audio
     * files imported through the picker (5003), played from /music.
     */
    @Test
    fun musicImportGoesToTheMusicFolderAndRefusesOtherFiles() {
        tap(R.id.webserverMusicFolderBrowseBtn)
        val askFolder = shadowOf(ma).nextStartedActivityForResult
        assertEquals(WebserverTabController.REQUEST_MUSIC_FOLDER_PICK, askFolder.requestCode)
        val tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMusic")
        shadowOf(ma).receiveResult(askFolder.intent, Activity.RESULT_OK, Intent().setData(tree))
        idle()
        assertEquals("primary:Music", text(R.id.webserverMusicFolderPath))
        assertEquals(tree.toString(), WebserverPreferences(ma).musicFolderUri)

        type(R.id.webserverMusicFolderPath, "tunes")
        assertEquals("", WebserverPreferences(ma).musicFolderUri)
        val song = File(ma.cacheDir, "Site Walk.mp3").apply { writeText("ID3") }
        val notes = File(ma.cacheDir, "notes.txt").apply { writeText("x") }

        tap(R.id.webserverMusicImportBtn)
        val ask = shadowOf(ma).nextStartedActivityForResult
        assertEquals(WebserverTabController.REQUEST_MUSIC_FILE_PICK, ask.requestCode)
        assertEquals("audio/*", ask.intent.type)
        val picked = Intent().setData(Uri.fromFile(song))
        picked.clipData = android.content.ClipData.newRawUri("", Uri.fromFile(notes))
        shadowOf(ma).receiveResult(ask.intent, Activity.RESULT_OK, picked)
        waitUntil("import done") { ShadowToast.getTextOfLatestToast()?.startsWith("Imported 1, failed 1") == true }
        assertEquals("ID3", File(ma.filesDir, "tunes/Site Walk.mp3").readText())

        tap(R.id.webserverTabStartStopBtn)
        val page = http(port, "/music").body
        assertTrue(page, page.contains("Site Walk.mp3<br><audio controls preload=\"none\" src=\"/tunes/Site%20Walk.mp3\">"))

        // The default button puts the folder back to "music".
        tap(R.id.webserverMusicFolderDefaultBtn)
        assertEquals("music", text(R.id.webserverMusicFolderPath))
        assertTrue(http(port, "/music").body.contains("No tracks."))
    }

    /** A port already taken: the start fails with the code's message and the tab stays stopped. */
    @Test
    fun busyPortLeavesTheTabStoppedAndLogsNeedARunningServer() {
        tap(R.id.webserverConsoleLogs)
        assertEquals("Webserver not running", ShadowToast.getTextOfLatestToast())

        ServerSocket(port, 1, InetAddress.getLoopbackAddress()).use {
            tap(R.id.webserverTabStartStopBtn)
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Bind failed: "))
            assertTrue(ShadowToast.getTextOfLatestToast().endsWith(". Try another port."))
            assertEquals("Stopped", text(R.id.webserverStatusBadge))
        }
        // Not a number in the port field: the saved port is 8080.
        type(R.id.webserverTabPort, "web")
        assertEquals(8080, WebserverPreferences(ma).port)
    }
}
