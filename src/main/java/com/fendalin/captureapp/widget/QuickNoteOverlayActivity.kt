/*
 * Shows a note form over the lock screen, takes typed or dictated text and saves it as a Note
 * through LocalNotesRepository. onCreate restores a draft from NotesPreferences, and onPause
 * writes the fields back unless a save has already succeeded. The speech button starts a
 * recognizer with startActivityForResult, and onActivityResult appends the first result to the
 * body. A successful save clears the draft and, when both agent preferences allow it, also
 * forwards the note through AgentComsNoteClient. Every path through saveNote ends in finish().
 */
package com.fendalin.captureapp.widget

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.logging.ActivityLogger
import com.fendalin.captureapp.notes.AgentComsNoteClient
import com.fendalin.captureapp.notes.LocalNotesRepository
import com.fendalin.captureapp.notes.Note
import com.fendalin.captureapp.notes.NotesPreferences
import com.fendalin.captureapp.theme.FttThemedAppCompatActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Overlay Activity that shows on top of the lock screen,
 * accepts a typed or spoken note and saves it to the local notes store.
 */
class QuickNoteOverlayActivity : FttThemedAppCompatActivity() {

    private lateinit var prefs: NotesPreferences
    private lateinit var titleInput: EditText
    private lateinit var bodyInput: EditText
    private lateinit var isIssueSwitch: SwitchCompat
    /**
     * Set once the layout loads; onDestroy subtracts it from the current time to report how long
     * the overlay stayed open.
     */
    private var openedAtMs = 0L
    /**
     * Becomes true only after addNote reports success, so onPause does not write the saved text
     * back as a draft after clearQuickNoteDraft.
     */
    private var noteSaved = false

