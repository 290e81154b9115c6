/*
 * Hosts a small script editor where the user picks or creates a file under a Documents folder,
 * edits it with highlighting reapplied after each edit, saves it back, and runs it either as a
 * local process or by posting it to a server endpoint. currentFile is the shared state tying these
 * together: loading sets it, saving writes to it, and its extension picks the highlighting
 * language, the local interpreter and the remote lang field. Both run paths do their blocking work
 * on Dispatchers.IO inside lifecycleScope and switch back to the main thread before writing to the
 * output pane through appendOutput. Feature locks decide whether the run buttons are enabled, and
 * screen open and close are reported to ActivityLogger along with the time spent.
 */
package com.fendalin.captureapp.ui.codelab

import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.fendalin.captureapp.R
import com.fendalin.captureapp.config.FttApiBase
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.logging.ActivityLogger
import com.fendalin.captureapp.notes.LocalNotesRepository
import com.fendalin.captureapp.notes.QuickNoteBottomSheet
import com.fendalin.captureapp.settings.FeatureLockPreferences
import com.fendalin.captureapp.theme.FttThemedAppCompatActivity
import com.fendalin.captureapp.theme.FttToolbarHelper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Code Lab - Lightweight code editor with syntax highlighting.
 * Supports Python, PHP, Bash, SQL, JavaScript, Kotlin, Java, TXT.
 */
class CodeLabActivity : FttThemedAppCompatActivity() {

    /**
     * Log tag shared by every Log call in this class except the quick-add FAB ones.
     */
    private val TAG = "CodeLabActivity"

    private lateinit var codeEditor: EditText
    private lateinit var outputText: TextView
    private lateinit var fileLabel: TextView
    private lateinit var runLocalBtn: Button
    private lateinit var runRemoteBtn: Button
    private lateinit var saveBtn: Button
    private lateinit var openBtn: Button
    private lateinit var clearOutputBtn: Button
    /**
     * Kept as a field so applyHighlight can detach and reattach this same instance around its own
     * setText.
     */
    private lateinit var highlightWatcher: TextWatcher

    /**
     * Null until a file is loaded or created. saveFile and runLocal refuse to act while it is
     * null, and applyHighlight and runRemote fall back to default extensions.
     */
    private var currentFile: File? = null
    /**
     * Set in onCreate and subtracted in onDestroy to give the open duration. For example, opening
     * at 1,000 ms and destroying at 61,000 ms reports 60,000.
     */
    private var openedAtMs: Long = 0L

