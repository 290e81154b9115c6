package com.fendalin.captureapp.ui.voicememo

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.databinding.ActivityVoiceMemoBinding
import com.fendalin.captureapp.logging.ActivityLogger
import com.fendalin.captureapp.notes.LocalNotesRepository
import com.fendalin.captureapp.notes.Note
import com.fendalin.captureapp.notes.setupQuickAddFab
import com.fendalin.captureapp.offline.PendingSyncRepository
import com.fendalin.captureapp.settings.SettingsPreferences
import com.fendalin.captureapp.theme.FttThemedAppCompatActivity
import com.fendalin.captureapp.theme.FttToolbarHelper
import com.fendalin.captureapp.ui.common.FttScrollableListDefaults
import com.fendalin.captureapp.voice.VoiceNoteItem
import com.fendalin.captureapp.voice.VoiceNoteListAdapter
import com.fendalin.captureapp.voice.VoiceNoteTranscriptionStore
import com.fendalin.captureapp.voice.VoiceRecorder
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Standalone Voice Memo screen: record and stop memos, list the saved recordings (play, save as
 * note, open, delete) and start or stop hotword listening through [VoiceMemoService].
 */
class VoiceMemoActivity : FttThemedAppCompatActivity() {

    companion object {
        private const val TAG = "VoiceMemoActivity"
        private const val TAB_ID = "voiceMemoTab"
        private const val AUDIO_PERMISSION_REQUEST = 7301
    }

    private lateinit var binding: ActivityVoiceMemoBinding
    private lateinit var recorder: VoiceRecorder
    private lateinit var transcriptionStore: VoiceNoteTranscriptionStore
    private lateinit var adapter: VoiceNoteListAdapter
    private var player: MediaPlayer? = null
    private val tickHandler = Handler(Looper.getMainLooper())
    private var openedAtMs = 0L
    private var transcriptReceiver: BroadcastReceiver? = null

