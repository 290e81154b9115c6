/*
 * Runs an interactive SSH terminal screen: the user enters or loads host details, connects, types
 * commands and sees the remote shell's output as a scrolling list of lines. Connecting happens off
 * the main thread through the session manager, which returns a channel whose output stream takes
 * keystrokes and whose input stream feeds a background read loop. The isConnected flag and the
 * shared outputStream tie these together: both are set only after a channel is obtained, and every
 * send checks the flag first. Disconnecting, a remote close or a read failure all end in
 * setUiDisconnected, which clears the flag and disables the command controls.
 */
package com.fendalin.captureapp.ui.ssh

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.databinding.ActivitySshBinding
import com.fendalin.captureapp.logging.ActivityLogger
import com.fendalin.captureapp.notes.LocalNotesRepository
import com.fendalin.captureapp.notes.QuickNoteBottomSheet
import com.fendalin.captureapp.settings.FeatureLockPreferences
import com.fendalin.captureapp.theme.FttThemedAppCompatActivity
import com.fendalin.captureapp.theme.FttToolbarHelper
import com.fendalin.captureapp.ui.vault.VaultPickerDialog
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Connect to an SSH host and send commands to it.
 *
 * ## UI structure
 * - RecyclerView showing terminal output (stdout of the remote shell)
 * - A command EditText + Send button at the bottom
 * - Quick-action chips: Tab, Ctrl+C, ↑, ↓, Clear
 *
 * ## Connection management
 * Uses [SshSessionManager] for JSch sessions and shell channels.
 * Each connect spawns an IO coroutine that reads channel output into the
 * RecyclerView continuously until the session is closed.
 *
 * ## Saved connections
 * Stored in [SshPreferences].
 */
class SshActivity : FttThemedAppCompatActivity() {

    private lateinit var binding: ActivitySshBinding
    /**
     * Created lazily on first access, with a known-hosts file kept in the app's private files
     * directory; note that onDestroy touches it, so it is created there even if the user never
     * connected.
     */
    private val sessionManager by lazy { SshSessionManager(File(filesDir, "ssh_known_hosts")) }
    private lateinit var prefs: SshPreferences

    /**
     * Chooses between connect and disconnect in toggleConnection and gates every send; it becomes
     * true only once a channel has been opened, and setUiDisconnected and disconnect reset it.
     */
    private var isConnected   = false
    private var readJob: Job? = null  // background read coroutine

    private lateinit var adapter: SshTerminalAdapter
    private var openedAtMs: Long = 0L  // set in onCreate to track open time

    // ---------------------------------------------------------------------------
    // onCreate
    // ---------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            binding = ActivitySshBinding.inflate(layoutInflater)
            setContentView(binding.root)
            openedAtMs = System.currentTimeMillis()
            ActivityLogger.trackOpen(this, "sshTab")

            // Feature toggles: SSH Terminal
            val features = FeatureLockPreferences(this)
            // Kept in its own try so a failing feature check or FAB setup is logged and the rest
            // of onCreate still builds the terminal.
            try {
                // Allow saved connections
                binding.sshSaveConnectionBtn.visibility = if (features.isTabFeatureEnabled("sshTab", "allow_saved_connections")) View.VISIBLE else View.GONE
                setupQuickAddFab("SSH Terminal")
            } catch (e: Exception) {
                Log.e("SshActivity", "applyFeatureToggles: ${e.message}", e)
                ActivityLogger.trackError(this, "sshTab", "applyFeatureToggles failed", e)
            }

            FttToolbarHelper.setup(this, binding.sshToolbar, "SSH Terminal")

            prefs   = SshPreferences(this)
            adapter = SshTerminalAdapter()

            // stackFromEnd anchors the list at the bottom, so a short output history sits next to
            // the input row as a terminal would.
            val lm = LinearLayoutManager(this).apply { stackFromEnd = true }
            binding.sshTerminalRecycler.layoutManager = lm
            binding.sshTerminalRecycler.adapter       = adapter

