package com.fendalin.captureapp.tabs

import com.fendalin.captureapp.notes.Note
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Attempts to delete a note on the server and logs the result.
 *
 * Switches to the main thread to log the result.
 *
 * @param note The note to delete remotely.
 */
suspend fun deleteNoteRemote(controller: NotesTabController, note: Note) {
    // Throws if remoteId is null, so call this only for notes that have a server copy.
    val result = controller.notesApiClient.deleteNote(note.remoteId!!)
    // Only the logging moves to Main.
    withContext(Dispatchers.Main) { logDeleteResult(result, controller) }
}
