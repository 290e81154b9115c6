package com.fendalin.captureapp.jobs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.jobs.ToolDialogSupport.answerLatestDialog
import com.fendalin.captureapp.jobs.ToolDialogSupport.layout
import com.fendalin.captureapp.jobs.ToolDialogSupport.pickInLatestDialog
import com.fendalin.captureapp.jobs.ToolDialogSupport.toast
import com.fendalin.captureapp.jobs.ShellSupport.openTool
import com.fendalin.captureapp.jobs.ShellSupport.start
import com.fendalin.captureapp.jobs.ShellSupport.waitFor
import com.fendalin.captureapp.ui.ftpclient.FtpApiClient
import com.fendalin.captureapp.ui.ftpclient.FtpClientActivity
import com.fendalin.stubs.clientservers.LocalFtpServer
import java.io.File
import java.nio.file.Files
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
 * The FTP client against a real Apache FtpServer on 127.0.0.1: opened from its grid
 * cell, a refused login, then connect, browse with the breadcrumb, download, upload, new folder,
 * rename, delete, saved servers and disconnect, all read from the screen. Then the client's rules.
 */
@RunWith(RobolectricTestRunner::class)
class FtpClientTest {

    private lateinit var server: LocalFtpServer

    @Before fun startServer() {
        server = LocalFtpServer.launch("tech", "s3cret")
        File(server.root, "docs").mkdirs()
        File(server.root, "docs/readme.txt").writeText("read me")
        File(server.root, "hello.txt").writeText("hello from ftp")
    }

    @After fun stopServer() = server.stop()

    /** Nothing leaves the host: the app's own calls to public hosts meet a refused connection. */
    @org.junit.Before fun loopbackOnly() = ShellSupport.LoopbackOnly.install()
    @org.junit.After fun restoreProxy() = ShellSupport.LoopbackOnly.remove()

    private fun FtpClientActivity.list() = findViewById<RecyclerView>(R.id.ftp_file_list)
    private fun FtpClientActivity.path() = findViewById<TextView>(R.id.ftp_path_text).text.toString()
    private fun FtpClientActivity.names(): List<String> = ToolDialogSupport.rows(list()) { vh: RecyclerView.ViewHolder ->
        vh.itemView.findViewById<TextView>(R.id.ftp_file_name).text.toString()
    }