            setupButtons()
            loadSavedConnections()

            adapter.addInfoLine("SSH Terminal ready. Enter host, port, username and password, then tap Connect.")
        } catch (e: Exception) {
            Log.e("SshActivity", "onCreate: ${e.message}", e)
            Toast.makeText(this, "Failed to initialize SSH terminal: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    // ---------------------------------------------------------------------------
    // UI setup helpers
    // ---------------------------------------------------------------------------

    private fun setupButtons() {
        try {
            binding.sshConnectBtn.setOnClickListener { toggleConnection() }

            binding.sshSendBtn.setOnClickListener { sendCommand() }

            // Lets the keyboard's Send action submit the typed command exactly like the Send
            // button; other IME actions are left to the default handling.
            binding.sshCommandInput.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEND) {
                    sendCommand(); true
                } else false
            }

            // Quick action chips
            binding.sshQuickTab.setOnClickListener    { sendRaw("\t") }
            // The chips write raw control bytes without a trailing newline, unlike Clear, which
            // goes through sendCommand and so sends "clear" followed by a newline.
            binding.sshQuickCtrlC.setOnClickListener  { sendRaw("\u0003") }
            binding.sshQuickUp.setOnClickListener     { sendRaw("\u001B[A") }
            binding.sshQuickDown.setOnClickListener   { sendRaw("\u001B[B") }
            binding.sshQuickClear.setOnClickListener  { sendCommand("clear") }

            // Save connection
            binding.sshSaveConnectionBtn.setOnClickListener { showSaveConnectionDialog() }

            // Collapsible connection section
            binding.sshConnectionHeaderRow.setOnClickListener { toggleConnectionSection() }
            binding.sshConnectionToggle.setOnClickListener    { toggleConnectionSection() }

            // Vault quick-fill button
            binding.sshVaultBtn.setOnClickListener {
                try {
                    VaultPickerDialog.show(this) { entry ->
                        // Fill SSH fields from vault — try to map fields from the entry's fields
                        if (entry.credentialType == "ssh" && entry.fields.size > 1) {
                            entry.fields["host"]?.takeIf { it.isNotEmpty() }?.let { binding.sshHostInput.setText(it) }
                            entry.fields["username"]?.takeIf { it.isNotEmpty() }?.let { binding.sshUserInput.setText(it) }
                            entry.fields["password"]?.takeIf { it.isNotEmpty() }?.let { binding.sshPasswordInput.setText(it) }
                            entry.fields["port"]?.takeIf { it.isNotEmpty() }?.let { binding.sshPortInput.setText(it) }
                            Toast.makeText(this, "SSH fields filled from vault", Toast.LENGTH_SHORT).show()
                        } else {
                            // Other entries carry a single value, so the user picks which field
                            // receives it; the port cannot be filled this way. The preview shows
                            // at most 60 characters, so a 75-character value shows its first 60
                            // followed by "...".
                            AlertDialog.Builder(this)
                                .setTitle("Fill field with: ${entry.label}")
                                .setMessage("Value: ${entry.value.take(60)}${if (entry.value.length > 60) "..." else ""}")
                                .setPositiveButton("Host") { _, _ -> binding.sshHostInput.setText(entry.value) }
                                .setNeutralButton("Username") { _, _ -> binding.sshUserInput.setText(entry.value) }
                                .setNegativeButton("Password") { _, _ -> binding.sshPasswordInput.setText(entry.value) }
                                .create()
                                .show()
                        }
                    }
                } catch (e: Exception) {
                    Log.e("SshActivity", "sshVaultBtn: ${e.message}", e)
                    ActivityLogger.trackError(this, "sshTab", "vault picker failed", e)
                }
            }
        } catch (e: Exception) {
            Log.e("SshActivity", "setupButtons: ${e.message}", e)
            ActivityLogger.trackError(this, "sshTab", "setupButtons failed", e)
        }
    }

    private fun toggleConnectionSection() {
        try {
            val content = binding.sshConnectionContent
            val toggle  = binding.sshConnectionToggle
            // Only GONE counts as collapsed; a section that is VISIBLE or INVISIBLE is set to GONE
            // on the next tap.
            val expanding = content.visibility == View.GONE
            content.visibility = if (expanding) View.VISIBLE else View.GONE
            toggle.setImageResource(
                if (expanding) R.drawable.ic_expand_less else R.drawable.ic_expand_more
            )
        } catch (e: Exception) {
            Log.w("SshActivity", "toggleConnectionSection: ${e.message}")
        }
    }

    private fun loadSavedConnections() {
        try {
            val connections = prefs.getSavedConnections()
            // With no saved entries the spinner and Load button are left without an adapter or
            // listener.
            if (connections.isEmpty()) return

            val labels = connections.map { it.label }
            val spinnerAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, labels).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
            binding.sshSavedConnectionsSpinner.adapter = spinnerAdapter
            binding.sshSavedConnectionsSpinner.setSelection(0)

            // The listener captures this call's connections list, so after a new save
            // loadSavedConnections must run again to replace both the adapter and this listener.
            binding.sshLoadConnectionBtn.setOnClickListener {
                val idx = binding.sshSavedConnectionsSpinner.selectedItemPosition
                val conn = connections.getOrNull(idx) ?: return@setOnClickListener
                binding.sshHostInput.setText(conn.host)
                binding.sshPortInput.setText(conn.port.toString())
                binding.sshUserInput.setText(conn.user)
                // The password box is cleared because saveConnection is given only label, host,
                // port and user, so a loaded entry has no password to restore.
                binding.sshPasswordInput.text?.clear()
                Toast.makeText(this, "Loaded: ${conn.label}", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.w("SshActivity", "loadSavedConnections: ${e.message}")
        }
    }

    // ---------------------------------------------------------------------------
    // Connection management
    // ---------------------------------------------------------------------------

    private fun toggleConnection() {
        try {
            if (isConnected) disconnect() else connect()
        } catch (e: Exception) {
            Log.e("SshActivity", "toggleConnection: ${e.message}", e)
        }
    }

    private fun connect() {
        try {
            val host = binding.sshHostInput.text.toString().trim()
            val portStr = binding.sshPortInput.text.toString().trim()
            val user = binding.sshUserInput.text.toString().trim()
            val password = binding.sshPasswordInput.text.toString()

            if (host.isEmpty()) { Toast.makeText(this, "Host is required", Toast.LENGTH_SHORT).show(); return }
            if (user.isEmpty()) { Toast.makeText(this, "Username is required", Toast.LENGTH_SHORT).show(); return }

            // An empty or non-numeric port falls back to 22; for example "abc" gives 22 and "2222"
            // gives 2222.
            val port = portStr.toIntOrNull() ?: 22

            // Disabling the Connect button here stops a second tap from starting a parallel
            // connect while the first is in progress; setUiConnected or setUiDisconnected
            // re-enables it.
            setUiConnecting(true)
            adapter.addInfoLine("Connecting to $user@$host:$port …")

        // Runs on the main thread in the activity's lifecycle scope; only the blocking connect is
        // moved to IO, so the fields and views below are updated on the main thread.
        lifecycleScope.launch {
            try {
                val channel = withContext(Dispatchers.IO) {
                    sessionManager.connect(host, port, user, password)
                }
                // The output stream is stored before isConnected is set, so any send allowed by
                // the flag finds a stream to write to.
                outputStream = channel.outputStream
                isConnected  = true
                setUiConnected()
                adapter.addInfoLine("Connected to $user@$host:$port")
                AppLogger.info("SshActivity", "SSH connected to $user@$host:$port")
                // Reading starts last, after the UI shows the connected state, so lines from the
                // remote shell appear below the "Connected" info line.
                startReading(channel.inputStream)
            } catch (e: Exception) {
                Log.e("SshActivity", "connect failed: ${e.message}", e)
                setUiDisconnected()
                adapter.addInfoLine("[ERROR] Connection failed: ${e.message}")
                AppLogger.error("SshActivity", "SSH connect failed: ${e.message}")
                Toast.makeText(this@SshActivity, "Connection failed: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
        } catch (e: Exception) {
            Log.e("SshActivity", "connect: ${e.message}", e)
            // setUiDisconnected also clears isConnected, restoring the Connect button after a
            // setup error.
            setUiDisconnected()
        }
    }

    /**
     * Shared between the main thread, which sets and clears it, and the single-threaded write
     * dispatcher, which writes through it in sendRaw.
     */
    private var outputStream: OutputStream? = null

    /** Runs writes one at a time, in the order they were sent. */
    private val writeDispatcher = Dispatchers.IO.limitedParallelism(1)

    /** Reads output from the channel input stream and appends lines to the RecyclerView. */
    private fun startReading(inputStream: InputStream) {
        // Launched on IO and saved in readJob so disconnect and onDestroy can cancel it; the loop
        // checks isActive and the session state only between reads, so a read already waiting
        // returns only when data arrives or the stream ends.
        readJob = lifecycleScope.launch(Dispatchers.IO) {
            try {
                val reader = inputStream.reader(Charsets.UTF_8)
                val buffer = CharArray(4096)
                val sb = StringBuilder()
                while (isActive && sessionManager.isConnected) {
                    // A read exception is turned into end of stream, so a dropped connection ends
                    // with "[Session closed]" rather than the read-error branch below.
                    val bytesRead = try { reader.read(buffer) } catch (_: Exception) { -1 }
                    if (bytesRead == -1) break
                    if (bytesRead > 0) {
                        // The carried-over partial line is joined with the new chunk before
                        // cleaning; an escape sequence split across two reads stays unmatched in
                        // the partial line and is stripped once its remainder arrives.
                        val raw = sb.append(String(buffer, 0, bytesRead)).toString()
                        // Strip ANSI escape sequences (coloring, cursor moves, titles, modes, etc.)
                        val clean = raw
                            .replace(Regex("\\u001B\\][^\\u0007\\u001B]*(\\u0007|\\u001B\\\\)"), "")
                            .replace(Regex("\\u001B\\[[0-9;?]*[A-Za-z]"), "")
                            .replace(Regex("\\u001B\\[[0-9;]*[Jf]"), "")
                            .replace("\r\n", "\n").replace("\r", "\n")
                        // Emit complete lines only (keep partial line in buffer)
                        val lines = clean.split("\n")
                        // Example: the text "ls\nfile" splits into ["ls", "file"]; "ls" is shown
                        // and "file" stays in sb to be joined with the next chunk. Text ending in
                        // a newline leaves an empty string in sb.
                        sb.clear()
                        sb.append(lines.last())
                        val completeLines = lines.dropLast(1)
                        // Adapter and RecyclerView changes must run on the main thread; blank
                        // lines are dropped, and the view scrolls after each shown line.
                        withContext(Dispatchers.Main) {
                            completeLines.forEach { line ->
                                if (line.isNotBlank()) {
                                    adapter.addLine(line)
                                    scrollToBottom()
                                }
                            }
                        }
                    }
                }
                // Reached when the stream ends, the coroutine is no longer active or the session
                // reports it is closed; any leftover partial line is shown after the closing
                // notice.
                withContext(Dispatchers.Main) {
                    adapter.addInfoLine("[Session closed]")
                    if (sb.isNotEmpty()) adapter.addLine(sb.toString())
                    // Resets the UI and isConnected but not outputStream, which stays set until
                    // disconnect runs.
                    setUiDisconnected()
                }
            } catch (e: Exception) {
                Log.e("SshActivity", "readLoop: ${e.message}", e)
                withContext(Dispatchers.Main) {
                    adapter.addInfoLine("[ERROR] Read error: ${e.message}")
                    setUiDisconnected()
                }
            }
        }
    }

    private fun disconnect() {
        try {
            // The reader is cancelled first so it stops looping; closing the stream and session
            // then happens on IO because those calls may block.
            readJob?.cancel()
            readJob = null
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    outputStream?.close()
                    sessionManager.disconnect()
                } catch (e: Exception) {
                    Log.w("SshActivity", "disconnect: ${e.message}")
                }
                // State is reset on the main thread after the close attempt, whether or not
                // closing threw.
                withContext(Dispatchers.Main) {
                    outputStream  = null
                    isConnected   = false
                    setUiDisconnected()
                    adapter.addInfoLine("[Disconnected]")
                    AppLogger.info("SshActivity", "SSH disconnected")
                }
            }
        } catch (e: Exception) {
            Log.e("SshActivity", "disconnect: ${e.message}", e)
        }
    }

    // ---------------------------------------------------------------------------
    // Sending commands
    // ---------------------------------------------------------------------------

    private fun sendCommand(cmd: String? = null) {
        try {
            // The argument wins over the text box, so quick actions such as Clear never consume
            // what the user has typed.
            val command = cmd ?: binding.sshCommandInput.text.toString()
            if (!isConnected) { Toast.makeText(this, "Not connected", Toast.LENGTH_SHORT).show(); return }
            // A newline is appended so the remote shell runs the line, for example "ls" goes out
            // as "ls\n".
            sendRaw("$command\n")
            // The input box is cleared only for typed commands, and only once the send has been
            // queued.
            if (cmd == null) binding.sshCommandInput.text?.clear()
        } catch (e: Exception) {
            Log.e("SshActivity", "sendCommand: ${e.message}", e)
            ActivityLogger.trackError(this, "sshTab", "sendCommand failed", e)
        }
    }

    private fun sendRaw(data: String) {
        // Writes are dropped silently when not connected; sendCommand shows a toast for that case
        // but the chips do not.
        if (!isConnected) return
        // The one-at-a-time dispatcher keeps the bytes of rapid consecutive sends, such as several
        // Tab taps, in the order they were queued. Kotlin's toByteArray encodes the text as UTF-8.
        lifecycleScope.launch(writeDispatcher) {
            try {
                outputStream?.write(data.toByteArray())
                outputStream?.flush()
            } catch (e: Exception) {
                Log.e("SshActivity", "sendRaw: ${e.message}", e)
                withContext(Dispatchers.Main) {
                    adapter.addInfoLine("[ERROR] Send failed: ${e.message}")
                }
            }
        }
    }

    // ---------------------------------------------------------------------------
    // Save connection dialog
    // ---------------------------------------------------------------------------

    private fun showSaveConnectionDialog() {
        try {
            val host = binding.sshHostInput.text.toString().trim()
            val user = binding.sshUserInput.text.toString().trim()
            // A port that does not parse as a number is saved as 22.
            val port = binding.sshPortInput.text.toString().toIntOrNull() ?: 22

            if (host.isEmpty() || user.isEmpty()) {
                Toast.makeText(this, "Fill in host and username first", Toast.LENGTH_SHORT).show()
                return
            }

            val input = EditText(this).apply {
                hint = "Label (e.g. My Server)"
                // The label defaults to "user@host" and may be edited; whatever text is in the box
                // when Save is tapped is stored as the label.
                setText("$user@$host")
            }
            AlertDialog.Builder(this)
                .setTitle("Save Connection")
                .setView(input)
                .setPositiveButton("Save") { _, _ ->
                    prefs.saveConnection(input.text.toString(), host, port, user)
                    // Reloading rebuilds the spinner so the new entry can be picked and loaded at
                    // once.
                    loadSavedConnections()
                    Toast.makeText(this, "Connection saved", Toast.LENGTH_SHORT).show()
                }
                .setNegativeButton("Cancel", null)
                .show()
        } catch (e: Exception) {
            Log.e("SshActivity", "showSaveConnectionDialog: ${e.message}", e)
            ActivityLogger.trackError(this, "sshTab", "showSaveConnectionDialog failed", e)
        }
    }

    // ---------------------------------------------------------------------------
    // UI state helpers
    // ---------------------------------------------------------------------------

    private fun setUiConnecting(connecting: Boolean) {
        // Only the Connect button is changed here; the command controls keep whatever state they
        // had before connecting.
        binding.sshConnectBtn.isEnabled = !connecting
        binding.sshConnectBtn.text = if (connecting) "Connecting…" else "Connect"
    }

    private fun setUiConnected() {
        binding.sshConnectBtn.isEnabled    = true
        binding.sshConnectBtn.text         = "Disconnect"
        binding.sshSendBtn.isEnabled       = true
        binding.sshCommandInput.isEnabled  = true
        binding.sshQuickTab.isEnabled      = true
        binding.sshQuickCtrlC.isEnabled    = true
        binding.sshQuickUp.isEnabled       = true
        binding.sshQuickDown.isEnabled     = true
        binding.sshQuickClear.isEnabled    = true
    }

    private fun setUiDisconnected() {
        // Clearing the flag here means every path that shows the disconnected UI also blocks
        // further sends.
        isConnected = false
        binding.sshConnectBtn.isEnabled    = true
        binding.sshConnectBtn.text         = "Connect"
        binding.sshSendBtn.isEnabled       = false
        binding.sshCommandInput.isEnabled  = false
        binding.sshQuickTab.isEnabled      = false
        binding.sshQuickCtrlC.isEnabled    = false
        binding.sshQuickUp.isEnabled       = false
        binding.sshQuickDown.isEnabled     = false
        binding.sshQuickClear.isEnabled    = false
    }

    private fun scrollToBottom() {
        try {
            // Called only right after a line has been added, so itemCount is at least one and the
            // position is the last item.
            binding.sshTerminalRecycler.scrollToPosition(adapter.itemCount - 1)
        } catch (e: Exception) {
            Log.w("SshActivity", "scrollToBottom: ${e.message}")
        }
    }

    // ---------------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------------

    override fun onSupportNavigateUp(): Boolean {
        // Sends the toolbar's Up action through the back dispatcher, so it behaves the same as the
        // system Back action.
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    override fun onDestroy() {
        try {
            // Open time is the difference from the timestamp taken in onCreate; opened at 1000 ms
            // and destroyed at 61000 ms gives 60000 ms.
            ActivityLogger.trackClose(this, "sshTab", System.currentTimeMillis() - openedAtMs)
        } catch (e: Exception) {
            android.util.Log.e("SshActivity", "onDestroy trackClose: ${e.message}", e)
        }
        super.onDestroy()
        try {
            // Runs after super.onDestroy; the lifecycle scope is already cancelled by then, so
            // this cancel and disconnect close the reader and session directly on the main thread.
            readJob?.cancel()
            sessionManager.disconnect()
        } catch (e: Exception) {
            Log.w("SshActivity", "onDestroy: ${e.message}")
        }
    }

    // ---------------------------------------------------------------------------
    // Quick-Add FAB
    // ---------------------------------------------------------------------------

    private fun setupQuickAddFab(tabTitle: String) {
        try {
            // Screens whose layout has no quickAddFab view simply get no quick-note button.
            val fab = findViewById<View>(R.id.quickAddFab) ?: return
            // One repository is created here and shared by every click of the button.
            val localNotes = LocalNotesRepository(this)
            fab.setOnClickListener {
                try {
                    // The note-saved callback is empty because this screen shows nothing that
                    // depends on saved notes; only the tab title is passed on for context.
                    QuickNoteBottomSheet.show(
                        activity     = this,
                        localNotes   = localNotes,
                        onNoteSaved  = { },
                        tabTitle     = tabTitle
                    )
                } catch (e: Exception) {
                    Log.e("FabSetup", "quickAddFab click: ${e.message}", e)
                }
            }
        } catch (e: Exception) {
            Log.e("FabSetup", "setupQuickAddFab: ${e.message}", e)
        }
    }

}
