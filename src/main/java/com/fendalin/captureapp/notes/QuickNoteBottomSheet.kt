/*
 * Provides the Quick Note bottom sheet and the Agent-Coms settings dialog it opens. show() builds
 * a QuickNoteBottomSheet, whose open() inflates the layout, applies display options and the stored
 * draft from NotesPreferences, and wires the buttons. save() builds a Note, writes it locally
 * and/or to the notes API as the save mode decides, and then may hand it to AgentComsNoteClient.
 * The speech recognizer, voice recorder, media player and image picker live in fields of the sheet
 * and are released in onDismiss, which also writes the draft back unless a save cleared it.
 * AgentComsSettingsDialog loads projects and tasks from the typed URL and writes its choices to
 * NotesPreferences only when Save is pressed.
 */
package com.fendalin.captureapp.notes

import android.Manifest
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.fendalin.captureapp.config.FttApiBase
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.databinding.BottomSheetQuickAddNoteBinding
import com.fendalin.captureapp.databinding.DialogAgentComsSettingsBinding
import com.fendalin.captureapp.offline.PendingSyncRepository
import com.fendalin.captureapp.settings.SettingsPreferences
import com.fendalin.captureapp.sync.NotesSyncWorker
import com.fendalin.captureapp.voice.VoiceRecorder
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Quick Add Note sheet, opened from the Notes tab and the tool screens' quick-add buttons. It keeps
 * a draft, saves the note locally and/or to the notes API as the given [NotesPreferences] save mode
 * says (locally only when none is given), can dictate, attach a voice memo and images, and sends
 * the note on to Agent-Coms when auto-send is on.
 */
