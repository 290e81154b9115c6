package com.fendalin.captureapp.notes

import android.content.Context
import android.util.Log
import com.fendalin.captureapp.console.AppLogger
import org.json.JSONArray

/**
 * Notes that could not reach agent-coms, kept as one JSON array in a private preferences file
 * until [AgentComsNoteClient.retryQueue] sends them. Oldest first.
 */
object AgentComsQueue {

    private const val TAG = "AgentComsQueue"
    private const val PREFS_NAME = "agent_coms_queue"
    private const val KEY_QUEUE = "queued_notes"

    /** Appends [note] to the end of the queue. */
    @Synchronized
    fun enqueue(context: Context, note: QueuedNote) {
        val list = read(context).toMutableList()
        list.add(note)
        write(context, list)
        AppLogger.info(TAG, "enqueue: ${list.size} note(s) queued")
    }

    /** Number of notes waiting. Malformed entries are not counted. */
    @Synchronized
    fun size(context: Context): Int = read(context).size

    /** Returns every queued note, oldest first, and empties the queue. */
    @Synchronized
    fun dequeueAll(context: Context): List<QueuedNote> {
        val list = read(context)
        prefs(context).edit().remove(KEY_QUEUE).commit()
        return list
    }

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** A missing or unreadable queue reads as empty; entries fromJson rejects are dropped. */
    private fun read(context: Context): List<QueuedNote> {
        return try {
            val raw = prefs(context).getString(KEY_QUEUE, null) ?: return emptyList()
            val arr = JSONArray(raw)
            (0 until arr.length()).mapNotNull { i -> arr.optJSONObject(i)?.let { QueuedNote.fromJson(it) } }
        } catch (e: Exception) {
            Log.e(TAG, "read failed: ${e.message}", e)
            AppLogger.error(TAG, "read failed: ${e.message}")
            emptyList()
        }
    }

    private fun write(context: Context, notes: List<QueuedNote>) {
        val arr = JSONArray()
        notes.forEach { arr.put(it.toJson()) }
        // commit, not apply: the retry thread reads the queue right after a re-enqueue.
        prefs(context).edit().putString(KEY_QUEUE, arr.toString()).commit()
    }
}
