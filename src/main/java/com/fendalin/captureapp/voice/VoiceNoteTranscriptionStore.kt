package com.fendalin.captureapp.voice

import android.util.Log
import com.fendalin.captureapp.console.AppLogger
import java.io.File
import org.json.JSONObject

/**
 * Transcriptions of voice notes, keyed by the recording's absolute path (or a fixed key such as
 * "ptt_last"), kept as one JSON object in files/voice_note_transcriptions.json.
 */
class VoiceNoteTranscriptionStore(filesDir: File) {

    companion object {
        private const val TAG = "VoiceNoteTranscripts"
        private const val FILE_NAME = "voice_note_transcriptions.json"
    }

    private val file = File(filesDir, FILE_NAME)

    /** The stored text for [path], or null when none is stored or it is blank. */
    @Synchronized
    fun getTranscription(path: String): String? =
        read().optString(path, "").takeIf { it.isNotBlank() }

    /** Stores [text] under [key], replacing any earlier text; blank text removes the entry. */
    @Synchronized
    fun setTranscription(key: String, text: String) {
        val obj = read()
        if (text.isBlank()) obj.remove(key) else obj.put(key, text)
        write(obj)
    }

    @Synchronized
    fun removeTranscription(path: String) {
        val obj = read()
        if (obj.has(path)) {
            obj.remove(path)
            write(obj)
        }
    }

    /** A missing or unreadable file reads as empty. */
    private fun read(): JSONObject = try {
        if (file.exists()) JSONObject(file.readText(Charsets.UTF_8).ifBlank { "{}" }) else JSONObject()
    } catch (e: Exception) {
        Log.e(TAG, "read failed: ${e.message}", e)
        JSONObject()
    }

    private fun write(obj: JSONObject) {
        try {
            file.parentFile?.mkdirs()
            file.writeText(obj.toString(), Charsets.UTF_8)
        } catch (e: Exception) {
            Log.e(TAG, "write failed: ${e.message}", e)
            AppLogger.error(TAG, "write failed: ${e.message}")
        }
    }
}
