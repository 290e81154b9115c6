/*
 * Runs a voice-note tab that turns speech into text with the platform SpeechRecognizer and lists
 * the audio files saved on the device. Text comes from one of two paths: a tap button that shows
 * live status, or a hold-to-speak button. Either path writes into the shared preview text, which
 * the copy and save-as-note buttons then read. Both paths share one recognizer field, and starting
 * either one destroys whatever session is held. bind must run first because it creates the stores
 * used by every later call, and onDestroy releases the player and the recognizer.
 */
package com.fendalin.captureapp.tabs

import android.Manifest
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer
import android.util.Log
import android.view.MotionEvent
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.debug.DevDebugManager
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.host.TabController
import com.fendalin.captureapp.notes.LocalNotesRepository
import com.fendalin.captureapp.notes.Note
import com.fendalin.captureapp.offline.PendingSyncRepository
import com.fendalin.captureapp.voice.VoiceNoteItem
import com.fendalin.captureapp.voice.VoiceNoteListAdapter
import com.fendalin.captureapp.voice.VoiceNoteTranscriptionStore
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Tab controller built on the host's activity. Each view reference is looked up in bind, and each
 * handler runs on the UI thread.
 */
class VoiceNoteTabController(private val appHost: AppHost) : TabController {

    /**
     * Becomes true only when every step of bind finishes without throwing, so a failed bind leaves
     * the tab reported as unbound.
     */
    private var _isBound = false
    override val isBound: Boolean get() = _isBound

    companion object {
        private const val TAG = "VoiceNoteTabController"
        private const val AUDIO_PERMISSION = Manifest.permission.RECORD_AUDIO
    }

    /**
     * Assigned in bind. Reading it earlier, for example through loadVoiceNoteList, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var voiceNoteTranscriptionStore: VoiceNoteTranscriptionStore
    /**
     * Stays null until setupSavedList runs. Until then, refreshVoiceNoteList reloads the files but
     * the safe call drops the result.
     */
    private var voiceNoteListAdapter: VoiceNoteListAdapter? = null
    /**
     * Holds at most one player. It is replaced on each playback, cleared when playback completes,
     * and released in onDestroy.
     */
    private var voiceNoteMediaPlayer: MediaPlayer? = null
    /**
     * Starts true, so the saved list is shown until the header is first tapped.
     */
    private var voiceNoteSavedListExpanded: Boolean = true
    private var transcribeBtn: Button? = null
    /**
     * Field copy of the preview view. The partial-results callback in
     * startBackgroundSpeechRecognizer writes through this field, while setupTranscribeSection uses
     * local lookups of the same id.
     */
    private var previewText: TextView? = null
    /**
     * One recognizer shared by the tap and hold-to-speak paths. Every start destroys the current
     * instance first, and every final result or error destroys it and sets this back to null.
     */
    private var backgroundSpeechRecognizer: SpeechRecognizer? = null
    /**
     * True from a hold-to-speak press until its result or error arrives. A tap-to-transcribe start
     * also clears it and restores the hold button's label.
     */
    private var pttActive: Boolean = false
    private lateinit var localNotesRepository: LocalNotesRepository
    private lateinit var pendingSyncRepository: PendingSyncRepository

