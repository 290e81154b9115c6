/*
 * Maps an in-memory task to and from JSON with snake_case keys, where description travels as body;
 * status keeps its enum name, unlike TaskEntity, which stores a plain string.
 */
package com.fendalin.taskmanager.data

import org.json.JSONObject
import java.util.UUID

/**
 * Task data model with JSON (de)serialization.
 */

data class Task(
    val id: String = UUID.randomUUID().toString(),
    var title: String,
    var description: String? = null,
    var status: Status = Status.TODO,
    var dueDate: Long? = null,
    val createdAt: Long = System.currentTimeMillis()
) {
    enum class Status { TODO, IN_PROGRESS, DONE }

    /**
     * A null description or dueDate goes to the org.json put that removes the key instead of
     * storing it, so those keys are left out.
     */
    fun toFttJson(): JSONObject = JSONObject().apply {
        put("id", id)
        put("title", title)
        put("body", description)
        put("status", status.name)
        put("due_date", dueDate)
        put("created_at", createdAt)
    }

    companion object {
        fun fromFttJson(j: JSONObject): Task = Task(
            id          = j.optString("id", UUID.randomUUID().toString()),
            title       = j.optString("title", ""),
            description = j.optString("body", null),
            status      = try { Status.valueOf(j.optString("status","TODO")) } catch (e: Exception) { Status.TODO },
            dueDate     = if (j.has("due_date") && !j.isNull("due_date")) j.optLong("due_date") else null,
            createdAt   = if (j.has("created_at") && !j.isNull("created_at")) j.optLong("created_at") else System.currentTimeMillis()
        )
    }
}
