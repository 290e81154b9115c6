package com.fendalin.captureapp.voice

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import android.os.SystemClock
import android.util.Log
import com.fendalin.captureapp.console.AppLogger
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Records the microphone to an AAC .m4a file under files/voice_notes, the folder the Voice Note
 * tab lists. One recording at a time.
 */
class VoiceRecorder(private val context: Context) {

    companion object {
        private const val TAG = "VoiceRecorder"
        const val DIR_NAME = "voice_notes"

        /** The folder recordings are written to (files/voice_notes). */
        fun recordingsDir(context: Context): File = File(context.filesDir, DIR_NAME)
    }

    private var recorder: MediaRecorder? = null
    private var outputFile: File? = null
    private var startedAtMs = 0L
    private var stoppedAtMs = 0L

    /** True between a successful [start] and the next [stop]. */
    var isRecording: Boolean = false
        private set

    /**
     * Starts a new recording. Returns false when one is already running or the recorder could not
     * be prepared (no microphone, no permission); nothing is left behind in that case.
     */
    fun start(): Boolean {
        if (isRecording) return false
        val dir = recordingsDir(context)
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val file = File(dir, "voice_$stamp.m4a")
        var rec: MediaRecorder? = null
        return try {
            dir.mkdirs()
            rec = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
            rec.setAudioSource(MediaRecorder.AudioSource.MIC)
            rec.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            rec.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            rec.setAudioEncodingBitRate(96_000)
            rec.setAudioSamplingRate(44_100)
            rec.setOutputFile(file.absolutePath)
            rec.prepare()
            rec.start()
            recorder = rec
            outputFile = file
            startedAtMs = SystemClock.elapsedRealtime()
            stoppedAtMs = 0L
            isRecording = true
            AppLogger.info(TAG, "Recording started: ${file.name}")
            true
        } catch (e: Exception) {
            Log.e(TAG, "start failed: ${e.message}", e)
            AppLogger.error(TAG, "start failed: ${e.message}")
            try { rec?.release() } catch (_: Exception) {}
            file.delete()
            false
        }
    }

    /**
     * Stops the recording and returns the file's absolute path, or null when nothing was
     * recording or the recorder captured no audio (the empty file is then deleted).
     */
    fun stop(): String? {
        val rec = recorder ?: return null
        val file = outputFile
        recorder = null
        outputFile = null
        isRecording = false
        stoppedAtMs = SystemClock.elapsedRealtime()
        return try {
            rec.stop()
            AppLogger.info(TAG, "Recording stopped: ${file?.name} (${elapsedSeconds()}s)")
            file?.absolutePath
        } catch (e: Exception) {
            // MediaRecorder.stop throws when no valid audio was received.
            Log.w(TAG, "stop failed: ${e.message}")
            AppLogger.warn(TAG, "stop failed: ${e.message}")
            file?.delete()
            null
        } finally {
            try { rec.release() } catch (_: Exception) {}
        }
    }

    /** Seconds recorded so far, or the length of the last recording once stopped; 0 before any. */
    fun elapsedSeconds(): Int {
        if (startedAtMs == 0L) return 0
        val end = if (isRecording) SystemClock.elapsedRealtime() else stoppedAtMs
        return ((end - startedAtMs).coerceAtLeast(0L) / 1000L).toInt()
    }
}
