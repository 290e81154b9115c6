package com.fendalin.captureapp.voice

/** One saved recording: its file, when it was written, and its transcription if one was stored. */
data class VoiceNoteItem(
    val path: String,
    val name: String,
    val timestampMs: Long,
    val transcription: String? = null
)
