/*
 * Runs a voice memo tab with three parts: manual recording through VoiceRecorder with MediaPlayer
 * playback, hotword listening controlled by intents sent to VoiceMemoService, and a transcript log
 * fed by broadcasts. bind must run first, because it creates the repositories and the recorder
 * that every click handler and onDestroy use, and then sets up each section. The transcript entry
 * list is shared state: the transcription receiver appends to it, while the export button, the
 * save button and the save-and-new broadcast all pass through persistVoiceHotwordTranscriptAsNote.
 * That method clears the list only after the note is stored, and refreshVoiceHotwordTranscriptUi
 * then redraws it. Each saved note, manual or transcript, is also queued in PendingSyncRepository
 * by its id.
 */
package com.fendalin.captureapp.tabs

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.debug.DevDebugManager
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.host.TabController
import com.fendalin.captureapp.notes.LocalNotesRepository
import com.fendalin.captureapp.notes.Note
import com.fendalin.captureapp.offline.PendingSyncRepository
import com.fendalin.captureapp.ui.voicememo.VoiceMemoService
import com.fendalin.captureapp.voice.VoiceRecorder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class VoiceMemoTabController(private val appHost: AppHost) : TabController {

    /**
     * Becomes true only if the repository and recorder constructors do not throw, because the
     * three setup methods catch their own exceptions and never propagate them to bind.
     */
    private var _isBound = false
    override val isBound: Boolean get() = _isBound

    /**
     * Kept so refreshHotwordTranscriptUi can redraw without being passed a view; it stays null
     * until bind assigns it.
     */
    private var boundTabView: View? = null

    // Repositories (initialized in bind)
    private lateinit var localNotesRepository: LocalNotesRepository
    private lateinit var pendingSyncRepository: PendingSyncRepository

    // Manual recording state
    private lateinit var memoVoiceRecorder: VoiceRecorder
    /**
     * Holds the path returned by the recorder's stop; null means there is nothing to save or play,
     * and the save and play handlers return early in that case.
     */
    private var memoLastPath: String? = null
    /**
     * At most one player is kept; it is released before a new one is made, when playback
     * completes, and in onDestroy.
     */
    private var memoMediaPlayer: MediaPlayer? = null
    /**
     * Bound to the main looper so the tick runnable can write to the status TextView from the UI
     * thread.
     */
    private val memoTickHandler = Handler(Looper.getMainLooper())
    /**
     * Assigned in setupManualRecordingSection before the button listeners are attached, which is
     * what the non-null assertions in the record and stop handlers depend on.
     */
    private var memoTickRunnable: Runnable? = null

    /**
     * Both receivers are kept in fields so they can be unregistered in onDestroy and before
     * setupHotwordTranscriptLog registers new ones.
     */
    private var voiceHotwordTranscriptReceiver: BroadcastReceiver? = null
    private var voiceHotwordSaveAndNewReceiver: BroadcastReceiver? = null
    /**
     * Each entry has the form "[HH:mm:ss] text". Entries survive rebinding of the same controller
     * and are removed only by a successful save or by the clear button.
     */
    internal val voiceHotwordTranscriptEntries = mutableListOf<String>()

    companion object {
        private const val TAG = "VoiceMemoTabController"
        private const val AUDIO_PERMISSION = "android.permission.RECORD_AUDIO"
    }

    /**
     * Repositories and the recorder are created before the sections are set up, because their
     * handlers read these lateinit fields. An exception from any constructor goes to the crash
     * screen and leaves the tab unbound.
     */
    override fun bind(tabView: View) {
        try {
            localNotesRepository = LocalNotesRepository(appHost.activity)
            pendingSyncRepository = PendingSyncRepository(appHost.activity)
            memoVoiceRecorder = VoiceRecorder(tabView.context)
            boundTabView = tabView

            setupManualRecordingSection(tabView)
            setupHotwordSection(tabView)
            setupHotwordTranscriptLog(tabView)

            _isBound = true
        } catch (e: Exception) {
            Log.e(TAG, "bind: ${e.message}", e)
            AppLogger.error(TAG, "bind: ${e.message}")
            appHost.showCrashScreen(e, "Voice Memo Tab Bind")
        }
    }

    override fun onTabSelected() {
        // Nothing to refresh on tab select
    }

    override fun onConfigRefreshed() {
        // Nothing to refresh on config change
    }

    /**
     * No re-check happens here, so after granting the microphone permission the user has to tap
     * Record or Start Hotword again.
     */
    override fun onPermissionResult(permission: String, granted: Boolean) {
        // Voice Memo tab doesn't react to permission results
    }

    override fun onDestroy() {
        try {
            // A null token removes every pending tick, so the runnable cannot touch the views
            // after the tab is gone.
            memoTickHandler.removeCallbacksAndMessages(null)
            memoVoiceRecorder.stop()
            memoMediaPlayer?.release()
            memoMediaPlayer = null
            // Each unregister has its own try because unregistering a receiver that is not
            // registered throws; one failure therefore does not skip the other.
            voiceHotwordTranscriptReceiver?.let {
                try { appHost.activity.unregisterReceiver(it) } catch (_: Exception) {}
            }
            voiceHotwordSaveAndNewReceiver?.let {
                try { appHost.activity.unregisterReceiver(it) } catch (_: Exception) {}
            }
        } catch (e: Exception) {
            Log.w(TAG, "onDestroy: ${e.message}")
        }
    }

    // ── Manual recording ──────────────────────────────────────────────────────

    private fun setupManualRecordingSection(tabView: View) {
        try {
            val recordBtn = tabView.findViewById<Button>(R.id.voiceMemoManualRecordBtn)
            val stopBtn   = tabView.findViewById<Button>(R.id.voiceMemoManualStopBtn)
            val statusTv  = tabView.findViewById<TextView>(R.id.voiceMemoManualStatusText)
            val saveBtn   = tabView.findViewById<Button>(R.id.voiceMemoManualSaveBtn)
            val playBtn   = tabView.findViewById<Button>(R.id.voiceMemoManualPlayBtn)

            // Each tick shows the elapsed time as minutes and zero-padded seconds, so 75 seconds
            // gives "Recording 1:15". It reposts itself only while isRecording is true, which
            // means the loop also ends on its own once recording stops.
            memoTickRunnable = object : Runnable {
                override fun run() {
                    try {
                        val rec = memoVoiceRecorder
                        if (rec.isRecording) {
                            val elapsed = rec.elapsedSeconds()
                            statusTv?.text = "Recording %d:%02d".format(elapsed / 60, elapsed % 60)
                            memoTickHandler.postDelayed(this, 1000)
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "memo tick: ${e.message}", e)
                    }
                }
            }

            recordBtn?.setOnClickListener {
                // Without the permission, the handler requests it and returns without starting a
                // recording.
                if (!appHost.hasPermission(AUDIO_PERMISSION)) {
                    statusTv?.text = "Microphone permission required."
                    appHost.requestPermission(AUDIO_PERMISSION, "Microphone access is needed to record voice memos.")
                    return@setOnClickListener
                }
                // start reports success as a Boolean. On success only Stop stays enabled, and
                // memoLastPath is cleared so an earlier file cannot be saved or played during the
                // new recording. Posting the runnable makes the first tick run at once and
                // schedule the next one a second later.
                if (memoVoiceRecorder.start()) {
                    recordBtn.isEnabled = false
                    stopBtn?.isEnabled = true
                    saveBtn?.isEnabled = false
                    playBtn?.isEnabled = false
                    memoLastPath = null
                    statusTv?.text = "Recording 0:00"
                    memoTickHandler.post(memoTickRunnable!!)
                    appHost.sendLog("Voice memo recording started", "info")
                } else {
                    statusTv?.text = "Failed to start recording."
                }
            }

            stopBtn?.setOnClickListener {
                // stop returns the file path, or null when nothing was captured, and that result
                // decides whether Save and Play are enabled. elapsedSeconds is read after stop, so
                // the logged duration is whatever the recorder reports once stopped.
                memoLastPath = memoVoiceRecorder.stop()
                memoTickHandler.removeCallbacks(memoTickRunnable!!)
                recordBtn?.isEnabled = true
                stopBtn.isEnabled = false
                saveBtn?.isEnabled = memoLastPath != null
                playBtn?.isEnabled = memoLastPath != null
                statusTv?.text = if (memoLastPath != null) "Saved. Tap Save as note or Play." else "No recording."
                val secs = memoVoiceRecorder.elapsedSeconds()
                AppLogger.info(TAG, "Voice memo stopped: duration=${secs}s")
                appHost.sendLog("Voice memo recording stopped (${secs}s)", "info")
            }

            saveBtn?.setOnClickListener {
                // Only the file name is kept in the note body, so a path ending in "/memo_1.m4a"
                // gives the content "[Voice memo: memo_1.m4a]".
                val path = memoLastPath ?: return@setOnClickListener
                try {
                    val id = LocalNotesRepository.generateId()
                    val fileName = path.substringAfterLast('/')
                    val content = "[Voice memo: $fileName]"
                    // The pattern uses Locale.US so the digits are ASCII whatever the device
                    // locale is. The two timestamps are formatted separately and can differ if the
                    // second changes between the calls.
                    val createdAt = java.text.SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", java.util.Locale.US
                    ).format(java.util.Date())
                    val updatedAt = java.text.SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", java.util.Locale.US
                    ).format(java.util.Date())
                    val note = Note(id, "Voice memo", content, "", createdAt, updatedAt)
                    // The note is queued for sync only if addNote reports success. Save is then
                    // disabled so the same recording is not added twice; a false result shows no
                    // message.
                    if (localNotesRepository.addNote(note)) {
                        pendingSyncRepository.addPending(note.id)
                        saveBtn.isEnabled = false
                        Toast.makeText(appHost.activity, "Saved as note (pending sync)", Toast.LENGTH_SHORT).show()
                        appHost.sendLog("Voice memo saved as note", "info")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "saveBtn: ${e.message}", e)
                    AppLogger.error(TAG, "saveBtn: ${e.message}")
                    Toast.makeText(appHost.activity, "Save failed: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }

            playBtn?.setOnClickListener {
                val path = memoLastPath ?: return@setOnClickListener
                try {
                    // The previous player is released first so repeated taps do not leave
                    // overlapping playback. prepare is synchronous, so setDataSource errors and
                    // prepare errors both reach the catch.
                    memoMediaPlayer?.release()
                    memoMediaPlayer = null
                    memoMediaPlayer = MediaPlayer()
                    memoMediaPlayer?.apply {
                        setDataSource(path)
                        prepare()
                        // The completion listener releases the player and clears the field, so a
                        // later onDestroy or Play does not release it a second time.
                        setOnCompletionListener { memoMediaPlayer?.release(); memoMediaPlayer = null }
                        start()
                    }
                } catch (e: Exception) {
                    // Releases a player that was created but failed during setup or start.
                    memoMediaPlayer?.release()
                    memoMediaPlayer = null
                    Log.e(TAG, "playBtn: ${e.message}", e)
                    Toast.makeText(appHost.activity, "Playback failed: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "setupManualRecordingSection: ${e.message}", e)
            AppLogger.error(TAG, "setupManualRecordingSection: ${e.message}")
        }
    }

    // ── Hotword Section ───────────────────────────────────────────────────────

    private fun setupHotwordSection(tabView: View) {
        try {
            val hotwordInput   = tabView.findViewById<EditText?>(R.id.voiceHotwordInput)
            val savePhraseInput = tabView.findViewById<EditText?>(R.id.voiceHotwordSavePhraseInput)
            val stopWordInput  = tabView.findViewById<EditText?>(R.id.voiceHotwordStopWordInput)
            val cycleSoundChk  = tabView.findViewById<CheckBox?>(R.id.voiceHotwordListenCycleSoundCheck)
            val startBtn       = tabView.findViewById<Button?>(R.id.voiceHotwordStartBtn)
            val stopBtn        = tabView.findViewById<Button?>(R.id.voiceHotwordStopBtn)
            val pauseBtn       = tabView.findViewById<Button?>(R.id.voiceHotwordPauseBtn)
            val exportBtn      = tabView.findViewById<Button?>(R.id.voiceHotwordExportBtn)
            val statusText     = tabView.findViewById<TextView?>(R.id.voiceHotwordStatusText)

            // Restore saved config
            val savedHotword = appHost.settingsPreferences.getVoiceHotword()
            // A blank stored hotword leaves the input untouched. The stop word is never stored or
            // restored; it is sent only as an intent extra.
            if (!savedHotword.isNullOrEmpty()) hotwordInput?.setText(savedHotword)
            appHost.settingsPreferences.getVoiceSaveHotword()?.let { savePhraseInput?.setText(it) }
            cycleSoundChk?.isChecked = appHost.settingsPreferences.getVoiceHotwordListenCycleSound()

            startBtn?.setOnClickListener {
                if (!appHost.hasPermission(AUDIO_PERMISSION)) {
                    Toast.makeText(appHost.activity, "Microphone permission required", Toast.LENGTH_SHORT).show()
                    appHost.requestPermission(AUDIO_PERMISSION)
                    return@setOnClickListener
                }
                // An empty hotword field falls back to "hey toolkit", and that fallback is what
                // gets saved to settings.
                val phrase = hotwordInput?.text?.toString()?.trim()?.takeIf { it.isNotEmpty() } ?: "hey toolkit"
                appHost.settingsPreferences.setVoiceHotword(phrase)

                // A blank save phrase is stored as null, which clears any earlier saved value.
                val savePhrase = savePhraseInput?.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }
                appHost.settingsPreferences.setVoiceSaveHotword(savePhrase)

                val stopWord = stopWordInput?.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }
                val cycleSound = cycleSoundChk?.isChecked ?: false
                appHost.settingsPreferences.setVoiceHotwordListenCycleSound(cycleSound)

                try {
                    // Optional extras are omitted rather than sent empty, so the service sees
                    // save_hotword and stop_word only when the user filled them in.
                    val intent = Intent(appHost.activity, VoiceMemoService::class.java).apply {
                        action = "com.fendalin.captureapp.voice.LISTEN"
                        putExtra("hotword", phrase)
                        if (!savePhrase.isNullOrEmpty()) putExtra("save_hotword", savePhrase)
                        if (!stopWord.isNullOrEmpty()) putExtra("stop_word", stopWord)
                        putExtra("listen_cycle_sound", cycleSound)
                    }
                    appHost.activity.startService(intent)
                    // With hotword "hey toolkit" and stop word "done", the status reads Service:
                    // running • hotword: "hey toolkit" • stop: "done".
                    val stopInfo = if (!stopWord.isNullOrEmpty()) " • stop: \"$stopWord\"" else ""
                    statusText?.text = "Service: running • hotword: \"$phrase\"$stopInfo"
                    DevDebugManager.logAction("VOICE_HOTWORD_START", "Hotword service started: $phrase")
                } catch (e: Exception) {
                    statusText?.text = "Failed to start: ${e.message}"
                    Log.e(TAG, "voiceHotwordStartBtn: ${e.message}", e)
                }
            }

            stopBtn?.setOnClickListener {
                try {
                    val intent = Intent(appHost.activity, VoiceMemoService::class.java).apply {
                        action = "com.fendalin.captureapp.voice.STOP_LISTEN"
                    }
                    appHost.activity.startService(intent)
                    statusText?.text = "Service: stopped"
                    DevDebugManager.logAction("VOICE_HOTWORD_STOP", "Hotword service stopped")
                } catch (e: Exception) {
                    statusText?.text = "Stop failed: ${e.message}"
                    Log.w(TAG, "voiceHotwordStopBtn: ${e.message}")
                }
            }

            // Pause sends the same STOP_LISTEN action as Stop and differs only in the status text
            // and debug log. Resuming means tapping Start again, which rereads all the inputs.
            pauseBtn?.setOnClickListener {
                try {
                    val intent = Intent(appHost.activity, VoiceMemoService::class.java).apply {
                        action = "com.fendalin.captureapp.voice.STOP_LISTEN"
                    }
                    appHost.activity.startService(intent)
                    statusText?.text = "Service: paused — tap Start Hotword to resume"
                    DevDebugManager.logAction("VOICE_HOTWORD_PAUSE", "Hotword service paused")
                } catch (e: Exception) {
                    Log.w(TAG, "voiceHotwordPauseBtn: ${e.message}")
                }
            }

            exportBtn?.setOnClickListener {
                try {
                    // The UI is redrawn only on success, because that is the only case in which
                    // the entry list was cleared.
                    if (persistVoiceHotwordTranscriptAsNote()) {
                        refreshVoiceHotwordTranscriptUi(tabView)
                        Toast.makeText(appHost.activity, "Transcript exported as note", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "voiceHotwordExportBtn: ${e.message}", e)
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "setupHotwordSection: ${e.message}")
        }
    }

    // ── Hotword Transcript Log ────────────────────────────────────────────────

    private fun setupHotwordTranscriptLog(tabView: View) {
        try {
            val saveBtn  = tabView.findViewById<Button?>(R.id.voiceHotwordTranscriptSaveBtn)
            val clearBtn = tabView.findViewById<Button?>(R.id.voiceHotwordTranscriptClearBtn)
            // This one formatter is shared by every transcription broadcast. Receivers registered
            // without a handler run on the main thread, so calls to it do not overlap.
            val sdf = SimpleDateFormat("HH:mm:ss", Locale.US)

            // Any earlier receivers are removed first so rebinding does not leave two receivers
            // appending each entry twice.
            voiceHotwordTranscriptReceiver?.let {
                try { appHost.activity.unregisterReceiver(it) } catch (_: Exception) {}
            }
            voiceHotwordSaveAndNewReceiver?.let {
                try { appHost.activity.unregisterReceiver(it) } catch (_: Exception) {}
            }

            voiceHotwordTranscriptReceiver = object : BroadcastReceiver() {
                override fun onReceive(ctx: Context?, intent: Intent?) {
                    if (intent == null) return
                    try {
                        // A broadcast without text is ignored, and a missing timestamp falls back
                        // to the current time. A message "buy milk" at 14:05:09 becomes
                        // "[14:05:09] buy milk".
                        val text = intent.getStringExtra("transcription_text") ?: return
                        val ts   = intent.getLongExtra("transcription_ts", System.currentTimeMillis())
                        val formatted = "[${sdf.format(Date(ts))}] $text"
                        voiceHotwordTranscriptEntries.add(formatted)
                        refreshVoiceHotwordTranscriptUi(tabView)
                        DevDebugManager.logAction("VOICE_TRANSCRIPT_ENTRY", "Entry appended: ${text.take(60)}")
                    } catch (e: Exception) {
                        Log.e(TAG, "transcriptReceiver: ${e.message}", e)
                    }
                }
            }

            voiceHotwordSaveAndNewReceiver = object : BroadcastReceiver() {
                override fun onReceive(ctx: Context?, intent: Intent?) {
                    try {
                        // With an empty list the handler does nothing, which avoids the "Nothing
                        // to save" toast that persistVoiceHotwordTranscriptAsNote would otherwise
                        // show.
                        if (intent?.action != "com.fendalin.captureapp.VOICE_SAVE_AND_NEW") return
                        appHost.activity.runOnUiThread {
                            if (voiceHotwordTranscriptEntries.isNotEmpty()) {
                                if (persistVoiceHotwordTranscriptAsNote()) {
                                    refreshVoiceHotwordTranscriptUi(tabView)
                                    DevDebugManager.logAction("VOICE_SAVE_PHRASE", "Save-and-new broadcast handled")
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "voiceHotwordSaveAndNewReceiver: ${e.message}", e)
                    }
                }
            }

            val filter = IntentFilter("com.fendalin.captureapp.VOICE_TRANSCRIPTION")
            val saveAndNewFilter = IntentFilter("com.fendalin.captureapp.VOICE_SAVE_AND_NEW")
            // From API 33 a receiver-export flag can be passed; RECEIVER_NOT_EXPORTED keeps
            // broadcasts from other apps out. Older versions use the two-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appHost.activity.registerReceiver(
                    voiceHotwordTranscriptReceiver, filter, Context.RECEIVER_NOT_EXPORTED
                )
                appHost.activity.registerReceiver(
                    voiceHotwordSaveAndNewReceiver, saveAndNewFilter, Context.RECEIVER_NOT_EXPORTED
                )
            } else {
                appHost.activity.registerReceiver(voiceHotwordTranscriptReceiver, filter)
                appHost.activity.registerReceiver(voiceHotwordSaveAndNewReceiver, saveAndNewFilter)
            }

            // The first render shows any entries still held from an earlier bind, or the
            // placeholder text when there are none.
            refreshVoiceHotwordTranscriptUi(tabView)

            saveBtn?.setOnClickListener {
                try {
                    if (persistVoiceHotwordTranscriptAsNote()) {
                        refreshVoiceHotwordTranscriptUi(tabView)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "voiceHotwordTranscriptSaveBtn: ${e.message}", e)
                    Toast.makeText(appHost.activity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }

            // Clear drops the entries without saving them.
            clearBtn?.setOnClickListener {
                try {
                    voiceHotwordTranscriptEntries.clear()
                    refreshVoiceHotwordTranscriptUi(tabView)
                    DevDebugManager.logAction("VOICE_TRANSCRIPT_CLEARED", "Transcript log cleared")
                } catch (e: Exception) {
                    Log.e(TAG, "voiceHotwordTranscriptClearBtn: ${e.message}", e)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "setupHotwordTranscriptLog: ${e.message}", e)
        }
    }

    /**
     * Redraws the log and the count from the shared list. With one entry the count reads "1
     * entry", and with zero it reads "0 entries".
     */
    private fun refreshVoiceHotwordTranscriptUi(tabView: View) {
        try {
            val log  = tabView.findViewById<TextView?>(R.id.voiceHotwordTranscriptLog)
            val count = tabView.findViewById<TextView?>(R.id.voiceHotwordTranscriptEntryCount)

            if (voiceHotwordTranscriptEntries.isEmpty()) {
                log?.text = "(No entries yet — start the hotword service and speak)"
            } else {
                log?.text = voiceHotwordTranscriptEntries.joinToString("\n\n")
            }
            count?.text = "${voiceHotwordTranscriptEntries.size} ${if (voiceHotwordTranscriptEntries.size == 1) "entry" else "entries"}"

            // Auto-scroll to bottom
            val scroll = log?.parent as? android.widget.ScrollView
            scroll?.post { scroll.fullScroll(View.FOCUS_DOWN) }
        } catch (e: Exception) {
            Log.w(TAG, "refreshVoiceHotwordTranscriptUi: ${e.message}")
        }
    }

    /**
     * Returns true only when the note was stored. The list is cleared only on that path, so a
     * failed or thrown save keeps the entries for another try. Each caller uses the result to
     * decide whether to redraw.
     */
    private fun persistVoiceHotwordTranscriptAsNote(): Boolean {
        try {
            if (voiceHotwordTranscriptEntries.isEmpty()) {
                Toast.makeText(appHost.activity, "Nothing to save", Toast.LENGTH_SHORT).show()
                return false
            }
            val count   = voiceHotwordTranscriptEntries.size
            val content = voiceHotwordTranscriptEntries.joinToString("\n\n")
            // The title has minute precision, while createdAt and updatedAt carry seconds.
            // Transcript notes pass "Voice" as the fourth Note argument, whereas manual memos pass
            // an empty string.
            val title   = "Hotword Transcript — ${SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date())}"
            val id = LocalNotesRepository.generateId()
            val createdAt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
            val updatedAt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
            val note = Note(id, title, content, "Voice", createdAt, updatedAt)
            if (localNotesRepository.addNote(note)) {
                pendingSyncRepository.addPending(note.id)
                voiceHotwordTranscriptEntries.clear()
                Toast.makeText(
                    appHost.activity,
                    "Saved $count ${if (count == 1) "entry" else "entries"} as note",
                    Toast.LENGTH_SHORT
                ).show()
                DevDebugManager.logAction("VOICE_TRANSCRIPT_SAVED", "$count entries saved as note")
                return true
            }
            Toast.makeText(appHost.activity, "Failed to save note", Toast.LENGTH_SHORT).show()
            return false
        } catch (e: Exception) {
            Log.e(TAG, "persistVoiceHotwordTranscriptAsNote: ${e.message}", e)
            Toast.makeText(appHost.activity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            return false
        }
    }

    // ── Public API ────────────────────────────────────────────────────────────

    fun refreshHotwordTranscriptUi() {
        // Lets other code redraw the transcript log; it returns with no effect until bind has
        // stored the tab view.
        val tabView = boundTabView ?: return
        refreshVoiceHotwordTranscriptUi(tabView)
    }
}
