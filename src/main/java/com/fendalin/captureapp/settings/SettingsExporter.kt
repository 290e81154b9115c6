/*
 * Turns this device's settings, its selected theme and its stored notes into one JSON object
 * tagged with a format version and an export time, and applies such an object back to the device.
 * Export builds each section separately, so if one section fails, its key is left out and the
 * others are still written. Import reads only the keys that are present. It writes settings and
 * theme through their preferences classes and adds only notes whose id is not already stored. The
 * settings keys written by export are the same keys import reads, so an exported object can be
 * imported unchanged.
 */
package com.fendalin.captureapp.settings

import android.content.Context
import com.fendalin.captureapp.notes.LocalNotesRepository
import com.fendalin.captureapp.notes.Note
import com.fendalin.captureapp.theme.ThemeManagerPreferences
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Exports FTT settings, notes, and theme to/from JSON.
 */
object SettingsExporter {

    private const val TAG = "SettingsExporter"
    /**
     * Written into every export. Import compares against it but only adds a warning line on
     * mismatch and still applies the data.
     */
    private const val VERSION = 1

    /**
     * Builds a JSON object containing all FTT settings.
     */
    fun exportToJson(ctx: Context): JSONObject {
        val root = JSONObject()
        root.put("version", VERSION)
        // Local device time with no zone offset. Locale.US keeps the digits and separators ASCII
        // whatever the device language is.
        root.put("exported_at", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date()))

        // Each section has its own try block, so a failure in settings, theme or notes only drops
        // that key and logs a warning. The returned object always holds at least version and
        // exported_at.
        try {
            root.put("settings", buildSettingsSection(ctx))
        } catch (e: Exception) {
            android.util.Log.w(TAG, "settings section: ${e.message}")
        }

        try {
            root.put("theme", buildThemeSection(ctx))
        } catch (e: Exception) {
            android.util.Log.w(TAG, "theme section: ${e.message}")
        }

        try {
            root.put("notes", buildNotesSection(ctx))
        } catch (e: Exception) {
            android.util.Log.w(TAG, "notes section: ${e.message}")
        }