    /**
     * One outer try wraps all setup, so a failure such as a missing view ID hitting !! shows a
     * toast instead of crashing, and every step after the failing one is skipped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            setContentView(R.layout.activity_code_lab)
            openedAtMs = System.currentTimeMillis()
            ActivityLogger.trackOpen(this, "codeLabTab")

            val featurePrefs = FeatureLockPreferences(this)
            // Failures here are logged and swallowed, so the editor still loads without the
            // quick-add button.
            try {
                featurePrefs.isTabFeatureEnabled("codeLabTab", "allow_run_bash")
                setupQuickAddFab("Code Lab")
            } catch (e: Exception) {
                Log.e(TAG, "applyFeatureToggles: ${e.message}", e)
                ActivityLogger.trackError(this, "codeLabTab", "applyFeatureToggles failed", e)
            }

            val toolbar = findViewById<Toolbar>(R.id.codeLabToolbar)!!
            FttToolbarHelper.setup(this, toolbar, "Code Lab")
            toolbar.setNavigationOnClickListener { finish() }

            codeEditor = findViewById(R.id.codeLabEditor)!!
            outputText = findViewById(R.id.codeLabOutput)!!
            fileLabel = findViewById(R.id.codeLabFileLabel)!!
            runLocalBtn = findViewById(R.id.codeLabRunLocal)!!
            runRemoteBtn = findViewById(R.id.codeLabRunRemote)!!
            saveBtn = findViewById(R.id.codeLabSave)!!
            openBtn = findViewById(R.id.codeLabOpen)!!
            clearOutputBtn = findViewById(R.id.codeLabClearOutput)!!

            // Enable horizontal scrolling on code editor
            codeEditor.setHorizontallyScrolling(true)

            // Fires after every change to the editor text, including typing, pasting and
            // programmatic setText calls.
            highlightWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    applyHighlight()
                }
            }
            codeEditor.addTextChangedListener(highlightWatcher)

            openBtn.setOnClickListener { showFilePicker() }
            saveBtn.setOnClickListener { saveFile() }
            runLocalBtn.setOnClickListener { runLocal() }
            runRemoteBtn.setOnClickListener { runRemote() }
            // Clearing only empties the pane. A run still in progress keeps appending when it
            // finishes.
            clearOutputBtn.setOnClickListener { outputText.text = "" }

            // Apply feature toggle for allow_run_bash
            try {
                val locks = FeatureLockPreferences(this)
                // Both run buttons share the single allow_run_bash switch, so turning it off
                // blocks remote runs as well as local ones. If the lookup throws, the buttons keep
                // their layout default state.
                val canRunBash = locks.isTabFeatureEnabled("codeLabTab", "allow_run_bash")
                runLocalBtn.isEnabled = canRunBash
                runRemoteBtn.isEnabled = canRunBash
            } catch (e: Exception) {
                Log.e(TAG, "applyFeatureToggles post-init: ${e.message}", e)
                ActivityLogger.trackError(this, "codeLabTab", "applyFeatureToggles failed", e)
            }

            fileLabel.text = "No file open"
        } catch (e: Exception) {
            Log.e(TAG, "onCreate: ${e.message}", e)
            AppLogger.error(TAG, "onCreate: ${e.message}")
            Toast.makeText(this, "Code Lab error: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showFilePicker() {
        try {
            // Resolves a Documents folder beside the app's external files directory (a child of
            // its parent). When no external files directory is available, it falls back to the
            // external storage root.
            val docsDir = getExternalFilesDir(null)?.let { File(it.parentFile, "Documents") }
                ?: File(Environment.getExternalStorageDirectory(), "Documents")

            val codeExtensions = listOf("py", "php", "js", "sh", "bash", "sql", "txt", "kt", "java")
            // Walks subfolders too and keeps only the listed extensions, compared
            // case-insensitively. It stops after the first 100 matches in walk order and only then
            // sorts by name, so sorting does not choose which 100 are kept.
            val files = docsDir.walkTopDown()
                .filter { it.isFile && codeExtensions.contains(it.extension.lowercase()) }
                .take(100)
                .toList()
                .sortedBy { it.name }

            if (files.isEmpty()) {
                Toast.makeText(this, "No script files found in Documents folder", Toast.LENGTH_LONG).show()
            }

            // Paths relative to docsDir keep files in subfolders apart. A tapped index maps
            // straight back into files because both lists share the same order.
            val names = files.map { it.relativeTo(docsDir).path }.toTypedArray()
            AlertDialog.Builder(this)
                .setTitle("Open File")
                .setItems(names) { _, i -> loadFile(files[i]) }
                .setNegativeButton("New File") { _, _ -> newFile() }
                .show()
        } catch (e: Exception) {
            Log.e(TAG, "showFilePicker: ${e.message}", e)
            Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * If reading throws, the editor, label and currentFile stay as they were.
     */
    private fun loadFile(file: File) {
        try {
            val content = file.readText()
            codeEditor.setText(content)
            currentFile = file
            fileLabel.text = file.name
            // Highlights again now that currentFile is updated, because the watcher already fired
            // during setText while the previous file's extension was still current.
            applyHighlight()
            outputText.text = ""
        } catch (e: Exception) {
            Log.e(TAG, "loadFile: ${e.message}", e)
            Toast.makeText(this, "Load error: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun newFile() {
        try {
            // The hint only suggests a name. The typed text is used as the file name exactly as
            // entered, with whatever extension it has, or none.
            val input = EditText(this).apply { hint = "filename.py" }
            AlertDialog.Builder(this)
                .setTitle("New File")
                .setView(input)
                .setPositiveButton("Create") { _, _ ->
                    val name = input.text.toString().trim()
                    // A blank name closes the dialog without creating anything.
                    if (name.isEmpty()) return@setPositiveButton
                    // Uses the same Documents location as the picker when external storage is
                    // available, and otherwise the app's internal filesDir.
                    val dir = getExternalFilesDir(null)?.let { File(it.parentFile, "Documents") } ?: filesDir
                    dir.mkdirs()
                    val f = File(dir, name)
                    try {
                        // An existing file with this name is not truncated, so loadFile opens its
                        // current contents.
                        if (!f.exists()) f.createNewFile()
                    } catch (e: Exception) {
                        Log.e(TAG, "newFile: ${e.message}", e)
                        Toast.makeText(this, "Create error: ${e.message}", Toast.LENGTH_SHORT).show()
                        return@setPositiveButton
                    }
                    loadFile(f)
                }
                .setNegativeButton("Cancel", null)
                .show()
        } catch (e: Exception) {
            Log.e(TAG, "newFile: ${e.message}", e)
        }
    }

    /**
     * Replaces the whole file with the editor text, encoded as UTF-8 by Kotlin's writeText
     * default.
     */
    private fun saveFile() {
        try {
            val f = currentFile
            if (f == null) {
                Toast.makeText(this, "No file open", Toast.LENGTH_SHORT).show()
                return
            }
            f.writeText(codeEditor.text.toString())
            Toast.makeText(this, "Saved: ${f.name}", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.e(TAG, "saveFile: ${e.message}", e)
            Toast.makeText(this, "Save error: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Rebuilds the whole editor content from the highlighter's output and restores the cursor to
     * its old offset, clamped to the new length. For example, a cursor at 40 in text highlighted
     * to 30 characters lands at 30.
     */
    private fun applyHighlight() {
        try {
            val ext = currentFile?.extension ?: "txt"
            val pos = codeEditor.selectionStart
            val highlighted = SyntaxHighlighter.highlight(codeEditor.text.toString(), ext, this)
            // Detach the watcher so replacing the text does not re-trigger highlighting
            codeEditor.removeTextChangedListener(highlightWatcher)
            // selectionStart can be -1 when there is no cursor, so the check below skips
            // setSelection in that case.
            val sel = minOf(pos, highlighted.length)
            codeEditor.setText(android.text.Editable.Factory.getInstance().newEditable(highlighted))
            codeEditor.addTextChangedListener(highlightWatcher)
            if (sel >= 0) codeEditor.setSelection(sel)
        } catch (e: Exception) { /* ignore highlight errors */ }
    }

    /**
     * Requires an open file and non-blank text, then saves first so the interpreter reads what the
     * editor shows. It maps the extension to an interpreter command. If that interpreter cannot be
     * started, exec throws inside the coroutine and the failure appears as an [error] line.
     */
    private fun runLocal() {
        try {
            val code = codeEditor.text.toString()
            val f = currentFile
            if (f == null || code.isBlank()) {
                Toast.makeText(this, "Save a file first to run locally", Toast.LENGTH_SHORT).show()
                return
            }
            saveFile()
            val ext = f.extension.lowercase()
            val cmd = when (ext) {
                "py" -> arrayOf("python3", f.absolutePath)
                "sh", "bash" -> arrayOf("sh", f.absolutePath)
                "php" -> arrayOf("php", f.absolutePath)
                else -> {
                    // Unsupported types are reported in the output pane and no process starts,
                    // although the file has already been saved.
                    appendOutput("[Local] Cannot run .$ext files on-device")
                    return
                }
            }
            appendOutput("[Local] Running ${f.name}...")
            // The coroutine is tied to lifecycleScope, so it is cancelled when the activity is
            // destroyed.
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    val proc = Runtime.getRuntime().exec(cmd)
                    // Output is read in full before waitFor; stderr is drained alongside stdout.
                    val stderrJob = async { proc.errorStream.bufferedReader().readText() }
                    val stdout = proc.inputStream.bufferedReader().readText()
                    // Reading both pipes concurrently keeps the child from stalling when one
                    // pipe's buffer fills while the other is being read.
                    val stderr = stderrJob.await()
                    // The exit status returned here is not displayed. Only the non-empty streams
                    // and a [done] marker are appended.
                    proc.waitFor()
                    withContext(Dispatchers.Main) {
                        if (stdout.isNotEmpty()) appendOutput("[stdout]\n$stdout")
                        if (stderr.isNotEmpty()) appendOutput("[stderr]\n$stderr")
                        appendOutput("[done]")
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        appendOutput("[error] ${e.message}")
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "runLocal: ${e.message}", e)
            Toast.makeText(this, "Run error: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends the editor text as it stands, saved or not, with the current file's extension as lang,
     * or py when no file is open.
     */
    private fun runRemote() {
        try {
            val code = codeEditor.text.toString()
            if (code.isBlank()) {
                Toast.makeText(this, "Editor is empty", Toast.LENGTH_SHORT).show()
                return
            }
            val ext = currentFile?.extension ?: "py"
            appendOutput("[Remote] Sending to server...")
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    // trimEnd avoids a double slash, so a base ending in /api/ still yields
                    // /api/code_runner.php.
                    val base = FttApiBase.getApiBaseUrl(applicationContext).trimEnd('/')
                    val url = URL("$base/code_runner.php")
                    val conn = url.openConnection() as HttpURLConnection
                    conn.requestMethod = "POST"
                    conn.setRequestProperty("Content-Type", "application/json")
                    conn.doOutput = true
                    // Allows 30 seconds to connect and 60 seconds to read the reply while the
                    // remote code runs.
                    conn.connectTimeout = 30000
                    conn.readTimeout = 60000
                    val body = JSONObject().apply {
                        put("code", code)
                        put("lang", ext)
                    }.toString()
                    val resp = try {
                        // toByteArray encodes the JSON body as UTF-8 by default.
                        conn.outputStream.use { it.write(body.toByteArray()) }
                        if (conn.responseCode == 200) {
                            conn.inputStream.bufferedReader().readText()
                        } else {
                            // Non-200 replies use the error body if there is one, otherwise a
                            // made-up HTTP status string. That string fails JSON parsing below and
                            // is shown raw.
                            conn.errorStream?.bufferedReader()?.readText() ?: "HTTP ${conn.responseCode}"
                        }
                    } finally {
                        // Runs in finally, so the connection is released even when writing or
                        // reading throws.
                        conn.disconnect()
                    }
                    withContext(Dispatchers.Main) {
                        try {
                            // Missing fields default to empty strings and an exit code of 0, so a
                            // reply without exit_code shows [exit 0].
                            val json = JSONObject(resp)
                            val out = json.optString("stdout", "")
                            val err = json.optString("stderr", "")
                            if (out.isNotEmpty()) appendOutput("[stdout]\n$out")
                            if (err.isNotEmpty()) appendOutput("[stderr]\n$err")
                            appendOutput("[exit ${json.optInt("exit_code", 0)}]")
                        } catch (e: Exception) {
                            // Any reply that is not a JSON object is shown verbatim after a [resp]
                            // marker.
                            appendOutput("[resp] $resp")
                        }
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        appendOutput("[error] ${e.message}")
                    }
                }
            }
        } catch (e: Exception) {
            // Only setup errors before the launch reach here. Network failures are shown in the
            // pane by the inner catch.
            Log.e(TAG, "runRemote: ${e.message}", e)
        }
    }

    /**
     * Joins entries with a newline, copying the whole existing text on each call. It touches a
     * view, which is why the coroutines switch to Dispatchers.Main before calling it.
     */
    private fun appendOutput(text: String) {
        try {
            val cur = outputText.text.toString()
            outputText.text = if (cur.isEmpty()) text else "$cur\n$text"
        } catch (e: Exception) {
            Log.e(TAG, "appendOutput: ${e.message}", e)
        }
    }

    override fun onDestroy() {
        try {
            // Reports the open duration before super.onDestroy, and a logging failure does not
            // stop the activity from being torn down.
            ActivityLogger.trackClose(this, "codeLabTab", System.currentTimeMillis() - openedAtMs)
        } catch (e: Exception) {
            Log.e(TAG, "onDestroy: ${e.message}", e)
        }
        super.onDestroy()
    }

    /**
     * Wires the quick-add FAB, if the layout has one, to open the quick note sheet.
     */
    private fun setupQuickAddFab(tabTitle: String) {
        try {
            // Returns quietly when the layout has no quickAddFab view.
            val fab = findViewById<View>(R.id.quickAddFab) ?: return
            // One repository instance is created here and reused on every tap.
            val localNotes = LocalNotesRepository(this)
            fab.setOnClickListener {
                try {
                    QuickNoteBottomSheet.show(
                        activity = this,
                        localNotes = localNotes,
                        onNoteSaved = {},
                        tabTitle = tabTitle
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
