/*
 * Holds a subtask's id, title and done flag and converts it to and from a JSON object.
 */
package com.fendalin.captureapp.tasks

import org.json.JSONObject

data class SubTask(
    val id: String,
    var title: String,
    var done: Boolean = false
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id)
        put("title", title)
        put("done", done)
    }

    companion object {
        /**
         * Returns null for a missing or blank id; a missing title becomes empty and a missing done
         * flag false.
         */
        fun fromJson(obj: JSONObject): SubTask? {
            val id = obj.optString("id", "").trim()
            if (id.isEmpty()) return null
            val title = obj.optString("title", "").trim()
            val done = obj.optBoolean("done", false)
            return SubTask(id = id, title = title, done = done)
        }
    }
}
