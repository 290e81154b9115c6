package com.fendalin.captureapp.tasks

import android.util.Log
import com.fendalin.captureapp.data.remote.FttApiClient

private const val TAG = "TaskSyncManager"

/**
 * Orchestrates syncing of tasks between local repository and the FTT API.
 * Uses `updatedAt` timestamps for coarse reconciliation.
 */
class TaskSyncManager(
    private val taskRepo: TaskRepository,
    private val pendingRepo: PendingTaskSyncRepository,
    private val client: FttApiClient
) {
    /**
     * Perform a single sync pass: fetch remote tasks, reconcile with local repository
     * and push any unsynced local changes. Failed push attempts are recorded in
     * the pending repository.
     */
    suspend fun syncOnce(): SyncResult {
        try {
            val fetched = client.fetchTasks()

            if (fetched.isFailure) {
                // Network/API error: mark all local tasks as pending and report offline
                val all = taskRepo.getAll()
                // Only marks ids pending; nothing is pushed while the fetch fails.
                all.forEach { pendingRepo.addPending(it.id) }
                return SyncResult.Offline
            }

            // A null body becomes an empty string, which JSONObject rejects; that is caught below,
            // so remoteList stays empty and every local task is pushed as local-only.
            val body = fetched.getOrNull() ?: ""
            val remoteList = mutableListOf<TaskEntry>()
            try {
                val json = org.json.JSONObject(body)
                val arr = json.optJSONArray("tasks") ?: org.json.JSONArray()
                for (i in 0 until arr.length()) {
                    val t = arr.optJSONObject(i)
                    val e = t?.let { TaskEntry.fromJson(it) }
                    e?.let { remoteList.add(it) }
                }
            } catch (e: Exception) {
                // Entries parsed before the failure are kept; the pass continues with that partial
                // list.
                Log.e(TAG, "parse remote failed", e)
            }

            // Build a map of remote tasks by id
            val remoteById = remoteList.associateBy { it.id }

            // Get all local tasks
            val localTasks = taskRepo.getAll()
            // associateBy keeps the last entry for a duplicate id.
            val localById = localTasks.associateBy { it.id }

            // The pattern has no zone, so both sides are read in the device's default zone, and
            // parse(String) ignores trailing text such as fractional seconds.
            val sdf = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.getDefault())

            for ((id, remote) in remoteById) {
                val local = localById[id]
                if (local == null) {
                    // New remote task: add locally
                    taskRepo.add(remote)
                } else {
                    // Both exist: compare updatedAt timestamps
                    try {
                        // An unparseable timestamp throws and is caught below, so this task is
                        // left unchanged on both sides this pass.
                        val remoteTime = sdf.parse(remote.updatedAt)?.time ?: 0L
                        val localTime = sdf.parse(local.updatedAt)?.time ?: 0L

                        if (localTime > remoteTime) {
                            // Local is newer: push local to remote
                            val res = client.pushTask(local.toJson().toString())
                            if (res.isFailure) {
                                pendingRepo.addPending(local.id)
                            }
                        } else if (remoteTime > localTime) {
                            // Remote is newer: update local
                            taskRepo.update(remote)
                        }
                        // else equal timestamps: no action (assume no changes)
                    } catch (e: Exception) {
                        Log.e(TAG, "compare dates failed", e)
                    }
                }
            }

            // Any local tasks not present remotely: push them to remote
            for (local in localById.values.filterNot { remoteById.containsKey(it.id) }) {
                val res = client.pushTask(local.toJson().toString())
                if (res.isFailure) {
                    pendingRepo.addPending(local.id)
                }
            }

            return SyncResult.Success
        } catch (e: Exception) {
            Log.e(TAG, "syncOnce failed", e)
            // Pending ids added earlier in this pass remain recorded.
            return SyncResult.Failure(e)
        }
    }
}
