package com.fendalin.captureapp.jobs

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.config.FttConfigApiClient
import com.fendalin.captureapp.jobs.ToolDialogSupport.answerLatestDialog
import com.fendalin.captureapp.jobs.ToolDialogSupport.boundRow
import com.fendalin.captureapp.jobs.ToolDialogSupport.latestDialog
import com.fendalin.captureapp.jobs.ToolDialogSupport.toast
import com.fendalin.captureapp.jobs.ShellSupport.openTool
import com.fendalin.captureapp.jobs.ShellSupport.start
import com.fendalin.captureapp.jobs.ShellSupport.waitFor
import com.fendalin.captureapp.settings.FeatureLockPreferences
import com.fendalin.captureapp.ui.ssh.SshActivity
import com.fendalin.captureapp.ui.ssh.SshPreferences
import com.fendalin.captureapp.ui.vault.VaultEntry
import com.fendalin.captureapp.ui.vault.VaultRepository
import com.fendalin.stubs.clientservers.LocalSshServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The SSH terminal against a real Apache MINA SSHD server on 127.0.0.1 whose shell is
 * this host's sh in a pseudo terminal: a bad host, credentials picked from the vault, commands
 * run and their output read from the terminal, the Ctrl-C quick key, saved connections and
 * disconnect. Then the rules for saved connections and the admin toggle that hides saving.
 */
@RunWith(RobolectricTestRunner::class)
class SshTerminalTest {

    companion object {
        private lateinit var server: LocalSshServer
        @BeforeClass @JvmStatic fun startServer() { server = LocalSshServer.launch("tech", "s3cret") }
        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }

    /** Nothing leaves the host: the app's own calls to public hosts meet a refused connection. */
    @org.junit.Before fun loopbackOnly() = ShellSupport.LoopbackOnly.install()
    @org.junit.After fun restoreProxy() = ShellSupport.LoopbackOnly.remove()

    private fun SshActivity.lines(): List<String> =
        ToolDialogSupport.rows(findViewById<RecyclerView>(R.id.ssh_terminal_recycler)) { vh: RecyclerView.ViewHolder ->
            vh.itemView.findViewById<TextView>(R.id.item_ssh_line_text).text.toString()
        }

    private fun SshActivity.input(id: Int) = findViewById<EditText>(id)

    private fun SshActivity.run(command: String) {
        input(R.id.ssh_command_input).setText(command)
        findViewById<View>(R.id.ssh_send_btn).performClick()
    }

    @Test
    fun connectsWithVaultCredentials_runsCommands_savesTheConnection() {
        val a = openTool(start(), "sshTab", SshActivity::class.java)
        val connect = a.findViewById<Button>(R.id.ssh_connect_btn)

        // The harmless mistake: no host.
        connect.performClick()
        assertEquals("Host is required", toast())

        // A bad host: nothing listens there.
        val closed = java.net.ServerSocket(0).use { it.localPort }
        a.input(R.id.ssh_host_input).setText("127.0.0.1")
        a.input(R.id.ssh_port_input).setText("$closed")
        a.input(R.id.ssh_user_input).setText("tech")
        connect.performClick()
        assertTrue(waitFor { a.lines().any { it.startsWith("[ERROR] Connection failed") } })
        assertTrue(a.lines().last(), a.lines().last().contains("Connection refused"))
        assertEquals("Connect", connect.text.toString())

        // Credentials from the vault picker fill the form.
        VaultRepository(a).save(VaultEntry("1", "Lab box", "servers",
            mapOf("host" to "127.0.0.1", "username" to "tech", "password" to "s3cret", "port" to "${server.port}"), "ssh"))
        a.findViewById<View>(R.id.ssh_vault_btn).performClick()
        val picker = ToolDialogSupport.first(latestDialog().window!!.decorView) { it is RecyclerView } as RecyclerView
        boundRow(picker, 0).performClick()
        assertEquals("SSH fields filled from vault", toast())
        assertEquals("${server.port}", a.input(R.id.ssh_port_input).text.toString())

        connect.performClick()
        assertTrue(waitFor { a.lines().contains("Connected to tech@127.0.0.1:${server.port}") })
        assertEquals("Disconnect", connect.text.toString())

        // A command and its output in the terminal.
        a.run("echo hello-\$((6*7))")
        assertTrue(waitFor { a.lines().contains("hello-42") })
        assertEquals("", a.input(R.id.ssh_command_input).text.toString())

        // Ctrl-C stops a long command, and the shell takes the next one at once.
        // (Each tap writes on its own background job, so the test waits for the terminal's echo
        // of one before the next, as a user reads the screen before tapping.)
        a.run("sleep 30")
        assertTrue(a.lines().toString(), waitFor { a.lines().any { it.endsWith("sleep 30") } })
        Thread.sleep(300)
        a.findViewById<View>(R.id.ssh_quick_ctrl_c).performClick()
        assertTrue(a.lines().toString(), waitFor(timeoutMs = 5_000) { a.lines().last() == "^C" })
        a.run("echo after-\$((1+1))")
        assertTrue(a.lines().toString(), waitFor(timeoutMs = 5_000) { a.lines().contains("after-2") })

        // The Clear key runs "clear" in the shell (its screen codes are stripped from the output).
        a.findViewById<View>(R.id.ssh_quick_clear).performClick()
        assertTrue(a.lines().toString(), waitFor(timeoutMs = 5_000) { a.lines().last().endsWith("clear") })

        // Save the connection under a label; it loads back without the password.
        a.findViewById<View>(R.id.ssh_save_connection_btn).performClick()
        assertEquals("tech@127.0.0.1", ToolDialogSupport.dialogInput(latestDialog()).text.toString())
        answerLatestDialog("Lab box")
        assertEquals("Connection saved", toast())
        assertEquals("Lab box", a.findViewById<Spinner>(R.id.ssh_saved_connections_spinner).selectedItem)

        // Disconnect.
        connect.performClick()
        assertTrue(waitFor { a.lines().contains("[Disconnected]") })
        assertEquals("Connect", connect.text.toString())
        assertFalse(a.findViewById<View>(R.id.ssh_send_btn).isEnabled)

        a.input(R.id.ssh_host_input).setText("")
        a.findViewById<View>(R.id.ssh_load_connection_btn).performClick()
        assertEquals("127.0.0.1", a.input(R.id.ssh_host_input).text.toString())
        assertEquals("", a.input(R.id.ssh_password_input).text.toString())
    }