        return root
    }

    /**
     * The getters already clamp their values (for example tab_grid_columns is kept within 1..4),
     * so exported numbers are in the range the setters accept on import.
     */
    private fun buildSettingsSection(ctx: Context): JSONObject {
        val sp = SettingsPreferences(ctx)
        return JSONObject().apply {
            put("tab_button_border_dp", sp.getTabButtonBorderDp())
            put("tab_grid_columns", sp.getTabGridColumns())
            put("card_content_padding", sp.getCardContentPadding())
            put("tool_tab_content_padding_dp", sp.getToolTabContentPaddingDp())
            put("search_context_aware", sp.isSearchContextAwareEnabled())
            put("search_default_visible", sp.isSearchDefaultVisible())
            put("keep_screen_on", sp.getKeepScreenOn())
            put("big_tap_mode", sp.getBigTapMode())
            put("show_action_buttons_bar", sp.getShowActionButtonsBar())
            put("show_fab", sp.getShowFab())
            put("console_detail", sp.getConsoleDetail())
            put("ftt_base_url", sp.getFttBaseUrl())
            put("startup_tab_id", sp.getStartupTabId())
            // Stored in ThemeManagerPreferences, because SettingsPreferences delegates this
            // getter, but exported under the settings section and restored through the matching
            // delegated setter.
            put("tab_shell_preset", sp.getTabShellPreset())
            put("screen_orientation_lock", sp.getScreenOrientationLock())
        }
    }

    private fun buildThemeSection(ctx: Context): JSONObject {
        val tp = ThemeManagerPreferences(ctx)
        return JSONObject().apply {
            put("theme_id", tp.getSelectedThemeId())
            put("theme_version", tp.getSelectedThemeVersion())
        }
    }

    /**
     * One JSON object per note, in the order getAllNotes returns them. Tags are written as a
     * nested JSON array; timestamps are written as stored.
     */
    private fun buildNotesSection(ctx: Context): org.json.JSONArray {
        val repo = LocalNotesRepository(ctx)
        val notes = repo.getAllNotes()
        val arr = org.json.JSONArray()
        for (n in notes) {
            arr.put(JSONObject().apply {
                put("id", n.id)
                put("title", n.title)
                put("body", n.body)
                put("category", n.category)
                put("createdAt", n.createdAt)
                put("updatedAt", n.updatedAt)
                put("tags", org.json.JSONArray(n.tags))
                put("pinned", n.pinned)
            })
        }
        return arr
    }

    /**
     * Imports settings from JSON. Notes: skip duplicates (by id). Settings/theme: overwrite.
     * Returns a human-readable summary of what was imported.
     */
    fun importFromJson(ctx: Context, json: JSONObject): String {
        val messages = mutableListOf<String>()
        try {
            // A file with no version key reads as 0, which differs from VERSION, so it gets the
            // warning too.
            val ver = json.optInt("version", 0)
            if (ver != VERSION) messages.add("Warning: version mismatch - imported anyway")

            // Each key is applied only if present, so a partial settings object changes only those
            // values. getInt/getBoolean throw on a wrong type; that jumps to the outer catch and
            // skips the remaining keys, theme and notes, while keys already written stay written.
            json.optJSONObject("settings")?.let { s ->
                val sp = SettingsPreferences(ctx)
                if (s.has("tab_button_border_dp")) sp.setTabButtonBorderDp(s.getInt("tab_button_border_dp"))
                if (s.has("tab_grid_columns")) sp.setTabGridColumns(s.getInt("tab_grid_columns"))
                if (s.has("card_content_padding")) sp.setCardContentPadding(s.getString("card_content_padding"))
                if (s.has("tool_tab_content_padding_dp")) sp.setToolTabContentPaddingDp(s.getInt("tool_tab_content_padding_dp"))
                if (s.has("search_context_aware")) sp.setSearchContextAwareEnabled(s.getBoolean("search_context_aware"))
                if (s.has("search_default_visible")) sp.setSearchDefaultVisible(s.getBoolean("search_default_visible"))
                if (s.has("keep_screen_on")) sp.setKeepScreenOn(s.getBoolean("keep_screen_on"))
                if (s.has("big_tap_mode")) sp.setBigTapMode(s.getBoolean("big_tap_mode"))
                if (s.has("show_action_buttons_bar")) sp.setShowActionButtonsBar(s.getBoolean("show_action_buttons_bar"))
                if (s.has("show_fab")) sp.setShowFab(s.getBoolean("show_fab"))
                if (s.has("console_detail")) sp.setConsoleDetail(s.getString("console_detail"))
                if (s.has("ftt_base_url")) sp.setFttBaseUrl(s.getString("ftt_base_url"))
                if (s.has("startup_tab_id")) sp.setStartupTabId(s.getString("startup_tab_id"))
                if (s.has("tab_shell_preset")) sp.setTabShellPreset(s.getString("tab_shell_preset"))
                if (s.has("screen_orientation_lock")) sp.setScreenOrientationLock(s.getString("screen_orientation_lock"))
                // Added whenever a settings object exists, even an empty one.
                messages.add("Settings restored")
            }

            json.optJSONObject("theme")?.let { t ->
                val tp = ThemeManagerPreferences(ctx)
                // optString yields an empty string for a missing key, so missing and blank ids are
                // both treated as absent; a blank version is passed on as null.
                val themeId = t.optString("theme_id").takeIf { it.isNotBlank() }
                val version = t.optString("theme_version").takeIf { it.isNotBlank() }
                // Without a usable theme_id nothing is changed and no message is added.
                if (themeId != null) { tp.setSelectedTheme(themeId, version); messages.add("Theme restored: $themeId") }
            }

            json.optJSONArray("notes")?.let { arr ->
                val repo = LocalNotesRepository(ctx)
                // Snapshot taken once before the loop. Ids repeated inside the imported array are
                // not caught by this set, so whether the second copy is stored depends on
                // addNote's result.
                val existingIds = repo.getAllNotes().map { it.id }.toSet()
                var added = 0
                // One timestamp, shared by every imported note that lacks createdAt or updatedAt.
                val nowStr = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date())
                for (i in 0 until arr.length()) {
                    // Entries that are not objects, or have no non-blank id, are skipped silently
                    // and do not count.
                    val n = arr.optJSONObject(i) ?: continue
                    val id = n.optString("id").takeIf { it.isNotBlank() } ?: continue
                    if (id in existingIds) continue
                    val note = Note(
                        id = id,
                        title = n.optString("title"),
                        body = n.optString("body"),
                        category = n.optString("category", "Quick Note"),
                        createdAt = n.optString("createdAt").takeIf { it.isNotBlank() } ?: nowStr,
                        updatedAt = n.optString("updatedAt").takeIf { it.isNotBlank() } ?: nowStr,
                        tags = n.optJSONArray("tags")?.let { t -> (0 until t.length()).map { t.optString(it) } } ?: emptyList(),
                        pinned = n.optBoolean("pinned", false)
                    )
                    // Only notes for which addNote returns true are counted. Category falls back
                    // to "Quick Note" only when the key is missing, and non-string tag elements
                    // are turned into their string form.
                    if (repo.addNote(note)) added++
                }
                // The same wording is used even when nothing was skipped; for example, 3 new notes
                // and 2 existing ones gives "Notes: 3 imported".
                messages.add("Notes: $added imported (duplicates skipped)")
            }
        } catch (e: Exception) {
            // Any failure keeps the lines gathered so far and adds an error line. For example, a
            // version warning, settings and an error produce three newline-separated lines.
            android.util.Log.e(TAG, "importFromJson", e)
            messages.add("Error: ${e.message}")
        }
        return messages.joinToString("\n")
    }

    /**
     * Launches a share intent with the JSON as text.
     */
    fun launchShareIntent(ctx: Context, json: JSONObject) {
        // The JSON is pretty-printed with 2-space indentation and sent as plain text in
        // EXTRA_TEXT, not as an attached file.
        val summary = json.toString(2)
        val sendIntent = android.content.Intent(android.content.Intent.ACTION_SEND).apply {
            type = "application/json"
            putExtra(android.content.Intent.EXTRA_SUBJECT, "FTT Settings Export")
            putExtra(android.content.Intent.EXTRA_TEXT, summary)
        }
        // Shows the system chooser, so the user picks the receiving app each time.
        ctx.startActivity(android.content.Intent.createChooser(sendIntent, "Export FTT Settings"))
    }
}
