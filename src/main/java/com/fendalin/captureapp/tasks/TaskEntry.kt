/*
 * Holds one task and converts it to and from org.json objects. fromJson rebuilds a TaskEntry,
 * filling defaults for missing fields and rejecting objects without an id. toJson writes every
 * field back, including nested SubTask objects and tags. The companion lists the priority and
 * status strings that the fields default to. isOverdue compares the due date with today's date.
 */
package com.fendalin.captureapp.tasks

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Priority and status are free strings; nothing here forces them to match PRIORITIES or STATUSES.
 */
data class TaskEntry(
    val id: String,
    var title: String,
    var description: String = "",
    var category: String = "Other",
    var priority: String = "Medium",
    var status: String = "Not Started",
    var dueDate: String = "",
    var createdAt: String = "",
    var updatedAt: String = "",
    var subtasks: List<SubTask> = emptyList(),
    var tags: List<String> = emptyList(),
    var remoteId: String? = null,
    var projectId: String? = null
) {
    companion object {
        const val PRIORITY_HIGH = "High"
        const val PRIORITY_MEDIUM = "Medium"
        const val PRIORITY_LOW = "Low"

        val PRIORITIES = listOf(PRIORITY_HIGH, PRIORITY_MEDIUM, PRIORITY_LOW)

        const val STATUS_NOT_STARTED = "Not Started"
        const val STATUS_IN_PROGRESS = "In Progress"
        const val STATUS_BLOCKED = "Blocked"
        const val STATUS_COMPLETED = "Completed"

        val STATUSES = listOf(STATUS_NOT_STARTED, STATUS_IN_PROGRESS, STATUS_BLOCKED, STATUS_COMPLETED)

        val DEFAULT_CATEGORIES = listOf("Work", "Field", "Personal", "Shopping", "Other")

        /**
         * Returns null only when id is absent or blank after trimming; every other field falls
         * back to its default, so a partial object still loads.
         */
        fun fromJson(obj: JSONObject): TaskEntry? {
            val id = obj.optString("id", "").trim()
            if (id.isEmpty()) return null

            // Non-object entries, and any for which SubTask.fromJson returns null, are dropped
            // rather than failing the whole task.
            val subtasks = obj.optJSONArray("subtasks")?.let { arr ->
                (0 until arr.length()).mapNotNull { i ->
                    arr.optJSONObject(i)?.let { SubTask.fromJson(it) }
                }
            } ?: emptyList()

            // Tags are trimmed and empty ones skipped, so [" a ", ""] loads as ["a"].
            val tags = obj.optJSONArray("tags")?.let { arr ->
                (0 until arr.length()).mapNotNull { i ->
                    arr.optString(i, null)?.trim()?.takeIf { it.isNotEmpty() }
                }
            } ?: emptyList()

            // remoteId and projectId become Kotlin null when the key is missing, blank or an
            // explicit JSON null, which the isNull check covers; toJson writes them back as
            // JSONObject.NULL, so null round-trips.
            return TaskEntry(
                id = id,
                title = obj.optString("title", "").trim(),
                description = obj.optString("description", ""),
                category = obj.optString("category", "Other"),
                priority = obj.optString("priority", "Medium"),
                status = obj.optString("status", "Not Started"),
                dueDate = obj.optString("dueDate", ""),
                createdAt = obj.optString("createdAt", ""),
                updatedAt = obj.optString("updatedAt", ""),
                subtasks = subtasks,
                tags = tags,
                remoteId = obj.optString("remoteId", "").takeIf { it.isNotBlank() && !obj.isNull("remoteId") },
                projectId = obj.optString("projectId", "").takeIf { it.isNotBlank() && !obj.isNull("projectId") }
            )
        }
    }

    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val obj = JSONObject()
        obj.put("id", id)
        obj.put("title", title)
        obj.put("description", description)
        obj.put("category", category)
        obj.put("priority", priority)
        obj.put("status", status)
        obj.put("dueDate", dueDate)
        obj.put("createdAt", createdAt)
        obj.put("updatedAt", updatedAt)
        obj.put("remoteId", remoteId ?: JSONObject.NULL)
        obj.put("projectId", projectId ?: JSONObject.NULL)

        val subtasksArr = JSONArray()
        for (s in subtasks) subtasksArr.put(s.toJson())
        obj.put("subtasks", subtasksArr)

        val tagsArr = JSONArray()
        for (tag in tags) tagsArr.put(tag)
        obj.put("tags", tagsArr)

        return obj
    }

    fun isOverdue(): Boolean {
        // Completed tasks and tasks with no due date are never overdue.
        if (dueDate.isBlank() || status == STATUS_COMPLETED) return false
        // Dates are yyyy-MM-dd strings, so string order matches date order.
        return try {
            val today = nowDateStr()
            // Strict comparison: a task due today gives equal strings and only becomes overdue the
            // next day.
            dueDate < today
        } catch (e: Exception) {
            false
        }
    }

    private fun nowDateStr(): String {
        // Locale.US keeps ASCII digits so the result compares with stored dates; the date follows
        // the device's default time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        return sdf.format(Date())
    }
}