    companion object {
        private const val TAG = "QuickNoteOverlayActivity"
        /**
         * Matched in onActivityResult to pick out the recognizer's reply.
         */
        private const val SPEECH_REQUEST = 9001
        const val EXTRA_AUTO_START_SPEECH = "extra_auto_start_speech"
        const val EXTRA_TAB_TITLE = "extra_tab_title"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Any setup failure is logged and shown, and the activity closes instead of showing a
        // half-built form.
        try {
            enableShowOverLockScreen()
            setContentView(R.layout.activity_quick_note_overlay)
            openedAtMs = System.currentTimeMillis()
            ActivityLogger.trackOpen(this, "quickNoteOverlay")

            prefs = NotesPreferences(this)

            titleInput = findViewById(R.id.overlayNoteTitle)
            bodyInput = findViewById(R.id.overlayNoteBody)
            val saveBtn = findViewById<Button>(R.id.overlayNoteSaveBtn)
            val cancelBtn = findViewById<Button>(R.id.overlayNoteCancelBtn)
            val speechBtn = findViewById<Button>(R.id.overlayNoteSpeechBtn)
            isIssueSwitch = findViewById(R.id.overlayNoteIsIssue)

            // Restore draft, then fall back to the tab title passed in the intent
            try {
                val draftTitle = prefs.quickNoteDraftTitle
                val tabTitle = intent?.getStringExtra(EXTRA_TAB_TITLE).orEmpty()
                // A non-blank draft title wins; a blank one such as "  " falls back to the tab
                // title, which is "" when the extra is absent.
                titleInput.setText(draftTitle.ifBlank { tabTitle })
                bodyInput.setText(prefs.quickNoteDraftBody)
                isIssueSwitch.isChecked = prefs.quickNoteDraftIsIssue
            } catch (e: Exception) {
                ActivityLogger.trackError(this, "quickNoteOverlay", "draft restore", e)
            }

            bodyInput.requestFocus()
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

            saveBtn.setOnClickListener {
                try {
                    saveNote()
                } catch (e: Exception) {
                    ActivityLogger.trackError(this, "quickNoteOverlay", "Save failed", e)
                    Toast.makeText(this, "Save failed: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
            cancelBtn.setOnClickListener { finish() }
            // The safe call lets a layout without this button run with speech off, and the
            // auto-start click below then does nothing.
            speechBtn?.setOnClickListener {
                try {
                    launchSpeechRecognizer()
                } catch (e: Exception) {
                    ActivityLogger.trackError(this, "quickNoteOverlay", "speech btn", e)
                    Toast.makeText(this, "Speech recognition not available", Toast.LENGTH_SHORT).show()
                }
            }

            if (intent?.getBooleanExtra(EXTRA_AUTO_START_SPEECH, false) == true) {
                // Posting queues the click to run after onCreate has returned, not during it.
                bodyInput.post {
                    try { speechBtn?.performClick() } catch (e: Exception) {
                        ActivityLogger.trackError(this, "quickNoteOverlay", "auto speech", e)
                    }
                }
            }

            // The Done key goes through the save button, so it gets the same error handling as a
            // tap.
            bodyInput.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveBtn.performClick()
                    true
                } else false
            }
        } catch (e: Exception) {
            ActivityLogger.trackError(this, "quickNoteOverlay", "onCreate failed", e)
            Toast.makeText(this, "Could not open quick note", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // A failed save leaves noteSaved false, so the typed text survives as a draft once
        // saveNote calls finish().
        if (!noteSaved) {
            try {
                prefs.quickNoteDraftTitle = titleInput.text?.toString().orEmpty()
                prefs.quickNoteDraftBody = bodyInput.text?.toString().orEmpty()
                prefs.quickNoteDraftIsIssue = isIssueSwitch.isChecked
            } catch (e: Exception) {
                AppLogger.error(TAG, "draft save onPause: ${e.message}")
            }
        }
    }

    override fun onDestroy() {
        // Logging errors are swallowed so super.onDestroy always runs.
        try { ActivityLogger.trackClose(this, "quickNoteOverlay", System.currentTimeMillis() - openedAtMs) } catch (_: Exception) {}
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SPEECH_REQUEST && resultCode == Activity.RESULT_OK) {
            try {
                // Only the top-ranked match is used; missing data or an empty list leaves the body
                // unchanged.
                val result = data
                    ?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                    ?.firstOrNull() ?: return
                val current = bodyInput.text?.toString().orEmpty()
                // For example, "buy milk" plus "and eggs" gives "buy milk and eggs", while "buy "
                // needs no extra space. A blank body gets no separator, but its whitespace is
                // kept.
                val separator = if (current.isBlank() || current.endsWith(" ")) "" else " "
                bodyInput.setText("$current$separator$result")
                // Moves the cursor to the end so typing continues after the dictated text.
                bodyInput.setSelection(bodyInput.text?.length ?: 0)
            } catch (e: Exception) {
                AppLogger.error(TAG, "onActivityResult STT: ${e.message}")
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun enableShowOverLockScreen() {
        // API 27 and later use the Activity methods; older versions use window flags, and only
        // there is the keyguard-dismiss flag also requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            )
        }
    }

    private fun saveNote() {
        val title = titleInput.text?.toString().orEmpty().trim()
        val body = bodyInput.text?.toString().orEmpty().trim()
        val isIssue = isIssueSwitch.isChecked
        // Both fields empty after trimming shows a prompt and returns without finishing, so the
        // user can keep typing.
        if (title.isEmpty() && body.isEmpty()) {
            Toast.makeText(this, "Enter a note", Toast.LENGTH_SHORT).show()
            return
        }
        val tags = if (isIssue) listOf("issue") else emptyList()
        // Local time with no zone, in the device's default locale. createdAt and updatedAt start
        // equal.
        val now = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(Date())
        // A blank title becomes "Issue" or "Quick Note" to match the category, while the body may
        // stay empty. The id comes from the repository's generator.
        val note = Note(
            id = LocalNotesRepository.generateId(),
            title = title.ifBlank { if (isIssue) "Issue" else "Quick Note" },
            body = body,
            category = if (isIssue) "Issue" else "Quick Note",
            createdAt = now,
            updatedAt = now,
            tags = tags,
        )
        val repository = LocalNotesRepository(applicationContext)
        val saved = repository.addNote(note)
        if (saved) {
            noteSaved = true
            prefs.clearQuickNoteDraft()
            AppLogger.info(TAG, "Widget note saved id=${note.id}")
            Toast.makeText(this, "Note saved", Toast.LENGTH_SHORT).show()
            // Both the enabled and auto-send flags must be on, and the URL and project id must be
            // non-blank. The callback logs failures only, and the sent title includes any
            // fallback.
            if (prefs.agentComsEnabled && prefs.agentComsAutoSend) {
                try {
                    val url = prefs.agentComsUrl
                    val projectId = prefs.agentComsProjectId
                    if (url.isNotBlank() && projectId.isNotBlank()) {
                        AgentComsNoteClient.sendNote(url, projectId, note.title, note.body, isIssue) { ok, msg ->
                            if (!ok) AppLogger.error(TAG, "agentComs send: $msg")
                        }
                    }
                } catch (e: Exception) {
                    AppLogger.error(TAG, "agentComs send: ${e.message}")
                }
            }
        } else {
            Toast.makeText(this, "Failed to save note", Toast.LENGTH_SHORT).show()
        }
        // The overlay closes whether or not the save worked; the failure toast above is the only
        // sign of a failed save.
        finish()
    }

    private fun launchSpeechRecognizer() {
        // Checked first so a device without a recognition service gets a message rather than an
        // exception.
        if (!SpeechRecognizer.isRecognitionAvailable(this)) {
            Toast.makeText(this, "Speech recognition not available on this device", Toast.LENGTH_SHORT).show()
            return
        }
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak your note...")
        }
        try {
            // Only ActivityNotFoundException is handled here; other exceptions reach the speech
            // button's handler, which logs them and shows its own message.
            @Suppress("DEPRECATION")
            startActivityForResult(intent, SPEECH_REQUEST)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "Speech recognition app not found", Toast.LENGTH_SHORT).show()
        }
    }
}