    override fun bind(tabView: android.view.View) {
        // The stores are created before the setup calls because setupSavedList loads the list, and
        // that load reads voiceNoteTranscriptionStore.
        try {
            voiceNoteTranscriptionStore = VoiceNoteTranscriptionStore(appHost.activity.filesDir)
            localNotesRepository = LocalNotesRepository(appHost.activity)
            pendingSyncRepository = PendingSyncRepository(appHost.activity)

            previewText = tabView.findViewById(R.id.voiceNoteTranscriptionPreviewText)
            transcribeBtn = tabView.findViewById(R.id.voiceNoteTranscribeBtn)

            setupTranscribeSection(tabView)
            setupSavedList(tabView)

            _isBound = true
        } catch (e: Exception) {
            Log.e(TAG, "bind: ${e.message}", e)
            AppLogger.error(TAG, "bind: ${e.message}")
            appHost.showCrashScreen(e, "Voice Note Tab Bind")
            Toast.makeText(appHost.activity, "Error initializing Voice Note Tab: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    override fun onTabSelected() {
        try {
            // Rescans the voice_notes directory each time the tab is shown, so files written
            // elsewhere since the last visit appear.
            refreshVoiceNoteList()
        } catch (e: Exception) {
            Log.e(TAG, "onTabSelected: ${e.message}", e)
            AppLogger.error(TAG, "onTabSelected: ${e.message}")
        }
    }

    override fun onPause() {}

    /**
     * Releases the player and the recognizer and clears both fields, so a later call starts from
     * fresh objects.
     */
    override fun onDestroy() {
        try {
            voiceNoteMediaPlayer?.release()
            voiceNoteMediaPlayer = null
            backgroundSpeechRecognizer?.destroy()
            backgroundSpeechRecognizer = null
        } catch (e: Exception) {
            Log.w(TAG, "onDestroy: ${e.message}")
        }
    }

    override fun onConfigRefreshed() {}

    override fun onPermissionResult(permission: String, granted: Boolean) {}

    /**
     * Wires the tap-to-transcribe, hold-to-speak, copy and save-as-note controls. All four share
     * the preview text as their input or output.
     */
    private fun setupTranscribeSection(tabView: android.view.View) {
        val transcribeBtn = tabView.findViewById<Button>(R.id.voiceNoteTranscribeBtn)
        val previewText = tabView.findViewById<TextView>(R.id.voiceNoteTranscriptionPreviewText)
        val copyBtn = tabView.findViewById<Button>(R.id.voiceNoteTranscriptionCopyBtn)
        val saveAsNoteBtn = tabView.findViewById<Button>(R.id.voiceNoteTranscriptionSaveAsNoteBtn)

        transcribeBtn?.setOnClickListener {
            try {
                // Without the microphone permission it only requests it and returns.
                // onPermissionResult does nothing, so the user must tap again after granting.
                if (!appHost.hasPermission(AUDIO_PERMISSION)) {
                    appHost.requestPermission(AUDIO_PERMISSION, "Microphone access is needed for transcription.")
                    Toast.makeText(appHost.activity, "Microphone permission required for transcription.", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                if (!SpeechRecognizer.isRecognitionAvailable(appHost.activity)) {
                    Toast.makeText(appHost.activity, "Speech recognition not available on this device.", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                previewText?.text = "Listening…"
                previewText?.visibility = android.view.View.VISIBLE
                // Disabling the button blocks a second overlapping session. Only this session's
                // onResults or onError enables it again.
                transcribeBtn.isEnabled = false
                transcribeBtn.text = "● Listening…"
                // A hold-to-speak session may still be held in the shared recognizer, which is
                // destroyed just below, so its label is reset here.
                if (pttActive) {
                    pttActive = false
                    tabView.findViewById<Button>(R.id.voiceNotePttBtn)?.text = "🎤 Hold to Speak"
                }
                backgroundSpeechRecognizer?.destroy()
                backgroundSpeechRecognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(appHost.activity)
                val startIntent = Intent(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                    // Free-form model with partial results on and at most one final hypothesis, so
                    // firstOrNull below is the only candidate.
                    putExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE_MODEL, android.speech.RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    putExtra(android.speech.RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
                    putExtra(android.speech.RecognizerIntent.EXTRA_MAX_RESULTS, 1)
                }
                backgroundSpeechRecognizer?.setRecognitionListener(object : android.speech.RecognitionListener {
                    override fun onReadyForSpeech(params: Bundle?) {
                        // runOnUiThread runs the update at once when already on the UI thread and
                        // posts it otherwise.
                        appHost.activity.runOnUiThread { previewText?.text = "Ready — speak now…" }
                    }
                    override fun onBeginningOfSpeech() {
                        appHost.activity.runOnUiThread { previewText?.text = "Hearing you…" }
                    }
                    override fun onRmsChanged(rmsdB: Float) {}
                    override fun onBufferReceived(buffer: ByteArray?) {}
                    override fun onEndOfSpeech() {
                        appHost.activity.runOnUiThread { previewText?.text = "Processing…" }
                    }
                    override fun onPartialResults(partialResults: Bundle?) {
                        val partial = partialResults
                            ?.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION)
                            ?.firstOrNull()
                        // Blank partials are skipped. The trailing ellipsis marks the text as
                        // provisional until onResults replaces it.
                        if (!partial.isNullOrBlank()) {
                            appHost.activity.runOnUiThread { previewText?.text = "$partial…" }
                        }
                    }
                    override fun onResults(results: Bundle?) {
                        try {
                            // Yields an empty string when the bundle or list is null or empty, and
                            // trims the hypothesis, so "  hello " becomes "hello".
                            val text = results
                                ?.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION)
                                ?.firstOrNull()?.trim() ?: ""
                            appHost.activity.runOnUiThread {
                                transcribeBtn.isEnabled = true
                                transcribeBtn.text = "Transcribe in app"
                                // Only a non-empty result enables copy and save. An empty one
                                // shows a placeholder and leaves those buttons as they were.
                                if (text.isNotEmpty()) {
                                    previewText?.text = text
                                    enableOutputButtons(copyBtn, saveAsNoteBtn)
                                    AppLogger.info(TAG, "Direct transcription complete, length=${text.length}")
                                    DevDebugManager.logAction("VOICE_TRANSCRIBE_DIRECT", "Result length=${text.length}")
                                } else {
                                    previewText?.text = "(no speech detected)"
                                }
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, "transcribeBtn onResults: ${e.message}", e)
                            AppLogger.error(TAG, "transcribe onResults: ${e.message}")
                        } finally {
                            backgroundSpeechRecognizer?.destroy()
                            backgroundSpeechRecognizer = null
                        }
                    }
                    override fun onError(error: Int) {
                        try {
                            // Maps the numeric error to a label before posting, and the log line
                            // keeps the raw code next to it.
                            val msg = speechErrorMessage(error)
                            appHost.activity.runOnUiThread {
                                transcribeBtn.isEnabled = true
                                transcribeBtn.text = "Transcribe in app"
                                previewText?.text = "Transcription error: $msg"
                            }
                            AppLogger.error(TAG, "transcribe onError: $msg (code=$error)")
                        } finally {
                            backgroundSpeechRecognizer?.destroy()
                            backgroundSpeechRecognizer = null
                        }
                    }
                    override fun onEvent(eventType: Int, params: Bundle?) {}
                })
                // Recognition runs asynchronously. This listener's callbacks carry the rest of the
                // session.
                backgroundSpeechRecognizer?.startListening(startIntent)
                DevDebugManager.logAction("VOICE_TRANSCRIBE_DIRECT_START", "Direct SpeechRecognizer started")
            } catch (e: Exception) {
                Log.e(TAG, "transcribeBtn: ${e.message}", e)
                AppLogger.error(TAG, "transcribe btn: ${e.message}")
                Toast.makeText(appHost.activity, "Transcription error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }

        val pttBtn = tabView.findViewById<Button>(R.id.voiceNotePttBtn)
        // Touch-driven hold-to-speak. The press starts a session, and the result or error callback
        // resets the button.
        pttBtn?.setOnTouchListener { view, event ->
            when (event.action) {
                // Returning true on the press keeps this view the touch target, so the later UP or
                // CANCEL event reaches this listener.
                MotionEvent.ACTION_DOWN -> {
                    if (!appHost.hasPermission(AUDIO_PERMISSION)) {
                        Toast.makeText(appHost.activity, "Microphone permission required", Toast.LENGTH_SHORT).show()
                        appHost.requestPermission(AUDIO_PERMISSION)
                        return@setOnTouchListener true
                    }
                    pttActive = true
                    pttBtn.text = "● Listening…"
                    pttBtn.isPressed = true
                    previewText?.text = "Listening…"
                    // The session below destroys any tap-started recognizer, so the tap button is
                    // enabled again here instead of waiting for that session's callbacks.
                    if (transcribeBtn?.isEnabled == false) {
                        transcribeBtn.isEnabled = true
                        transcribeBtn.text = "Transcribe in app"
                    }
                    startBackgroundSpeechRecognizer(
                        onResult = { transcribedText ->
                            pttActive = false
                            pttBtn.text = "🎤 Hold to Speak"
                            pttBtn.isPressed = false
                            if (transcribedText.isNotEmpty()) {
                                previewText?.text = transcribedText
                                // Stored under a fixed key rather than a file path, so each new
                                // hold-to-speak result overwrites the previous one.
                                voiceNoteTranscriptionStore.setTranscription("ptt_last", transcribedText)
                                // Only the first 80 characters go to the debug log. A
                                // 200-character result logs its first 80.
                                DevDebugManager.logAction("VOICE_PTT_RESULT", "PTT result: ${transcribedText.take(80)}")
                                enableOutputButtons(copyBtn, saveAsNoteBtn)
                            } else {
                                previewText?.text = "(no speech detected)"
                            }
                        },
                        onError = { msg ->
                            pttActive = false
                            pttBtn.text = "🎤 Hold to Speak"
                            pttBtn.isPressed = false
                            previewText?.text = "PTT error: $msg"
                        }
                    )
                    true
                }
                // Release only changes the label. The recognizer keeps running until it reports a
                // result or an error, and those callbacks reset the button.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (pttActive) {
                        pttBtn.text = "🎤 Processing..."
                        pttBtn.isPressed = false
                    }
                    // Forwards the touch as a click, as accessibility services expect from views
                    // that handle raw touch events.
                    view.performClick()
                    true
                }
                else -> false
            }
        }

        copyBtn?.setOnClickListener {
            // Copies the trimmed preview text as shown. Empty or whitespace-only text copies
            // nothing and shows no toast.
            val text = previewText?.text?.toString()?.trim()
            if (!text.isNullOrEmpty()) {
                val clipboard = appHost.activity.getSystemService(Context.CLIPBOARD_SERVICE) as? android.content.ClipboardManager
                clipboard?.setPrimaryClip(android.content.ClipData.newPlainText("transcription", text))
                Toast.makeText(appHost.activity, "Copied to clipboard", Toast.LENGTH_SHORT).show()
            }
        }

        // Saves the preview text as a new local note and marks its id for sync only when addNote
        // reports success.
        saveAsNoteBtn?.setOnClickListener {
            val text = previewText?.text?.toString()?.trim()
            if (!text.isNullOrEmpty()) {
                val id = LocalNotesRepository.generateId()
                // Both stamps use the fixed pattern yyyy-MM-dd HH:mm:ss with the US locale, so
                // digits do not depend on the device language. Each takes its own Date(), so the
                // two can differ by the time between the calls.
                val createdAt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
                val updatedAt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
                val note = Note(
                    id = id,
                    title = "Transcription",
                    body = text,
                    category = "",
                    createdAt = createdAt,
                    updatedAt = updatedAt
                )
                val ok = localNotesRepository.addNote(note)
                if (ok) {
                    pendingSyncRepository.addPending(id)
                    Toast.makeText(appHost.activity, "Saved as note", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Enabling is one-way. Nothing in this controller disables these buttons again.
     */
    private fun enableOutputButtons(copyBtn: Button?, saveAsNoteBtn: Button?) {
        copyBtn?.isEnabled = true
        saveAsNoteBtn?.isEnabled = true
    }

    /**
     * Builds the saved-recordings list and its actions, then wires the header that shows or hides
     * the list.
     */
    private fun setupSavedList(tabView: android.view.View) {
        val voiceNoteListRecyclerView = tabView.findViewById<RecyclerView>(R.id.voiceNoteListRecyclerView)
        // The first directory scan runs on the calling thread while the tab is being bound.
        val initialList = loadVoiceNoteList()
        voiceNoteListAdapter = VoiceNoteListAdapter(
            initialList,
            onPlay = { item -> playVoiceNoteFile(item.path) },
            onSaveAsNote = { item: VoiceNoteItem ->
                val bodyText = item.transcription?.trim()?.takeIf { it.isNotEmpty() }
                    ?: "[Voice: ${item.path}]"
                val id = LocalNotesRepository.generateId()
                val createdAt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(item.timestampMs))
                val updatedAt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
                val note = Note(
                    id = id,
                    title = "Voice note",
                    body = bodyText,
                    category = "",
                    createdAt = createdAt,
                    updatedAt = updatedAt
                )
                val ok = localNotesRepository.addNote(note)
                if (ok) {
                    // As on the transcription path, the id is queued for sync only after the note
                    // was added.
                    pendingSyncRepository.addPending(id)
                    Toast.makeText(appHost.activity, "Saved as note", Toast.LENGTH_SHORT).show()
                }
            },
            onShare = { item: VoiceNoteItem ->
                try {
                    val file = File(item.path)
                    // The authority is the package name plus ".fileprovider". FileProvider throws
                    // IllegalArgumentException if no provider with that authority covers the file,
                    // and the catch below turns that into a toast.
                    val uri = FileProvider.getUriForFile(
                        appHost.activity,
                        "${appHost.appContext.packageName}.fileprovider",
                        file
                    )
                    // ACTION_VIEW with an audio MIME type opens the file in an audio app. The
                    // read-grant flag lets that app read the content URI.
                    val shareIntent = Intent(Intent.ACTION_VIEW).apply {
                        setDataAndType(uri, "audio/*")
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    appHost.activity.startActivity(shareIntent)
                } catch (e: Exception) {
                    Toast.makeText(appHost.activity, "Could not open: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            },
            onDelete = { item: VoiceNoteItem ->
                try {
                    // The transcription entry is removed before the file. The list is reloaded
                    // only when delete returns true, and any exception leaves both the list and
                    // the UI unchanged.
                    voiceNoteTranscriptionStore.removeTranscription(item.path)
                    val file = File(item.path)
                    if (file.delete()) refreshVoiceNoteList()
                } catch (_: Exception) { }
            }
        )
        voiceNoteListRecyclerView?.layoutManager = LinearLayoutManager(appHost.activity)
        voiceNoteListRecyclerView?.adapter = voiceNoteListAdapter

        tabView.findViewById<android.view.View>(R.id.voiceNoteSavedListHeader)?.setOnClickListener {
            // Each header tap flips the flag. Collapsing uses GONE, so the list takes no layout
            // space while hidden.
            voiceNoteSavedListExpanded = !voiceNoteSavedListExpanded
            val listView = voiceNoteListRecyclerView
            val expandCollapseLabel = tabView.findViewById<TextView>(R.id.voiceNoteSavedListExpandCollapse)
            if (voiceNoteSavedListExpanded) {
                listView?.visibility = android.view.View.VISIBLE
                expandCollapseLabel?.text = "▼ Collapse"
            } else {
                listView?.visibility = android.view.View.GONE
                expandCollapseLabel?.text = "▶ Expand"
            }
        }
    }

    /**
     * Starts a hold-to-speak session. Exactly one of onResult or onError is invoked per started
     * session, on the UI thread when it comes from a recognizer callback.
     */
    private fun startBackgroundSpeechRecognizer(
        onResult: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            // With no recognition service it reports through onError, so the caller's button reset
            // still runs.
            if (!SpeechRecognizer.isRecognitionAvailable(appHost.activity)) {
                onError("Speech recognition not available on this device")
                return
            }
            backgroundSpeechRecognizer?.destroy()
            backgroundSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(appHost.activity)
            backgroundSpeechRecognizer?.setRecognitionListener(object : RecognitionListener {
                override fun onReadyForSpeech(params: Bundle?) {}
                override fun onBeginningOfSpeech() {}
                override fun onRmsChanged(rmsdB: Float) {}
                override fun onBufferReceived(buffer: ByteArray?) {}
                override fun onEndOfSpeech() {}
                override fun onPartialResults(partialResults: Bundle?) {
                    val partial = partialResults
                        ?.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION)
                        ?.firstOrNull()
                    // Unlike the tap path, this uses isNullOrEmpty, so a whitespace-only partial
                    // is still shown.
                    if (!partial.isNullOrEmpty()) {
                        appHost.activity.runOnUiThread { previewText?.text = "$partial…" }
                    }
                }
                override fun onResults(results: Bundle?) {
                    // The hypothesis is not trimmed here, and an empty string means nothing was
                    // recognized.
                    val text = results
                        ?.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION)
                        ?.firstOrNull() ?: ""
                    // Clearing the field before the callback means onResult sees no active
                    // recognizer and may start a new session.
                    backgroundSpeechRecognizer?.destroy()
                    backgroundSpeechRecognizer = null
                    appHost.activity.runOnUiThread {
                        AppLogger.info(TAG, "PTT result: \"$text\"")
                        onResult(text)
                    }
                }
                override fun onError(error: Int) {
                    val msg = speechErrorMessage(error)
                    backgroundSpeechRecognizer?.destroy()
                    backgroundSpeechRecognizer = null
                    // The error label is computed off the UI update, and only the callback is
                    // posted to the UI thread.
                    appHost.activity.runOnUiThread { onError(msg) }
                }
                override fun onEvent(eventType: Int, params: Bundle?) {}
            })
            val intent = Intent(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE_MODEL, android.speech.RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                putExtra(android.speech.RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
                putExtra(android.speech.RecognizerIntent.EXTRA_MAX_RESULTS, 1)
                // Adds the calling package extra, which the tap path does not set.
                putExtra(android.speech.RecognizerIntent.EXTRA_CALLING_PACKAGE, appHost.appContext.packageName)
            }
            backgroundSpeechRecognizer?.startListening(intent)
            DevDebugManager.logAction("VOICE_PTT_START", "Background SpeechRecognizer started")
        } catch (e: Exception) {
            Log.e(TAG, "startBackgroundSpeechRecognizer: ${e.message}", e)
            onError("Failed to start: ${e.message}")
        }
    }

    private fun stopBackgroundSpeechRecognizer() {
        try {
            // stopListening asks the recognizer to stop capturing and finish processing the audio
            // it already has. A result or error callback still follows.
            backgroundSpeechRecognizer?.stopListening()
            DevDebugManager.logAction("VOICE_PTT_STOP", "Background SpeechRecognizer stop requested")
        } catch (e: Exception) {
            Log.w(TAG, "stopBackgroundSpeechRecognizer: ${e.message}")
        }
    }

    /**
     * Lists regular files in filesDir/voice_notes ending in .3gp or .m4a, newest first by
     * last-modified time. For example, a.3gp at 2000 ms and b.m4a at 5000 ms give [b, a], while
     * c.txt and a file named X.M4A are skipped because the suffix match is case-sensitive.
     */
    private fun loadVoiceNoteList(): List<VoiceNoteItem> {
        val dir = File(appHost.activity.filesDir, "voice_notes")
        if (!dir.exists()) return emptyList()
        val store = voiceNoteTranscriptionStore
        // listFiles returns null when the path cannot be read as a directory, and that null
        // becomes an empty list.
        return dir.listFiles()
            ?.filter { it.isFile && (it.name.endsWith(".3gp") || it.name.endsWith(".m4a")) }
            ?.map { file ->
                VoiceNoteItem(
                    path = file.absolutePath,
                    name = file.name,
                    timestampMs = file.lastModified(),
                    transcription = store.getTranscription(file.absolutePath)
                )
            }
            ?.sortedByDescending { it.timestampMs }
            ?: emptyList()
    }

    /**
     * Public so the host can reload the list directly. It replaces the adapter's contents with a
     * fresh scan.
     */
    fun refreshVoiceNoteList() {
        val updatedList = loadVoiceNoteList()
        voiceNoteListAdapter?.updateList(updatedList)
    }

    private fun playVoiceNoteFile(path: String) {
        try {
            // Any previous playback is released first, so at most one recording plays at a time.
            voiceNoteMediaPlayer?.release()
            voiceNoteMediaPlayer = null
            val player = MediaPlayer()
            // Stored at once, so a player whose setDataSource or prepare throws is still released
            // by the next playback or by onDestroy.
            voiceNoteMediaPlayer = player
            player.setDataSource(path)
            // prepare is synchronous and blocks the UI thread until the file is ready to play.
            player.prepare()
            // Completion releases whatever the field holds and clears it. Starting another
            // playback releases this player first, so its completion does not fire.
            player.setOnCompletionListener {
                voiceNoteMediaPlayer?.release()
                voiceNoteMediaPlayer = null
            }
            player.start()
        } catch (e: Exception) {
            Toast.makeText(appHost.activity, "Playback failed: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Maps the recognizer's error constants to short labels. Any other code is shown as "Error
     * code " followed by the number.
     */
    private fun speechErrorMessage(error: Int): String = when (error) {
        SpeechRecognizer.ERROR_AUDIO -> "Audio error"
        SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "Missing RECORD_AUDIO permission"
        SpeechRecognizer.ERROR_NETWORK -> "Network error"
        SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> "Network timeout"
        SpeechRecognizer.ERROR_NO_MATCH -> "No speech matched"
        SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> "Recognizer busy"
        SpeechRecognizer.ERROR_SERVER -> "Server error"
        SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "No speech input"
        else -> "Error code $error"
    }
}