    /** The host's key is kept on the first connection; a server there with another key is refused. */
    @Test
    fun aChangedHostKeyIsRefused() {
        val first = LocalSshServer.launch("tech", "s3cret")
        val a = openTool(start(), "sshTab", SshActivity::class.java)
        val connect = a.findViewById<Button>(R.id.ssh_connect_btn)
        a.input(R.id.ssh_host_input).setText("127.0.0.1")
        a.input(R.id.ssh_port_input).setText("${first.port}")
        a.input(R.id.ssh_user_input).setText("tech")
        a.input(R.id.ssh_password_input).setText("s3cret")
        connect.performClick()
        assertTrue(waitFor { a.lines().contains("Connected to tech@127.0.0.1:${first.port}") })
        connect.performClick()
        assertTrue(waitFor { a.lines().contains("[Disconnected]") })
        first.stop()

        val other = LocalSshServer.launch("tech", "s3cret", first.port)
        try {
            connect.performClick()
            assertTrue(waitFor { a.lines().any { it.startsWith("[ERROR] Connection failed") } })
            assertTrue(a.lines().last(), a.lines().last().contains("HostKey has been changed"))
            assertEquals("Connect", connect.text.toString())
        } finally {
            other.stop()
        }
    }

    @Test
    fun savedConnectionsReplaceTheSameTarget_keepTen_andTheAdminToggleHidesSaving() {
        val prefs = SshPreferences(RuntimeEnvironment.getApplication())
        prefs.saveConnection("old", "10.0.0.1", 22, "root")
        prefs.saveConnection("", "10.0.0.1", 22, "root")
        assertEquals(listOf(SshPreferences.SavedConnection("root@10.0.0.1", "10.0.0.1", 22, "root")), prefs.getSavedConnections())
        (1..11).forEach { prefs.saveConnection("h$it", "10.0.1.$it", 2200 + it, "u") }
        assertEquals(10, prefs.getSavedConnections().size)
        assertEquals("h11", prefs.getSavedConnections().first().label)

        // The admin config's per-tab toggle turns saving off.
        FeatureLockPreferences(RuntimeEnvironment.getApplication()).tabFeatureToggles =
            listOf(FttConfigApiClient.AppTabFeatureToggle("sshTab", "allow_saved_connections", false))
        val a = openTool(start(), "sshTab", SshActivity::class.java)
        assertEquals(View.GONE, a.findViewById<View>(R.id.ssh_save_connection_btn).visibility)
    }
}