class QuickNoteBottomSheet private constructor(
    private val activity: FragmentActivity,
    private val localNotes: LocalNotesRepository,
    private val onNoteSaved: () -> Unit,
    private val tabTitle: String?,
    /** Decides the save mode when given; drafts and display options are read from it or from a fresh instance. */
    private val saveModePrefs: NotesPreferences?
) {
    companion object {
        private const val TAG = "QuickNoteBottomSheet"
        /**
         * Stored as the note's template and passed to markAgentComsSent, so notes made in this
         * sheet carry the same source tag locally and in the Agent-Coms record.
         */
        private const val SOURCE = "quick_note"

        fun show(
            activity: FragmentActivity,
            localNotes: LocalNotesRepository,
            onNoteSaved: () -> Unit,
            tabTitle: String? = null,
            notesPreferences: NotesPreferences? = null
        ) {
            // Any failure while opening is caught, logged and shown as a toast, so a layout or
            // preference error does not crash the calling screen.
            try {
                QuickNoteBottomSheet(activity, localNotes, onNoteSaved, tabTitle, notesPreferences).open()
            } catch (e: Exception) {
                Log.e(TAG, "show: ${e.message}", e)
                AppLogger.error(TAG, "show: ${e.message}")
                Toast.makeText(activity, "Could not open Quick Note: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }

        /** Opens the Agent-Coms settings dialog outside a Quick Note sheet. */
        fun showAgentComsSettingsDialogFromExternal(activity: FragmentActivity, repo: LocalNotesRepository) {
            try {
                // Uses a fresh NotesPreferences built from the activity, so the dialog works
                // without an open Quick Note sheet.
                AgentComsSettingsDialog(activity, NotesPreferences(activity)).show()
            } catch (e: Exception) {
                Log.e(TAG, "showAgentComsSettingsDialogFromExternal: ${e.message}", e)
                AppLogger.error(TAG, "showAgentComsSettingsDialogFromExternal: ${e.message}")
            }
        }

        /** Comma-separated tags, trimmed, blanks and repeats dropped. */
        internal fun parseTags(text: String): List<String> =
            text.split(",").map { it.trim() }.filter { it.isNotEmpty() }.distinct()

        /**
         * The note the sheet saves: a blank title becomes "Issue" or "Quick Note", an issue gets the
         * "issue" tag and category "Issue", others category "Quick Note".
         */
        internal fun buildNote(id: String, title: String, body: String, tagsText: String, isIssue: Boolean, now: String): Note {
            // "issue" is added only when no tag already matches it ignoring case. For example,
            // tagsText " a, b ,a, ISSUE" with isIssue gives [a, b, ISSUE], while "a" with isIssue
            // gives [a, issue].
            val tags = parseTags(tagsText).let { if (isIssue && it.none { t -> t.equals("issue", true) }) it + "issue" else it }
            return Note(
                id = id,
                title = title.trim().ifBlank { if (isIssue) "Issue" else "Quick Note" },
                body = body.trim(),
                category = if (isIssue) "Issue" else "Quick Note",
                createdAt = now,
                updatedAt = now,
                tags = tags,
                template = SOURCE
            )
        }

        /**
         * Agent-Coms destination of a quick note: its own project and parent task when either is
         * set (with its own subtask switch), else the general ones. The parent task is null unless
         * the note goes as a subtask.
         */
        internal fun quickNoteDestination(p: NotesPreferences): Pair<String, String?> {
            // Setting either a quick-note project or a quick-note parent makes the quick-note
            // subtask switch decide. Otherwise the general switch does.
            val ownTarget = p.agentComsQuickNoteProjectId.isNotBlank() || p.agentComsQuickNoteParentTaskId.isNotBlank()
            val projectId = p.agentComsQuickNoteProjectId.ifBlank { p.agentComsProjectId }
            val asSubtask = if (ownTarget) p.agentComsQuickNoteCreateAsSubtask else p.agentComsCreateAsSubtask
            // Example: quick-note project blank, quick-note parent "T9", quick-note switch on.
            // ownTarget is true, so projectId falls back to the general project and parent is T9.
            // With no own target and the general switch off, parent is null even if a general
            // parent task is stored.
            val parent = if (asSubtask) p.agentComsQuickNoteParentTaskId.ifBlank { p.agentComsParentTaskId }.takeIf { it.isNotBlank() } else null
            return projectId to parent
        }

        /** "ID=<id>" from an Agent-Coms success message, or null. */
        internal fun extractAgentComsId(message: String): String? {
            // Only the first "ID=" counts, and the id ends at the first space or line break.
            // "Created ID=42 ok" gives "42", while "ID=" followed only by spaces gives null.
            val i = message.indexOf("ID=")
            if (i < 0) return null
            return message.substring(i + 3).trim().split(" ", "\n", "\r").firstOrNull()?.trim()?.takeIf { it.isNotBlank() }
        }
    }

    /**
     * Display, draft and Agent-Coms options always come from prefs. The save mode is read only
     * from saveModePrefs (see save()).
     */
    private val prefs: NotesPreferences = saveModePrefs ?: NotesPreferences(activity)
    private lateinit var binding: BottomSheetQuickAddNoteBinding
    private lateinit var dialog: BottomSheetDialog
    /**
     * Id of the note being written. It is shown shortened in the header and replaced after every
     * save that gets past the local write.
     */
    private var noteId = LocalNotesRepository.generateId()
    /** Set once a save has cleared the draft, so dismissing does not write the text back. */
    private var draftCleared = false
    /**
     * Content URIs picked in this sheet, without repeats. They are sent as strings only on the
     * Agent-Coms image path, and are dropped by Clear or by Remove all.
     */
    private val attachedImages = mutableListOf<Uri>()
    /**
     * Registered on the first tap of the image button and unregistered in onDismiss. It is kept so
     * that later taps reuse the same launcher.
     */
    private var imagePicker: ActivityResultLauncher<String>? = null
    /**
     * A new recognizer is created for each listening pass. It is destroyed before the next pass
     * and in stopDictation.
     */
    private var recognizer: SpeechRecognizer? = null
    /**
     * True while dictation should go on. Continuous mode restarts listening only while this is
     * set, so clearing it ends the loop.
     */
    private var dictating = false
    /**
     * Created on first access. onDismiss reads isRecording, so it is built by the end of every
     * sheet even when no memo was recorded.
     */
    private val voiceRecorder by lazy { VoiceRecorder(activity) }
    /**
     * Path returned by the last stop(), or null when nothing usable was recorded. Play and Add
     * depend on it.
     */
    private var voiceMemoPath: String? = null
    private var player: MediaPlayer? = null

    /**
     * Converts dp to pixels and truncates the result. For example, 16 at density 2.75 gives 44.
     */
    private fun dp(v: Int): Int = (v * activity.resources.displayMetrics.density).toInt()

    private fun open() {
        binding = BottomSheetQuickAddNoteBinding.inflate(activity.layoutInflater)
        dialog = BottomSheetDialog(activity)
        dialog.setContentView(binding.root)

        // A blank or missing tab title leaves the plain "Quick Note" header.
        binding.quickAddNoteHeaderTitle.text = if (tabTitle.isNullOrBlank()) "Quick Note" else "Quick Note · $tabTitle"
        updateIdLabel()
        applyDisplayOptions()
        // Restoring the draft after the display options means the body's minimum height is set
        // before the text arrives.
        restoreDraft()
        bindButtons()
        bindVoiceMemo()
        bindImages()

        // Cleanup and draft saving hang on the dismiss listener, so they run however the sheet
        // closes: Cancel, Save, back or a swipe.
        dialog.setOnDismissListener { onDismiss() }
        dialog.show()
        // Posted to the body view so that speech starts after show() has returned and the sheet is
        // on screen.
        if (prefs.quickNoteDefaultInputMode == INPUT_MODE_SPEECH) binding.quickAddNoteBody.post { startDictation() }
    }

    private fun updateIdLabel() {
        // Shows only the first 8 characters of the id.
        binding.quickAddNoteIdLabel.text = "ID: ${noteId.take(8)}"
    }

    private fun applyDisplayOptions() {
        val pad = dp(prefs.quickNotePaddingDp)
        binding.root.setPadding(pad, pad, pad, pad)
        binding.quickAddNoteBody.minHeight = dp(prefs.noteInputHeightDp)
        binding.quickAddNoteBody.isVerticalScrollBarEnabled = prefs.quickNoteScrollbarEnabled
        binding.quickAddNoteSelectAllBtn.visibility = if (prefs.quickNoteSelectAllEnabled) View.VISIBLE else View.GONE
        binding.quickAddNoteCopyBtn.visibility = if (prefs.quickNoteCopyEnabled) View.VISIBLE else View.GONE
        binding.quickAddNoteSaveNewBtn.visibility = if (prefs.quickNoteSaveNewEnabled) View.VISIBLE else View.GONE
        binding.quickAddNoteClearBtn.visibility = if (prefs.quickNoteClearButtonEnabled) View.VISIBLE else View.GONE
        // The image button needs both Agent-Coms and its images option. The attached-files button
        // starts hidden, and updateAttachments shows it once at least one image is attached.
        val images = prefs.agentComsEnabled && prefs.agentComsImagesEnabled
        binding.quickAddNoteImageBtn.visibility = if (images) View.VISIBLE else View.GONE
        binding.quickAddNoteAttachedFilesBtn.visibility = View.GONE
        // The button label tells which speech mode bindButtons wires: hold-to-talk or tap to
        // toggle.
        binding.quickAddNoteSpeechBtn.text = if (prefs.quickNoteSttPtt) "Hold to speak" else "Dictate"
    }

    private fun restoreDraft() {
        // Without draft persistence, only the title is prefilled, with the tab title, and the
        // other fields start empty.
        if (!prefs.quickNoteDraftPersistence) {
            binding.quickAddNoteTitle.setText(tabTitle.orEmpty())
            return
        }
        // A stored blank title also falls back to the tab title.
        binding.quickAddNoteTitle.setText(prefs.quickNoteDraftTitle.ifBlank { tabTitle.orEmpty() })
        binding.quickAddNoteBody.setText(prefs.quickNoteDraftBody)
        binding.quickAddNoteTags.setText(prefs.quickNoteDraftTags)
        binding.quickAddNoteIsIssue.isChecked = prefs.quickNoteDraftIsIssue
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindButtons() {
        binding.quickAddNoteSaveBtn.setOnClickListener { save(closeAfter = true) }
        binding.quickAddNoteSaveNewBtn.setOnClickListener { save(closeAfter = false) }
        binding.quickAddNoteCancelBtn.setOnClickListener { dialog.dismiss() }
        // Clears the fields and the stored draft but leaves draftCleared false, so closing the
        // sheet later still saves whatever is typed by then.
        binding.quickAddNoteClearBtn.setOnClickListener {
            clearInputs()
            prefs.clearQuickNoteDraft()
        }
        binding.quickAddNoteSelectAllBtn.setOnClickListener {
            binding.quickAddNoteBody.requestFocus()
            binding.quickAddNoteBody.selectAll()
        }
        binding.quickAddNoteCopyBtn.setOnClickListener {
            val text = binding.quickAddNoteBody.text?.toString().orEmpty()
            // Copies only the body, and nothing at all when it is blank.
            if (text.isBlank()) return@setOnClickListener
            (activity.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)
                ?.setPrimaryClip(ClipData.newPlainText("quick note", text))
            Toast.makeText(activity, "Copied to clipboard", Toast.LENGTH_SHORT).show()
        }
        binding.quickAddNoteSettingsBtn.setOnClickListener { AgentComsSettingsDialog(activity, prefs).show() }
        binding.quickAddNoteOptionsHeader.setOnClickListener {
            toggle(binding.quickAddNoteOptionsCard, binding.quickAddNoteOptionsChevron)
        }
        binding.quickAddNoteAccessibilityToggle.setOnCheckedChangeListener { _, on ->
            val size = if (on) 22f else 16f
            listOf<TextView>(binding.quickAddNoteTitle, binding.quickAddNoteBody, binding.quickAddNoteTags)
                .forEach { it.setTextSize(TypedValue.COMPLEX_UNIT_SP, size) }
        }
        // The speech mode is fixed when the sheet opens. A change to quickNoteSttPtt made in
        // settings applies to the next sheet.
        if (prefs.quickNoteSttPtt) {
            binding.quickAddNoteSpeechBtn.setOnTouchListener { v, event ->
                when (event.action) {
                    // Pressing starts a new recognizer. Returning true claims the gesture, so the
                    // matching up or cancel event arrives here.
                    MotionEvent.ACTION_DOWN -> { startDictation(); true }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        // Releasing only stops listening, so the final result still arrives in
                        // onResults. That handler then ends dictation, because push-to-talk never
                        // restarts. performClick keeps the standard click handling for
                        // accessibility.
                        recognizer?.stopListening()
                        v.performClick()
                        true
                    }
                    else -> false
                }
            }
        } else {
            binding.quickAddNoteSpeechBtn.setOnClickListener { if (dictating) stopDictation() else startDictation() }
        }
    }

    private fun toggle(content: View, chevron: TextView) {
        // Anything not VISIBLE, whether GONE or INVISIBLE, counts as hidden and is shown.
        val show = content.visibility != View.VISIBLE
        content.visibility = if (show) View.VISIBLE else View.GONE
        chevron.text = if (show) "▼" else "▶"
    }

    private fun clearInputs() {
        binding.quickAddNoteTitle.setText("")
        binding.quickAddNoteBody.setText("")
        binding.quickAddNoteTags.setText("")
        binding.quickAddNoteIsIssue.isChecked = false
        // Also drops the attached images and the voice memo reference, and updates the attachments
        // button to match.
        attachedImages.clear()
        voiceMemoPath = null
        updateAttachments()
    }

    private fun onDismiss() {
        // Releases speech, recording, playback and the picker registration, each of which is held
        // by this sheet.
        stopDictation()
        if (voiceRecorder.isRecording) voiceRecorder.stop()
        player?.release()
        player = null
        imagePicker?.unregister()
        // Writes the current text fields as the draft unless a save cleared them. Images and the
        // voice memo are not part of the draft.
        if (prefs.quickNoteDraftPersistence && !draftCleared) {
            prefs.quickNoteDraftTitle = binding.quickAddNoteTitle.text?.toString().orEmpty()
            prefs.quickNoteDraftBody = binding.quickAddNoteBody.text?.toString().orEmpty()
            prefs.quickNoteDraftTags = binding.quickAddNoteTags.text?.toString().orEmpty()
            prefs.quickNoteDraftIsIssue = binding.quickAddNoteIsIssue.isChecked
        }
    }

    // ── Saving ──────────────────────────────────────────────────────────────

    private fun save(closeAfter: Boolean) {
        try {
            val title = binding.quickAddNoteTitle.text?.toString().orEmpty()
            val body = binding.quickAddNoteBody.text?.toString().orEmpty()
            // A note needs a title or a body. Tags alone are rejected and the sheet stays open.
            if (title.isBlank() && body.isBlank()) {
                Toast.makeText(activity, "Enter a note", Toast.LENGTH_SHORT).show()
                return
            }
            val isIssue = binding.quickAddNoteIsIssue.isChecked
            // Local time without a zone, formatted with the device locale. The same string is used
            // as both createdAt and updatedAt.
            val now = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(Date())
            val note = buildNote(noteId, title, body, binding.quickAddNoteTags.text?.toString().orEmpty(), isIssue, now)

            // Without a NotesPreferences the sheet saves locally only.
            val toLocal = saveModePrefs?.saveLocal() ?: true
            val toRemote = saveModePrefs?.saveRemote() ?: false
            // When the save mode allows neither target, nothing is stored and the text stays in
            // the sheet.
            if (!toLocal && !toRemote) {
                Toast.makeText(activity, "Remote-only save needs a notes API token", Toast.LENGTH_LONG).show()
                return
            }
            var savedLocally = false
            if (toLocal) {
                // A failed local write stops here, before the remote save and Agent-Coms, so the
                // note is not sent anywhere.
                savedLocally = localNotes.addNote(note)
                if (!savedLocally) {
                    Toast.makeText(activity, "Failed to save note", Toast.LENGTH_SHORT).show()
                    return
                }
                AppLogger.info(TAG, "Quick note saved id=${note.id}${if (tabTitle.isNullOrBlank()) "" else " from $tabTitle"}")
                Toast.makeText(activity, "Note saved", Toast.LENGTH_SHORT).show()
                // Callers may get onNoteSaved several times for one note: here, and again from the
                // remote and Agent-Coms callbacks.
                onNoteSaved()
            }
            // Runs in a coroutine. savedLocally tells it whether a local copy exists to update on
            // success, or must be created on failure.
            if (toRemote) saveRemote(note, savedLocally)
            // Called with the same note whatever the remote result, since the remote save finishes
            // later. Attachments are passed as URI strings.
            sendToAgentComs(note, isIssue, attachedImages.map { it.toString() })

            // Clearing on save sets draftCleared, so the dismissal that follows does not write the
            // sent text back as a draft.
            if (prefs.quickNoteClearOnSave) {
                prefs.clearQuickNoteDraft()
                draftCleared = true
                clearInputs()
            }
            // Gives the next note its own id, so Save & New does not reuse this note's id.
            noteId = LocalNotesRepository.generateId()
            updateIdLabel()
            // With Save & New the sheet stays open, so draftCleared is reset and a later dismissal
            // saves the new text as the draft again.
            if (closeAfter) dialog.dismiss() else draftCleared = false
        } catch (e: Exception) {
            Log.e(TAG, "save: ${e.message}", e)
            AppLogger.error(TAG, "save: ${e.message}")
            Toast.makeText(activity, "Save failed: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A configured notes URL wins. Otherwise the path /notes/api.php is added to the API base
     * after trailing slashes are removed, so a base with or without a final slash gives the same
     * URL.
     */
    private fun notesApiBaseUrl(): String = prefs.notesBaseUrl ?: run {
        val apiBase = FttApiBase.getApiBaseUrl(activity)
        if (apiBase.isNotBlank()) apiBase.trimEnd('/') + "/notes/api.php" else "https://system.example/tools/notes/api.php"
    }

    /**
     * Creates the note on the server. A local copy gets the remote id and is marked synced, or is
     * queued for the offline sync when the request fails.
     */
    private fun saveRemote(note: Note, savedLocally: Boolean) {
        val client = NotesApiClient(notesApiBaseUrl(), prefs.apiToken)
        // The application context is kept for the toasts and the work request, which may run after
        // the sheet has been dismissed.
        val appContext = activity.applicationContext
        // Launched in the activity's lifecycle scope, so the request is cancelled if the activity
        // is destroyed.
        activity.lifecycleScope.launch {
            // A missing type or status is sent as "note" or "draft".
            val result = client.createNote(note.title, note.body, note.typeId ?: "note", note.statusId ?: "draft")
            when (result) {
                is ApiResult.Success -> {
                    if (savedLocally) {
                        // Stores the server id on the local copy before marking it synced.
                        localNotes.getNote(note.id)?.let { localNotes.updateNote(it.copy(remoteId = result.data.id)) }
                        localNotes.markSynced(note.id)
                        onNoteSaved()
                    } else {
                        Toast.makeText(appContext, "Note saved to server", Toast.LENGTH_SHORT).show()
                        onNoteSaved()
                    }
                }
                is ApiResult.Error -> {
                    AppLogger.warn(TAG, "Remote save failed: ${result.message}")
                    // On failure a local copy is made sure of, added now if the save mode skipped
                    // local, and its id is queued for the sync worker. The error toast appears
                    // only when that add also fails.
                    if (savedLocally || localNotes.addNote(note)) {
                        // KEEP leaves an already queued "notes_sync" run in place, so repeated
                        // failures share one worker. The CONNECTED constraint holds the run until
                        // a network is present.
                        PendingSyncRepository(appContext).addPending(note.id)
                        // The worker sends the queue once the device is online.
                        WorkManager.getInstance(appContext).enqueueUniqueWork(
                            "notes_sync", ExistingWorkPolicy.KEEP,
                            OneTimeWorkRequestBuilder<NotesSyncWorker>()
                                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                                .build()
                        )
                        Toast.makeText(appContext, "Saved locally; sync pending", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(appContext, "Remote save failed: ${result.message}", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    private fun sendToAgentComs(note: Note, isIssue: Boolean, imageUris: List<String>) {
        // Needs all three switches: Agent-Coms on, auto-send on and quick notes enabled. A blank
        // URL also skips sending, without any message.
        if (!(prefs.agentComsEnabled && prefs.agentComsAutoSend && prefs.agentComsQuickNoteEnabled)) return
        val url = prefs.agentComsUrl
        if (url.isBlank()) return
        val (projectId, parentTaskId) = quickNoteDestination(prefs)
        // On success, the id parsed from the message (null when there is none) is stored on the
        // local note and the caller is notified. Failure is only logged, and the note is not
        // queued.
        val onResult = { ok: Boolean, msg: String ->
            if (ok) {
                localNotes.markAgentComsSent(note.id, extractAgentComsId(msg), SOURCE)
                onNoteSaved()
            } else {
                AppLogger.warn(TAG, "Agent-Coms send failed: $msg")
            }
        }
        when {
            // A subtask is sent with title and body only: no images, and the project is not
            // passed. With no parent, a blank project ends the send.
            parentTaskId != null -> AgentComsNoteClient.sendNoteAsSubtask(url, parentTaskId, note.title, note.body, isIssue, onResult)
            projectId.isBlank() -> return
            imageUris.isNotEmpty() && prefs.agentComsImagesEnabled -> {
                // Only the image path initialises the client with the application context, right
                // before sending.
                AgentComsNoteClient.init(activity.applicationContext)
                AgentComsNoteClient.sendNoteWithImages(url, projectId, note.title, note.body, isIssue, imageUris, onResult)
            }
            else -> AgentComsNoteClient.sendNote(url, projectId, note.title, note.body, isIssue, onResult)
        }
    }

    // ── Dictation ───────────────────────────────────────────────────────────

    private fun startDictation() {
        // Only checks the microphone permission. It is not requested here, so the user must grant
        // it elsewhere.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(activity, "Microphone permission required", Toast.LENGTH_SHORT).show()
            return
        }
        if (!SpeechRecognizer.isRecognitionAvailable(activity)) {
            Toast.makeText(activity, "Speech recognition not available on this device", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            // Any previous recognizer is destroyed first, since continuous mode calls this
            // function again from inside its own callbacks.
            recognizer?.destroy()
            val rec = SpeechRecognizer.createSpeechRecognizer(activity)
            recognizer = rec
            dictating = true
            binding.quickAddNoteSpeechBtn.text = "● Listening…"
            rec.setRecognitionListener(object : RecognitionListener {
                override fun onReadyForSpeech(params: Bundle?) {}
                override fun onBeginningOfSpeech() {}
                override fun onRmsChanged(rmsdB: Float) {}
                override fun onBufferReceived(buffer: ByteArray?) {}
                override fun onEndOfSpeech() {}
                override fun onPartialResults(partialResults: Bundle?) {}
                override fun onEvent(eventType: Int, params: Bundle?) {}
                override fun onResults(results: Bundle?) {
                    val text = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()?.trim().orEmpty()
                    if (text.isNotEmpty()) appendDictation(text)
                    // In continuous mode (not push-to-talk) a new pass starts while dictating is
                    // still set. Otherwise dictation ends after one result.
                    if (dictating && prefs.quickNoteSttContinuous && !prefs.quickNoteSttPtt) startDictation() else stopDictation()
                }
                override fun onError(error: Int) {
                    // In continuous mode only no-match and speech-timeout restart listening. Any
                    // other error code ends dictation and resets the button.
                    if (dictating && prefs.quickNoteSttContinuous && !prefs.quickNoteSttPtt &&
                        (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT)) {
                        startDictation()
                    } else {
                        stopDictation()
                    }
                }
            })
            rec.startListening(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                // Asks for a single best result, which is the one onResults reads.
                putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
                putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.packageName)
            })
        } catch (e: Exception) {
            Log.e(TAG, "startDictation: ${e.message}", e)
            stopDictation()
        }
    }

    private fun stopDictation() {
        // Clears the flag before destroying, so a continuous loop cannot start another pass.
        dictating = false
        try { recognizer?.destroy() } catch (_: Exception) {}
        recognizer = null
        // binding is lateinit, so it is checked before the button label is reset for the current
        // speech mode.
        if (::binding.isInitialized) binding.quickAddNoteSpeechBtn.text = if (prefs.quickNoteSttPtt) "Hold to speak" else "Dictate"
    }

    /** Appends dictated text to the body on a new line, with a "[HH:mm:ss]" stamp when enabled. */
    private fun appendDictation(text: String) {
        // With timestamps on, a body "milk" and the result "eggs" at 09:05:03 becomes "milk", a
        // line break, then "[09:05:03] eggs". Locale.US keeps the digits ASCII.
        val stamp = if (prefs.quickNoteSttTimestamp) "[" + SimpleDateFormat("HH:mm:ss", Locale.US).format(Date()) + "] " else ""
        val current = binding.quickAddNoteBody.text?.toString().orEmpty()
        // No separator is added when the body is blank or already ends with a line break.
        val sep = if (current.isBlank()) "" else if (current.endsWith("\n")) "" else "\n"
        binding.quickAddNoteBody.setText(current + sep + stamp + text)
        // Moves the cursor to the end after replacing the whole text.
        binding.quickAddNoteBody.setSelection(binding.quickAddNoteBody.text?.length ?: 0)
    }

    // ── Voice memo and images ───────────────────────────────────────────────

    private fun bindVoiceMemo() {
        binding.quickAddNoteVoiceMemoHeader.setOnClickListener {
            toggle(binding.quickAddNoteVoiceMemoCard, binding.quickAddNoteVoiceMemoChevron)
        }
        // Stop, Play and Add start disabled until a recording exists.
        binding.quickNoteVoiceMemoStopBtn.isEnabled = false
        binding.quickNoteVoiceMemoPlayBtn.isEnabled = false
        binding.quickNoteVoiceMemoSaveBtn.isEnabled = false
        binding.quickNoteVoiceMemoRecordBtn.setOnClickListener {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                binding.quickNoteVoiceMemoStatus.text = "Microphone permission required."
                return@setOnClickListener
            }
            // A false return from start() leaves Record enabled and Stop disabled, so the user can
            // try again.
            if (voiceRecorder.start()) {
                binding.quickNoteVoiceMemoStatus.text = "Recording…"
                binding.quickNoteVoiceMemoRecordBtn.isEnabled = false
                binding.quickNoteVoiceMemoStopBtn.isEnabled = true
            } else {
                binding.quickNoteVoiceMemoStatus.text = "Failed to start recording."
            }
        }
        binding.quickNoteVoiceMemoStopBtn.setOnClickListener {
            // Keeps the path stop() returns. Play and Add are enabled only when it is not null,
            // and the elapsed seconds are read after stopping.
            voiceMemoPath = voiceRecorder.stop()
            binding.quickNoteVoiceMemoRecordBtn.isEnabled = true
            binding.quickNoteVoiceMemoStopBtn.isEnabled = false
            binding.quickNoteVoiceMemoPlayBtn.isEnabled = voiceMemoPath != null
            binding.quickNoteVoiceMemoSaveBtn.isEnabled = voiceMemoPath != null
            binding.quickNoteVoiceMemoStatus.text =
                if (voiceMemoPath != null) "Recorded ${voiceRecorder.elapsedSeconds()}s" else "No recording."
        }
        binding.quickNoteVoiceMemoPlayBtn.setOnClickListener {
            val path = voiceMemoPath ?: return@setOnClickListener
            try {
                // Any earlier player is released first, so only one plays at a time. prepare()
                // runs synchronously on the main thread for this local file.
                player?.release()
                player = MediaPlayer()
                player?.apply {
                    setDataSource(path)
                    prepare()
                    // The player frees itself when playback ends. Without that, it would be
                    // released only by the next Play or by onDismiss.
                    setOnCompletionListener { player?.release(); player = null }
                    start()
                }
            } catch (e: Exception) {
                // On a data source or prepare error, the half-built player is released and the
                // message is shown in the status line.
                player?.release()
                player = null
                binding.quickNoteVoiceMemoStatus.text = "Playback failed: ${e.message}"
            }
        }
        // Adds a reference to the recording (kept in files/voice_notes) to the note body.
        binding.quickNoteVoiceMemoSaveBtn.setOnClickListener {
            val path = voiceMemoPath ?: return@setOnClickListener
            // Adds only a line naming the file, not the audio itself. Add is then disabled until
            // another recording is stopped.
            appendLine("[Voice memo: ${File(path).name}]")
            binding.quickNoteVoiceMemoStatus.text = "Voice memo added to note"
            binding.quickNoteVoiceMemoSaveBtn.isEnabled = false
        }
    }

    private fun appendLine(line: String) {
        val current = binding.quickAddNoteBody.text?.toString().orEmpty()
        // Trailing whitespace of the body is dropped before the new line. For example, "a"
        // followed by two line breaks, plus L, gives "a", one line break, L.
        binding.quickAddNoteBody.setText(if (current.isBlank()) line else current.trimEnd() + "\n" + line)
    }

    private fun bindImages() {
        binding.quickAddNoteImageBtn.setOnClickListener {
            try {
                // The launcher is registered on the registry without a lifecycle owner, which is
                // why onDismiss must unregister it. The key uses the noteId current at the first
                // tap.
                val picker = imagePicker ?: activity.activityResultRegistry.register(
                    "quick_note_images_$noteId", ActivityResultContracts.GetMultipleContents()
                ) { uris ->
                    attachedImages.addAll(uris.filterNot { it in attachedImages })
                    updateAttachments()
                }.also { imagePicker = it }
                // Limits the picker to image MIME types. The callback skips URIs already attached,
                // so picking the same image twice adds it once.
                picker.launch("image/*")
            } catch (e: Exception) {
                Log.e(TAG, "image picker: ${e.message}", e)
                Toast.makeText(activity, "Could not open images: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
        binding.quickAddNoteAttachedFilesBtn.setOnClickListener {
            // Each image is listed by its last path segment, or by the full URI when there is
            // none. The dialog offers only Keep or Remove all.
            val names = attachedImages.map { it.lastPathSegment ?: it.toString() }.toTypedArray()
            AlertDialog.Builder(activity)
                .setTitle("Attached images (${names.size})")
                .setItems(names, null)
                .setPositiveButton("Keep", null)
                .setNegativeButton("Remove all") { _, _ -> attachedImages.clear(); updateAttachments() }
                .show()
        }
    }

    private fun updateAttachments() {
        // Visibility follows the list, so Clear or Remove all hides the button again.
        binding.quickAddNoteAttachedFilesBtn.visibility = if (attachedImages.isEmpty()) View.GONE else View.VISIBLE
        binding.quickAddNoteAttachedFilesBtn.text = "Attached (${attachedImages.size})"
    }
}

/**
 * Agent-Coms settings (dialog_agent_coms_settings): URL and connection test, project and parent
 * task (fetched from the server, with create buttons), the send options and the Quick Add / Quick
 * Note destinations. Everything is written to [prefs] on Save.
 */
internal class AgentComsSettingsDialog(
    private val activity: FragmentActivity,
    private val prefs: NotesPreferences
) {
    private lateinit var b: DialogAgentComsSettingsBinding
    private var projects: List<Pair<String, String>> = emptyList()
    private var tasks: List<Pair<String, String>> = emptyList()
    /**
     * The Quick Add and Quick Note destinations are held as (project, parent task, as-subtask) and
     * are written to prefs only on Save.
     */
    private var quickAddDest = Triple(prefs.agentComsQuickAddProjectId, prefs.agentComsQuickAddParentTaskId, prefs.agentComsQuickAddCreateAsSubtask)
    private var quickNoteDest = Triple(prefs.agentComsQuickNoteProjectId, prefs.agentComsQuickNoteParentTaskId, prefs.agentComsQuickNoteCreateAsSubtask)

    fun show() {
        b = DialogAgentComsSettingsBinding.inflate(activity.layoutInflater)
        val settings = SettingsPreferences(activity)
        b.agentComsEnabled.isChecked = prefs.agentComsEnabled
        b.agentComsUrlInput.setText(prefs.agentComsUrl)
        b.agentComsAutoSend.isChecked = prefs.agentComsAutoSend
        b.agentComsImagesEnabled.isChecked = prefs.agentComsImagesEnabled
        b.agentComsCreateAsSubtask.isChecked = prefs.agentComsCreateAsSubtask
        b.agentComsQuickAddEnabled.isChecked = prefs.agentComsQuickAddEnabled
        b.agentComsQuickNoteEnabled.isChecked = prefs.agentComsQuickNoteEnabled
        b.agentTabEnabled.isChecked = prefs.agentTabEnabled
        b.agentComsShowStatusBar.isChecked = settings.getShowAgentComsStatusBar()
        // The parent task section follows the subtask switch, both at start and on every change.
        b.agentComsParentTaskSection.visibility = if (b.agentComsCreateAsSubtask.isChecked) View.VISIBLE else View.GONE
        b.agentComsCreateAsSubtask.setOnCheckedChangeListener { _, on ->
            b.agentComsParentTaskSection.visibility = if (on) View.VISIBLE else View.GONE
        }
        updateDestinationTexts()

        bindHeader(b.agentComsConnectionHeader, b.agentComsConnectionCard, b.agentComsConnectionChevron)
        bindHeader(b.agentComsOptionsHeader, b.agentComsOptionsCard, b.agentComsOptionsChevron)
        bindHeader(b.agentComsProjectHeader, b.agentComsProjectCard, b.agentComsProjectChevron)
        bindHeader(b.agentComsTaskHeader, b.agentComsTaskCard, b.agentComsTaskChevron)

        b.agentComsTestBtn.setOnClickListener {
            b.agentComsTestResult.text = "Testing…"
            // Tests the URL currently typed, not the saved one. On success the project list
            // reloads and selects the saved project.
            AgentComsNoteClient.testConnection(url()) { ok, msg ->
                b.agentComsTestResult.text = msg
                if (ok) loadProjects(prefs.agentComsProjectId)
            }
        }
        b.agentComsProjectSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Every project selection, including the first row reported after a load, reloads
                // tasks and tries to reselect the saved parent task.
                projects.getOrNull(position)?.let { loadTasks(it.first, prefs.agentComsParentTaskId) }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        b.agentComsCreateProjectBtn.setOnClickListener {
            askText("New project title") { title ->
                AgentComsNoteClient.createProject(url(), title, "") { ok, id, msg ->
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                    // On success, reloads the projects and selects the new one by the id the
                    // server returned.
                    if (ok) loadProjects(id)
                }
            }
        }
        b.agentComsCreateTaskBtn.setOnClickListener {
            // Falls back to the saved project id when no projects are loaded or nothing is
            // selected.
            val project = selectedProjectId()
            if (project.isBlank()) {
                Toast.makeText(activity, "Pick a project first", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            askText("New task title") { title ->
                AgentComsNoteClient.createTask(url(), project, title, "") { ok, id, msg ->
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                    // Reloads the tasks of that project and selects the new task by its returned
                    // id.
                    if (ok) loadTasks(project, id)
                }
            }
        }
        b.agentComsQuickAddDestinationBtn.setOnClickListener {
            // Picking a task makes the destination a subtask. Picking no task keeps only the
            // project, with the subtask flag off.
            pickDestination { p, t -> quickAddDest = Triple(p, t.orEmpty(), t != null); updateDestinationTexts() }
        }
        b.agentComsQuickNoteDestinationBtn.setOnClickListener {
            pickDestination { p, t -> quickNoteDest = Triple(p, t.orEmpty(), t != null); updateDestinationTexts() }
        }
        // Loads projects right away when a URL was saved before, so the spinners reflect the
        // stored choice.
        if (prefs.agentComsUrl.isNotBlank()) loadProjects(prefs.agentComsProjectId)

        AlertDialog.Builder(activity)
            .setTitle("Agent-Coms settings")
            .setView(b.root)
            .setPositiveButton("Save") { _, _ -> save(settings) }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun url(): String = b.agentComsUrlInput.text?.toString()?.trim().orEmpty()

    private fun selectedProjectId(): String =
        projects.getOrNull(b.agentComsProjectSpinner.selectedItemPosition)?.first ?: prefs.agentComsProjectId

    private fun save(settings: SettingsPreferences) {
        prefs.agentComsEnabled = b.agentComsEnabled.isChecked
        prefs.agentComsUrl = url()
        prefs.agentComsAutoSend = b.agentComsAutoSend.isChecked
        prefs.agentComsImagesEnabled = b.agentComsImagesEnabled.isChecked
        prefs.agentComsCreateAsSubtask = b.agentComsCreateAsSubtask.isChecked
        prefs.agentComsQuickAddEnabled = b.agentComsQuickAddEnabled.isChecked
        prefs.agentComsQuickNoteEnabled = b.agentComsQuickNoteEnabled.isChecked
        prefs.agentTabEnabled = b.agentTabEnabled.isChecked
        settings.setShowAgentComsStatusBar(b.agentComsShowStatusBar.isChecked)
        // The project is overwritten only when projects were loaded, so saving while offline keeps
        // the stored id.
        if (projects.isNotEmpty()) prefs.agentComsProjectId = selectedProjectId()
        // Row 0 of the task spinner is "no parent task".
        val taskRow = b.agentComsParentTaskSpinner.selectedItemPosition
        // The parent is written when tasks loaded or row 0 is selected, and row 0 stores a blank
        // id. With no task adapter the position is -1 and the stored value stays.
        if (tasks.isNotEmpty() || taskRow == 0) prefs.agentComsParentTaskId = AgentComsDestinationBottomSheet.parentTaskFor(tasks, taskRow).orEmpty()
        prefs.agentComsQuickAddProjectId = quickAddDest.first
        prefs.agentComsQuickAddParentTaskId = quickAddDest.second
        prefs.agentComsQuickAddCreateAsSubtask = quickAddDest.third
        prefs.agentComsQuickNoteProjectId = quickNoteDest.first
        prefs.agentComsQuickNoteParentTaskId = quickNoteDest.second
        prefs.agentComsQuickNoteCreateAsSubtask = quickNoteDest.third
        AppLogger.info("AgentComsSettings", "Saved (enabled=${prefs.agentComsEnabled})")
        Toast.makeText(activity, "Agent-Coms settings saved", Toast.LENGTH_SHORT).show()
    }

    private fun bindHeader(header: View, card: View, chevron: TextView) {
        header.setOnClickListener {
            val show = card.visibility != View.VISIBLE
            card.visibility = if (show) View.VISIBLE else View.GONE
            chevron.text = if (show) "▼" else "▶"
        }
    }

    private fun loadProjects(selectId: String) {
        AgentComsNoteClient.fetchProjects(url()) { list, error ->
            projects = list
            setSpinner(b.agentComsProjectSpinner, list.map { it.second })
            // Selects the project whose id matches selectId. With no match, the spinner keeps its
            // first row.
            list.indexOfFirst { it.first == selectId }.takeIf { it >= 0 }?.let { b.agentComsProjectSpinner.setSelection(it) }
            if (error != null) b.agentComsTestResult.text = "Projects: $error"
        }
    }

    private fun loadTasks(projectId: String, selectId: String) {
        AgentComsNoteClient.fetchTasks(url(), projectId) { list, _ ->
            tasks = list
            setSpinner(b.agentComsParentTaskSpinner, listOf(AgentComsDestinationBottomSheet.NO_TASK_LABEL) + list.map { it.second })
            // The +1 skips the NO_TASK_LABEL row. Fetch errors are ignored, leaving only that row
            // when the list is empty.
            list.indexOfFirst { it.first == selectId }.takeIf { it >= 0 }?.let { b.agentComsParentTaskSpinner.setSelection(it + 1) }
        }
    }

    private fun setSpinner(spinner: Spinner, labels: List<String>) {
        spinner.adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, labels).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
    }

    private fun pickDestination(onPicked: (String, String?) -> Unit) {
        val u = url()
        if (u.isBlank()) {
            Toast.makeText(activity, "Enter the Agent-Coms URL first", Toast.LENGTH_SHORT).show()
            return
        }
        // Opens the destination sheet on the typed URL, which may differ from the saved one until
        // Save.
        AgentComsDestinationBottomSheet.show(activity, u, onPicked)
    }

    private fun updateDestinationTexts() {
        // Both ids blank shows the general default. A subtask needs the flag and a parent, and
        // anything else shows the project id.
        fun text(d: Triple<String, String, Boolean>) = when {
            d.first.isBlank() && d.second.isBlank() -> "Default (general project)"
            d.third && d.second.isNotBlank() -> "Subtask of ${d.second}"
            else -> "Project ${d.first}"
        }
        b.agentComsQuickAddDestinationText.text = text(quickAddDest)
        b.agentComsQuickNoteDestinationText.text = text(quickNoteDest)
    }

    private fun askText(title: String, onOk: (String) -> Unit) {
        val input = EditText(activity)
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setView(input)
            .setPositiveButton("Create") { _, _ ->
                val t = input.text?.toString()?.trim().orEmpty()
                // Input that is blank after trimming is ignored, and the dialog closes without
                // creating anything.
                if (t.isNotEmpty()) onOk(t)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
