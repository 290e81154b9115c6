package com.fendalin.captureapp.notes

/**
 * Reply to note_create: the id the server gave the new note ("" when the reply held none).
 */
data class NoteCreateResponse(val id: String)
