/*
 * Refreshes locally stored orchestrator projects and requests from the server, run as a
 * WorkManager background job. doWork takes the token from NotesPreferences and the base URL from
 * the "settings_prefs" store, then builds an OrchestratorApiClient and wraps it, with the app
 * database, in OrchestratorRepository. It syncs projects before requests.
 */
package com.fendalin.captureapp.sync

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.data.local.AppDatabase
import com.fendalin.captureapp.data.remote.OrchestratorApiClient
import com.fendalin.captureapp.data.repository.OrchestratorRepository
import com.fendalin.captureapp.notes.NotesPreferences

class OrchestratorSyncWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val prefs = NotesPreferences(applicationContext)
        val token = prefs.apiToken
        // With no token there is nothing to authenticate with, so the job ends as success instead
        // of retrying.
        if (token.isNullOrBlank()) return Result.success()

        // A stored value that is blank after trimming falls back to the default base, the same as
        // a missing one.
        val baseUrl = applicationContext.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE)
            .getString("orchestrator_api_base", null)
            ?.trim()
            ?.ifEmpty { null }
            ?: "https://system.notes-host.example/tools/notes_orchestrator/api"

        val api = OrchestratorApiClient(baseUrl, token)
        val db = AppDatabase.getInstance(applicationContext)
        val repo = OrchestratorRepository(db, api)

        try {
            // Sync projects and requests from server (background refresh)
            repo.syncProjects()
            repo.syncRequests(null)
            return Result.success()
        } catch (e: Exception) {
            Log.e("OrchestratorSyncWorker", "doWork failed: ${e.message}", e)
            try { AppLogger.error("OrchestratorSyncWorker", "doWork failed: ${e.message}") } catch (_: Exception) {}
            // An exception from either call makes the whole run retry, so syncProjects runs again
            // even if it already succeeded.
            return Result.retry()
        }
    }
}
