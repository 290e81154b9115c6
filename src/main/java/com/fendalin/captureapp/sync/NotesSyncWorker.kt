/*
 * Uploads locally stored notes that are queued as pending to the notes API as new server notes,
 * run as a WorkManager background job. doWork reads the token and endpoint from NotesPreferences,
 * then walks the ids from PendingSyncRepository, loads each note from LocalNotesRepository and
 * calls createNote. A note leaves the queue only on ApiResult.Success, and its local copy then
 * gets the returned remote id.
 */
package com.fendalin.captureapp.sync

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.fendalin.captureapp.config.FttApiBase
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.notes.ApiResult
import com.fendalin.captureapp.notes.LocalNotesRepository
import com.fendalin.captureapp.notes.NotesApiClient
import com.fendalin.captureapp.notes.NotesPreferences
import com.fendalin.captureapp.offline.PendingSyncRepository

class NotesSyncWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val prefs = NotesPreferences(applicationContext)
        val token = prefs.apiToken
        // Without a token the job ends as success, not retry, so no retry is scheduled for this
        // run.
        if (token.isNullOrBlank()) return Result.success()

        // A stored notes URL wins; otherwise trailing slashes are stripped from the API base
        // before the path is added, so a base ending in "/v1/" gives "/v1/notes/api.php".
        val url = prefs.notesBaseUrl
            ?: run {
                val base = FttApiBase.getApiBaseUrl(applicationContext)
                if (base.isNotBlank()) base.trimEnd('/') + "/notes/api.php" else "https://system.notes-host.example/tools/notes/api.php"
            }

        val apiClient = NotesApiClient(url, token)
        val localRepo = LocalNotesRepository(applicationContext)
        val pendingRepo = PendingSyncRepository(applicationContext)

        val pendingIds = pendingRepo.getPendingIds()
        if (pendingIds.isEmpty()) return Result.success()

        try {
            for (id in pendingIds) {
                // Ids with no local note are skipped but stay in the pending queue.
                val note = localRepo.getNote(id) ?: continue
                // Try to create on server
                val createResult = apiClient.createNote(
                    note.title, 
                    note.body, 
                    note.typeId ?: "note", 
                    note.statusId ?: "draft"
                )

                when (createResult) {
                    is ApiResult.Success -> {
                        // Successfully synced
                        pendingRepo.removePending(id)
                        // Store the server-assigned id on the local note
                        localRepo.updateNote(note.copy(remoteId = createResult.data.id)) 
                    }
                    is ApiResult.Error -> {
                        // Left in the pending queue for a later run.
                    }
                }
            }
            // Success is returned even if some notes got ApiResult.Error; only a thrown exception
            // leads to retry.
            return Result.success()
        } catch (e: Exception) {
            Log.e("NotesSyncWorker", "doWork failed: ${e.message}", e)
            // Errors from AppLogger are swallowed so logging cannot stop the retry result from
            // being returned.
            try { AppLogger.error("NotesSyncWorker", "doWork failed: ${e.message}") } catch (_: Exception) {}
            return Result.retry()
        }
    }
}
