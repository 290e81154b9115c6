package com.fendalin.captureapp.ui.automationhub

import org.json.JSONArray
import org.json.JSONObject

/** A test action of the manifest: its name, the label shown, and parameter names with defaults. */
data class TestAction(val name: String, val label: String, val params: List<Pair<String, String>>)

/**
 * Reads the Test & Debug manifest (web/test_debug/manifest.php) and the reply to a queued
 * test action.
 */
object TestActionManifest {
    /**
     * Reads "actions" (or "test_actions") from the manifest. An action is a name string or an
     * object with "name"/"action_name", optional "label"/"description" and "parameters"
     * (names, or objects with "name" and "default"). Entries without a name are skipped.
     */
    fun parse(manifest: JSONObject): List<TestAction> {
        val arr = manifest.optJSONArray("actions") ?: manifest.optJSONArray("test_actions") ?: return emptyList()
        return (0 until arr.length()).mapNotNull { i ->
            val raw = arr.opt(i)
            if (raw is String) return@mapNotNull raw.takeIf { it.isNotBlank() }?.let { TestAction(it, it, emptyList()) }
            val o = raw as? JSONObject ?: return@mapNotNull null
            val name = o.optString("name", o.optString("action_name", "")).trim()
            if (name.isEmpty()) return@mapNotNull null
            val label = o.optString("label", "").ifBlank { o.optString("description", "") }.ifBlank { name }
            TestAction(name, label, parseParams(o.optJSONArray("parameters")))
        }
    }

    private fun parseParams(arr: JSONArray?): List<Pair<String, String>> {
        if (arr == null) return emptyList()
        return (0 until arr.length()).mapNotNull { i ->
            when (val p = arr.opt(i)) {
                is String -> p.takeIf { it.isNotBlank() }?.let { it to "" }
                is JSONObject -> p.optString("name", "").takeIf { it.isNotBlank() }?.let { it to p.optString("default", "") }
                else -> null
            }
        }
    }

    /** The queued command's id from "command_id", "id" or a nested "command" object; null if none. */
    fun commandIdOf(data: JSONObject): Int? {
        val src = data.optJSONObject("command") ?: data
        for (key in listOf("command_id", "id")) {
            val v = src.opt(key) ?: continue
            val n = when (v) {
                is Number -> v.toInt()
                is String -> v.toIntOrNull()
                else -> null
            }
            if (n != null) return n
        }
        return null
    }
}
