/*
 * Stores checklist presets as a JSON array of objects, each with a "name" string and a "labels"
 * array, in one file under the app's files directory. Every call to load reads and parses the
 * whole file fresh, with nothing cached between calls. If reading or parsing fails, load logs the
 * error, copies the file to a ".bak" beside it and returns an empty list. addPreset and
 * deletePreset each load, change the list in memory and rewrite the whole file through save. Names
 * are matched case-insensitively. save only logs write failures, so callers never see an
 * exception.
 */
package com.fendalin.captureapp.checklist

import android.content.Context
import android.util.Log
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

private const val FILENAME = "visit_checklist_presets.json"
private const val TAG = "ChecklistPresets"

/** Persists reusable checklist templates — name + item labels — in
 * `files/visit_checklist_presets.json`. */
class ChecklistPresetsRepository(private val context: Context) {

    private val file: File get() = File(context.filesDir, FILENAME)

    fun load(): List<ChecklistPreset> {
        return try {
            if (!file.exists()) return emptyList()
            val content = file.readText(Charsets.UTF_8).trim()
            if (content.isEmpty()) return emptyList()
            val arr = JSONArray(content)
            (0 until arr.length()).mapNotNull { i ->
                val obj = arr.optJSONObject(i) ?: return@mapNotNull null
                // Entries that are not objects, or whose trimmed name is blank, are skipped rather
                // than failing the load: [{"name":" "}, 5, {"name":"A"}] yields only preset "A".
                val name = obj.optString("name", "").trim()
                if (name.isEmpty()) return@mapNotNull null
                // A missing "labels" key gives a preset with no labels. Each label is trimmed and
                // blanks are dropped, so [" x ", "", "y"] becomes ["x", "y"].
                val labelsArr = obj.optJSONArray("labels") ?: JSONArray()
                val labels = (0 until labelsArr.length())
                    .mapNotNull { j ->
                        val s = labelsArr.optString(j, "").trim()
                        s.takeIf { it.isNotEmpty() }
                    }
                ChecklistPreset(name = name, labels = labels)
            }
        } catch (e: Exception) {
            Log.e(TAG, "load failed", e)
            // Keep the unreadable file aside so a later save does not discard its contents.
            runCatching {
                // The backup overwrites any earlier ".bak". runCatching keeps a failed copy from
                // escaping the catch block, so load still returns its empty list.
                if (file.exists()) file.copyTo(File(context.filesDir, "$FILENAME.bak"), overwrite = true)
            }
            emptyList()
        }
    }

    fun save(presets: List<ChecklistPreset>) {
        try {
            val arr = JSONArray()
            for (p in presets) {
                arr.put(JSONObject().apply {
                    put("name", p.name)
                    // Labels are written exactly as given. Trimming and blank filtering happen
                    // only in addPreset and load.
                    put("labels", JSONArray(p.labels))
                })
            }
            file.writeText(arr.toString(), Charsets.UTF_8)
        } catch (e: Exception) {
            Log.e(TAG, "save failed", e)
        }
    }

    /** Saves [name] → [labels] as a new preset. Replaces any existing preset with
     * the same name. Returns the saved preset. */
    fun addPreset(name: String, labels: List<String>): ChecklistPreset {
        val preset = ChecklistPreset(
            name = name.trim(),
            labels = labels.map { it.trim() }.filter { it.isNotEmpty() }
        )
        val list = load().toMutableList()
        // Any preset whose name differs only in case is replaced: saving "Daily" removes "daily".
        // The new preset goes to the end of the list, so replacing one moves it last.
        list.removeAll { it.name.equals(preset.name, ignoreCase = true) }
        list.add(preset)
        save(list)
        return preset
    }

    fun deletePreset(name: String) {
        // Every case-insensitive match is removed. If nothing matches, the file is still rewritten
        // with the same presets.
        val list = load().filterNot { it.name.equals(name, ignoreCase = true) }
        save(list)
    }
}