    /** The row shown for [name] ("docs/" for a folder), laid out as on screen. */
    private fun FtpClientActivity.row(name: String): View {
        layout(this)
        val rv = list()
        return (0 until rv.childCount).map { rv.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.ftp_file_name).text.toString() == name }
    }

    private fun FtpClientActivity.fill(password: String) {
        findViewById<EditText>(R.id.ftp_host_input).setText(LocalFtpServer.HOST)
        findViewById<EditText>(R.id.ftp_port_input).setText(server.port.toString())
        findViewById<EditText>(R.id.ftp_user_input).setText("tech")
        findViewById<EditText>(R.id.ftp_password_input).setText(password)
    }

    /** Answers the document picker the screen started with [uri], as the system would. */
    private fun FtpClientActivity.pickDocument(uri: Uri) {
        val intent = shadowOf(this).nextStartedActivityForResult.intent
        shadowOf(this).receiveResult(intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun connectsBrowsesTransfersAndManagesFiles() {
        val a = openTool(start(), "ftpTab", FtpClientActivity::class.java)
        val connect = a.findViewById<Button>(R.id.ftp_connect_btn)

        // The harmless mistake: no host.
        connect.performClick()
        assertEquals("Host is required", toast())

        // A refused login: the server's 530 reply is shown and the form stays.
        a.fill("wrong")
        connect.performClick()
        assertTrue(waitFor { toast()?.startsWith("Connection failed") == true })
        assertTrue(toast()!!, toast()!!.startsWith("Connection failed: Login failed: 530"))
        assertEquals("Connect", connect.text.toString())

        // Connect: the root's folders first, then files.
        a.fill("s3cret")
        connect.performClick()
        assertTrue(waitFor { a.names().isNotEmpty() })
        assertEquals("Disconnect", connect.text.toString())
        assertEquals(listOf("docs/", "hello.txt"), a.names())
        assertEquals("/", a.path())

        // Into a folder and back with the breadcrumb.
        a.row("docs/").performClick()
        assertTrue(waitFor { a.path() == "/docs" })
        assertEquals(listOf("readme.txt"), a.names())
        a.findViewById<View>(R.id.ftp_back_btn).performClick()
        assertTrue(waitFor { a.path() == "/" && a.names().size == 2 })

        // Download: a tap on a file asks where to save it.
        val local = Files.createTempDirectory("ftp-local").toFile()
        a.row("hello.txt").performClick()
        a.pickDocument(Uri.fromFile(File(local, "saved.txt")))
        assertTrue(waitFor { toast() == "Downloaded: hello.txt" })
        assertEquals("hello from ftp", File(local, "saved.txt").readText())

        // Upload a picked file into the folder shown.
        val notes = File(local, "notes.txt").apply { writeText("site notes") }
        a.findViewById<View>(R.id.ftp_upload_fab).performClick()
        a.pickDocument(Uri.fromFile(notes))
        assertTrue(waitFor { "notes.txt" in a.names() })
        assertEquals("Uploaded: notes.txt", toast())
        assertEquals("site notes", File(server.root, "notes.txt").readText())

        // New folder, rename (long press → Rename), delete (long press → Delete → confirm).
        a.findViewById<View>(R.id.ftp_new_dir_btn).performClick()
        answerLatestDialog("photos")
        assertTrue(waitFor { "photos/" in a.names() })
        assertTrue(File(server.root, "photos").isDirectory)
        a.row("notes.txt").performLongClick()
        pickInLatestDialog(1)
        answerLatestDialog("renamed.txt")
        assertTrue(waitFor { "renamed.txt" in a.names() })
        assertEquals(listOf("docs/", "photos/", "hello.txt", "renamed.txt"), a.names())
        a.row("renamed.txt").performLongClick()
        pickInLatestDialog(2)
        answerLatestDialog()
        assertTrue(waitFor { "renamed.txt" !in a.names() })
        assertFalse(File(server.root, "renamed.txt").exists())

        // Saved servers: saved, then loaded back into an emptied form, with no password.
        a.findViewById<View>(R.id.ftp_save_btn).performClick()
        assertEquals("Server saved", toast())
        val spinner = a.findViewById<Spinner>(R.id.ftp_saved_spinner)
        assertEquals("tech@127.0.0.1:${server.port}", spinner.selectedItem)

        // Disconnect: the list empties and the form comes back.
        connect.performClick()
        assertTrue(waitFor { connect.text.toString() == "Connect" })
        assertEquals(emptyList<String>(), a.names())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ftp_connection_content).visibility)

        a.findViewById<EditText>(R.id.ftp_host_input).setText("")
        a.findViewById<View>(R.id.ftp_load_btn).performClick()
        assertEquals("127.0.0.1", a.findViewById<EditText>(R.id.ftp_host_input).text.toString())
        assertEquals(server.port.toString(), a.findViewById<EditText>(R.id.ftp_port_input).text.toString())
        assertEquals("", a.findViewById<EditText>(R.id.ftp_password_input).text.toString())
    }

    /**
     * A folder that can't be listed (the connection dropped) is neither entered nor left: later
     * uploads and folders go where the path shows.
     */
    @Test
    fun aFolderThatCannotBeListedIsNeitherEnteredNorLeft() {
        File(server.root, "docs/old").mkdirs()
        val a = openTool(start(), "ftpTab", FtpClientActivity::class.java)
        a.fill("s3cret")
        a.findViewById<Button>(R.id.ftp_connect_btn).performClick()
        assertTrue(waitFor { a.names().isNotEmpty() })
        a.row("docs/").performClick()
        assertTrue(waitFor { a.path() == "/docs" })
        server.stop()
        a.row("old/").performClick()
        assertTrue(waitFor { toast()?.startsWith("List failed") == true })
        assertEquals("/docs", a.currentPath)
        ShadowToast.reset()
        a.findViewById<View>(R.id.ftp_back_btn).performClick()
        assertTrue(waitFor { toast()?.startsWith("List failed") == true })
        assertEquals("/docs", a.path())
        assertEquals("/docs", a.currentPath)
    }

    @Test
    fun clientListsFoldersFirst_joinsPaths_deletesEmptyFolders_andDropsARefusedLogin() {
        File(server.root, "docs/Zeta").mkdirs()
        File(server.root, "docs/B.txt").writeText("b")
        File(server.root, "empty").mkdirs()
        val client = FtpApiClient()
        try {
            client.connect(LocalFtpServer.HOST, server.port, "tech", "wrong", true)
        } catch (e: Exception) {
            assertTrue(e.message!!, e.message!!.startsWith("Login failed: 530"))
        }
        assertFalse("a refused login leaves no open connection", client.isConnected())

        client.connect(LocalFtpServer.HOST, server.port, "tech", "s3cret", true)
        // Folders first, then names case-sensitively; one slash between folder and name.
        assertEquals(listOf("/docs/Zeta", "/docs/B.txt", "/docs/readme.txt"), client.listFiles("/docs/").map { it.path })
        // A file is deleted; a folder falls back to removeDirectory, which refuses a non-empty one.
        assertTrue(client.deleteFile("/docs/B.txt"))
        assertTrue(client.deleteFile("/empty"))
        assertFalse(client.deleteFile("/docs"))
        assertEquals(setOf("docs", "hello.txt"), server.root.list()!!.toSet())
        client.disconnect()
        assertFalse(client.isConnected())
    }
}
