/*
 * Models one note waiting to be sent and round-trips it through a JSONObject; toJson and fromJson
 * share the same key names, so a key renamed in only one of them leaves stored entries unreadable.
 */
package com.fendalin.captureapp.notes

import android.util.Log
import org.json.JSONObject

/**
 * Represents a note waiting to be sent.
 */
data class QueuedNote(
    val agentComsUrl: String,
    val projectId: String,
    val title: String,
    val body: String,
    val isIssue: Boolean,
    val timestamp: Long = System.currentTimeMillis()
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("url", agentComsUrl)
        put("projectId", projectId)
        put("title", title)
        put("body", body)
        put("isIssue", isIssue)
        put("timestamp", timestamp)
    }

    companion object {
        /**
         * Returns null (rather than throwing) if any required field is missing or malformed.
         */
        fun fromJson(obj: JSONObject): QueuedNote? {
            return try {
                // Only url and projectId are required, since getString throws when either is
                // absent; a missing timestamp becomes the parse time, not the original one.
                QueuedNote(
                    agentComsUrl = obj.getString("url"),
                    projectId    = obj.getString("projectId"),
                    title        = obj.optString("title", ""),
                    body         = obj.optString("body", ""),
                    isIssue      = obj.optBoolean("isIssue", false),
                    timestamp    = obj.optLong("timestamp", System.currentTimeMillis())
                )
            } catch (e: Exception) {
                // Logging and returning null lets a caller skip one bad entry instead of failing
                // on it.
                Log.w("AgentComsQueue", "fromJson: malformed entry: ${e.message}")
                null
            }
        }
    }
}