    private val tick = object : Runnable {
        override fun run() {
            if (recorder.isRecording) {
                val s = recorder.elapsedSeconds()
                binding.voiceStatus.text = "Recording %d:%02d".format(s / 60, s % 60)
                tickHandler.postDelayed(this, 1000L)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            binding = ActivityVoiceMemoBinding.inflate(layoutInflater)
            setContentView(binding.root)
            openedAtMs = System.currentTimeMillis()
            ActivityLogger.trackOpen(this, TAB_ID)
            FttToolbarHelper.setup(this, binding.voiceToolbar, "Voice Memo")

            recorder = VoiceRecorder(this)
            transcriptionStore = VoiceNoteTranscriptionStore(filesDir)
            adapter = VoiceNoteListAdapter(
                loadRecordings(),
                onPlay = { play(it) },
                onSaveAsNote = { saveAsNote(it) },
                onShare = { open(it) },
                onDelete = { delete(it) }
            )
            FttScrollableListDefaults.applyStandardList(binding.voiceRecycler)
            binding.voiceRecycler.adapter = adapter

            binding.voiceStopRecord.isEnabled = false
            binding.voiceStartRecord.setOnClickListener { startRecording() }
            binding.voiceStopRecord.setOnClickListener { stopRecording() }

            val prefs = SettingsPreferences(this)
            prefs.getVoiceHotword()?.takeIf { it.isNotBlank() }?.let { binding.voiceHotwordInput.setText(it) }
            binding.voiceStartListen.setOnClickListener { startListening(prefs) }
            binding.voiceStopListen.setOnClickListener {
                startService(Intent(this, VoiceMemoService::class.java).setAction(VoiceMemoService.ACTION_STOP_LISTEN))
                binding.voiceStatus.text = "Listening stopped"
            }
            setupQuickAddFab("Voice Memo")
            registerTranscriptReceiver()
            binding.voiceStatus.text = "Ready"
        } catch (e: Exception) {
            ActivityLogger.trackError(this, TAB_ID, "onCreate failed", e)
            Toast.makeText(this, "Could not open Voice Memo: ${e.message}", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    override fun onDestroy() {
        tickHandler.removeCallbacksAndMessages(null)
        if (::recorder.isInitialized && recorder.isRecording) recorder.stop()
        player?.release()
        player = null
        transcriptReceiver?.let { try { unregisterReceiver(it) } catch (_: Exception) {} }
        try { ActivityLogger.trackClose(this, TAB_ID, System.currentTimeMillis() - openedAtMs) } catch (_: Exception) {}
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == AUDIO_PERMISSION_REQUEST) {
            binding.voiceStatus.text = if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED)
                "Microphone allowed. Tap again to start." else "Microphone permission denied."
        }
    }

    private fun hasAudioPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) return true
        binding.voiceStatus.text = "Microphone permission required."
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), AUDIO_PERMISSION_REQUEST)
        return false
    }

    private fun startRecording() {
        if (!hasAudioPermission()) return
        if (recorder.start()) {
            binding.voiceStartRecord.isEnabled = false
            binding.voiceStopRecord.isEnabled = true
            binding.voiceStatus.text = "Recording 0:00"
            tickHandler.post(tick)
        } else {
            binding.voiceStatus.text = "Failed to start recording."
        }
    }

    private fun stopRecording() {
        val path = recorder.stop()
        tickHandler.removeCallbacks(tick)
        binding.voiceStartRecord.isEnabled = true
        binding.voiceStopRecord.isEnabled = false
        binding.voiceStatus.text = if (path != null) "Saved ${File(path).name} (${recorder.elapsedSeconds()}s)" else "No recording."
        refreshList()
    }

    private fun startListening(prefs: SettingsPreferences) {
        if (!hasAudioPermission()) return
        val hotword = binding.voiceHotwordInput.text?.toString()?.trim()?.takeIf { it.isNotEmpty() } ?: VoiceMemoService.DEFAULT_HOTWORD
        prefs.setVoiceHotword(hotword)
        val intent = Intent(this, VoiceMemoService::class.java).apply {
            action = VoiceMemoService.ACTION_LISTEN
            putExtra(VoiceMemoService.EXTRA_HOTWORD, hotword)
            prefs.getVoiceSaveHotword()?.takeIf { it.isNotBlank() }?.let { putExtra(VoiceMemoService.EXTRA_SAVE_HOTWORD, it) }
            putExtra(VoiceMemoService.EXTRA_LISTEN_CYCLE_SOUND, prefs.getVoiceHotwordListenCycleSound())
        }
        try {
            startService(intent)
            binding.voiceStatus.text = "Listening for \"$hotword\""
        } catch (e: Exception) {
            binding.voiceStatus.text = "Failed to start listening: ${e.message}"
            AppLogger.error(TAG, "startListening: ${e.message}")
        }
    }

    private fun registerTranscriptReceiver() {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val text = intent?.getStringExtra(VoiceMemoService.EXTRA_TRANSCRIPTION_TEXT) ?: return
                binding.voiceStatus.text = "Heard: $text"
            }
        }
        val filter = IntentFilter(VoiceMemoService.ACTION_TRANSCRIPTION)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiver, filter)
        }
        transcriptReceiver = receiver
    }

    /** Recordings in files/voice_notes (.m4a and .3gp), newest first. */
    private fun loadRecordings(): List<VoiceNoteItem> =
        VoiceRecorder.recordingsDir(this).listFiles()
            ?.filter { it.isFile && (it.name.endsWith(".m4a") || it.name.endsWith(".3gp")) }
            ?.map { VoiceNoteItem(it.absolutePath, it.name, it.lastModified(), transcriptionStore.getTranscription(it.absolutePath)) }
            ?.sortedByDescending { it.timestampMs }
            ?: emptyList()

    private fun refreshList() = adapter.updateList(loadRecordings())

    private fun play(item: VoiceNoteItem) {
        try {
            player?.release()
            player = MediaPlayer()
            player?.apply {
                setDataSource(item.path)
                prepare()
                setOnCompletionListener { player?.release(); player = null }
                start()
            }
            binding.voiceStatus.text = "Playing ${item.name}"
        } catch (e: Exception) {
            player?.release()
            player = null
            Toast.makeText(this, "Playback failed: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun saveAsNote(item: VoiceNoteItem) {
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        val body = item.transcription?.trim()?.takeIf { it.isNotEmpty() } ?: "[Voice memo: ${item.name}]"
        val note = Note(LocalNotesRepository.generateId(), "Voice memo", body, "Voice", now, now)
        if (LocalNotesRepository(this).addNote(note)) {
            PendingSyncRepository(this).addPending(note.id)
            Toast.makeText(this, "Saved as note (pending sync)", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, "Failed to save note", Toast.LENGTH_SHORT).show()
        }
    }

    private fun open(item: VoiceNoteItem) {
        try {
            val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", File(item.path))
            startActivity(Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "audio/*")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            })
        } catch (e: Exception) {
            Toast.makeText(this, "Could not open: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun delete(item: VoiceNoteItem) {
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("Delete recording?")
            .setMessage(item.name)
            .setPositiveButton("Delete") { _, _ ->
                transcriptionStore.removeTranscription(item.path)
                if (File(item.path).delete()) refreshList()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
