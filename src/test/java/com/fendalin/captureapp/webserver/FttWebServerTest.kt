package com.fendalin.captureapp.webserver

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.fendalin.captureapp.settings.WebserverPreferences
import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FttWebServerTest {

    private val ctx = RuntimeEnvironment.getApplication()
    private val prefs = WebserverPreferences(ctx)
    private val root = File(ctx.filesDir, "www").apply { mkdirs() }
    private var server: FttWebServer? = null

    @After
    fun stop() {
        server?.stop()
        FttWebServer.clearAccessLogs()
    }

    private fun start(withApps: Boolean = true) = FttWebServer(0, root, ctx, prefs, withApps).also {
        it.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)
        server = it
    }

    private fun get(path: String, post: String? = null): Pair<Int, String> {
        val c = URL("http://127.0.0.1:${server!!.listeningPort}$path").openConnection() as HttpURLConnection
        c.instanceFollowRedirects = false
        if (post != null) {
            c.requestMethod = "POST"
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            c.outputStream.use { it.write(post.toByteArray()) }
        }
        val code = c.responseCode
        val body = (if (code < 400) c.inputStream else c.errorStream)?.bufferedReader()?.use { it.readText() }.orEmpty()
        return code to body
    }

    @Test
    fun pathsCannotLeaveTheRoot() {
        assertNull(FttWebServer.resolveInside(root, "../secret.txt"))
        assertEquals(File(root, "a/b.txt").canonicalFile, FttWebServer.resolveInside(root, "/a/b.txt"))
        assertEquals(root.canonicalFile, FttWebServer.resolveInside(root, "/"))
    }

    @Test
    fun servesFilesAndListsFoldersAndLogsEachRequest() {
        File(root, "hello.txt").writeText("hi there")
        File(root, "sub").mkdirs()
        start(withApps = false)
        assertEquals(200 to "hi there", get("/hello.txt"))
        assertTrue(get("/").second.contains("sub/"))
        assertEquals(404, get("/missing.txt").first)
        val logs = FttWebServer.getAccessLogs()
        assertEquals(3, logs.size)
        assertTrue(logs[0], logs[0].endsWith("GET /hello.txt 200"))
    }

    @Test
    fun notesAppStoresPostedNotesAndFollowsItsSwitch() {
        prefs.notesAppEnabled = true
        start()
        assertEquals(303, get("/notes", post = "body=Check+rack+4").first)
        assertTrue(get("/notes").second.contains("Check rack 4"))
        prefs.notesAppEnabled = false
        assertEquals(404, get("/notes").first)
    }

    @Test
    fun musicListsAudioFilesByNameIgnoringCase() {
        val dir = File(root, "music").apply { mkdirs() }
        listOf("b.mp3", "A.flac", "cover.jpg").forEach { File(dir, it).writeText("x") }
        assertEquals(listOf("A.flac", "b.mp3"), FttWebServer.listMusicTracks(dir).map { it.name })
    }
}
