/*
 * Remembers recent SSH targets (label, host, port, user) as a JSON array in private
 * SharedPreferences, newest first. saveConnection reads the list through getSavedConnections, puts
 * the new target at the front, trims the list and writes it back; clearHistory removes the key.
 */
package com.fendalin.captureapp.ui.ssh

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

class SshPreferences(context: Context) {

    companion object {
        private const val PREFS_NAME = "ssh_prefs"
        private const val KEY_SAVED = "saved_connections"
        private const val MAX_HISTORY = 10
    }

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    data class SavedConnection(
        val label: String,
        val host: String,
        val port: Int,
        val user: String,
    )

    fun getSavedConnections(): List<SavedConnection> {
        val json = prefs.getString(KEY_SAVED, "[]") ?: "[]"
        return try {
            val arr = JSONArray(json)
            (0 until arr.length()).map { i ->
                val obj = arr.getJSONObject(i)
                SavedConnection(
                    label = obj.optString("label", ""),
                    host = obj.optString("host", ""),
                    port = obj.optInt("port", 22),
                    user = obj.optString("user", ""),
                )
            }
        } catch (_: Exception) {
            // If the stored data can't be parsed, this returns an empty list, so the next save
            // replaces the stored data.
            emptyList()
        }
    }

    fun saveConnection(label: String, host: String, port: Int, user: String) {
        val current = getSavedConnections().toMutableList()
        // Remove duplicate by host+port+user
        current.removeAll { it.host == host && it.port == port && it.user == user }
        // A blank label for user "pi" on host "server" becomes "pi@server".
        val displayLabel = label.ifBlank { "$user@$host" }
        current.add(0, SavedConnection(displayLabel, host, port, user))
        // If ten targets are already saved, adding one drops the oldest, which is last in the
        // list.
        val trimmed = current.take(MAX_HISTORY)
        val arr = JSONArray()
        trimmed.forEach { conn ->
            arr.put(JSONObject().apply {
                put("label", conn.label)
                put("host", conn.host)
                put("port", conn.port)
                put("user", conn.user)
            })
        }
        prefs.edit().putString(KEY_SAVED, arr.toString()).apply()
    }

    fun clearHistory() {
        prefs.edit().remove(KEY_SAVED).apply()
    }
}
