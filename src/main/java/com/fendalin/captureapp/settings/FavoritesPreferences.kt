/*
 * Keeps tab favorites in one private SharedPreferences file in two forms: a JSON array of favorite
 * tab IDs, and a JSON object mapping tab IDs to a star level from 0 to 4. Stored star levels take
 * precedence, and the array is consulted only when the level map is empty or a tab has no entry in
 * it. setTabStarLevel writes both forms so they stay aligned, while setFavoriteTabIds rewrites the
 * array and only raises levels. Each read reparses the stored JSON, and a parse failure reads as
 * empty.
 */
package com.fendalin.captureapp.settings

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

private const val PREFS_NAME = "ftt_favorites"

private const val KEY_FAVORITE_TAB_IDS = "favorite_tab_ids"

private const val KEY_TAB_STAR_LEVELS_JSON = "tab_star_levels_json"

/**
 * Manages favorite tab IDs (legacy JSON array) and per-tab star levels (JSON object) in SharedPreferences.
 */
class FavoritesPreferences(context: Context) {
    /**
     * Levels 1 to 3 count as favorites, 2 and 3 also mark quick-add, and 3 and 4 hide the tab from
     * the main menu.
     */
    companion object {
        const val STAR_DEFAULT = 0
        const val STAR_FAVORITE = 1
        const val STAR_FAVORITE_QUICK = 2
        const val STAR_FAVORITE_QUICK_HIDE_MAIN = 3
        const val STAR_HIDDEN = 4
    }

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getFavoriteTabIds(): Set<String> {
        val levels = getTabStarLevels()
        // Once any level is stored, the array is ignored here: with levels {"a":4} and array
        // ["b"], the result is empty.
        if (levels.isNotEmpty()) {
            return levels.filterValues { it in STAR_FAVORITE..STAR_FAVORITE_QUICK_HIDE_MAIN }.keys
        }
        val json = prefs.getString(KEY_FAVORITE_TAB_IDS, null) ?: return emptySet()
        return try {
            val arr = JSONArray(json)
            (0 until arr.length()).mapNotNull { i ->
                arr.optString(i, "").trim().takeIf { it.isNotEmpty() }
            }.toSet()
        } catch (_: Exception) {
            emptySet()
        }
    }

    fun setFavoriteTabIds(ids: Set<String>) {
        prefs.edit().putString(KEY_FAVORITE_TAB_IDS, JSONArray(ids.toList()).toString()).apply()
        // Levels are only raised to 1 and never lowered, so a tab at level 3 stays at 3, and a tab
        // left out of ids keeps its old level.
        if (ids.isNotEmpty()) {
            val levels = getTabStarLevels().toMutableMap()
            ids.forEach { id ->
                if ((levels[id] ?: STAR_DEFAULT) < STAR_FAVORITE) {
                    levels[id] = STAR_FAVORITE
                }
            }
            saveTabStarLevels(levels)
        }
    }

    fun isFavorite(tabId: String): Boolean = tabId in getFavoriteTabIds()

    fun addFavorite(tabId: String) {
        val current = getFavoriteTabIds().toMutableSet()
        current.add(tabId)
        setFavoriteTabIds(current)
    }

    fun removeFavorite(tabId: String) {
        val current = getFavoriteTabIds().toMutableSet()
        current.remove(tabId)
        setFavoriteTabIds(current)
        // This reset is needed because setFavoriteTabIds never lowers levels; without it the tab
        // would still be returned from the level map.
        if (getTabStarLevel(tabId) in STAR_FAVORITE..STAR_FAVORITE_QUICK_HIDE_MAIN) setTabStarLevel(tabId, STAR_DEFAULT)
    }

    fun toggleFavorite(tabId: String): Boolean {
        val starLevel = getTabStarLevel(tabId)
        // Any nonzero level, including hidden (4), toggles back to 0, so toggling a hidden tab
        // unhides it and returns false.
        val newLevel = if (starLevel == STAR_DEFAULT) STAR_FAVORITE else STAR_DEFAULT
        setTabStarLevel(tabId, newLevel)
        return newLevel != STAR_DEFAULT
    }

    fun getTabStarLevel(tabId: String): Int {
        getTabStarLevels()[tabId]?.let { return it.coerceIn(STAR_DEFAULT, STAR_HIDDEN) }
        return if (tabId in getFavoriteTabIdsLegacy()) STAR_FAVORITE else STAR_DEFAULT
    }

    fun cycleTabStarLevel(tabId: String): Int {
        val current = getTabStarLevel(tabId)
        // Wraps through 0, 1, 2, 3, 4 and back to 0; for example, level 4 gives (4 + 1) % 5 = 0.
        val next = (current + 1) % (STAR_HIDDEN + 1)
        setTabStarLevel(tabId, next)
        return next
    }

    fun setTabStarLevel(tabId: String, level: Int) {
        val clean = level.coerceIn(STAR_DEFAULT, STAR_HIDDEN)
        val levels = getTabStarLevels().toMutableMap()
        // Level 0 is stored as a missing key, so clearing the last entry empties the map, and
        // getFavoriteTabIds then falls back to the array.
        if (clean == STAR_DEFAULT) {
            levels.remove(tabId)
        } else {
            levels[tabId] = clean
        }
        saveTabStarLevels(levels)
        val legacyFavorites = getFavoriteTabIdsLegacy().toMutableSet()
        if (clean in STAR_FAVORITE..STAR_FAVORITE_QUICK_HIDE_MAIN) {
            legacyFavorites.add(tabId)
        } else {
            legacyFavorites.remove(tabId)
        }
        setFavoriteTabIdsLegacy(legacyFavorites)
    }

    fun getQuickAddTabIds(): Set<String> =
        getTabStarLevels().filterValues { it == STAR_FAVORITE_QUICK || it == STAR_FAVORITE_QUICK_HIDE_MAIN }.keys

    fun isHiddenFromMainMenu(tabId: String): Boolean {
        val level = getTabStarLevel(tabId)
        return level == STAR_FAVORITE_QUICK_HIDE_MAIN || level == STAR_HIDDEN
    }

    fun getHiddenTabIds(): Set<String> =
        getTabStarLevels().filterValues { it == STAR_HIDDEN }.keys

    private fun getTabStarLevels(): Map<String, Int> {
        val json = prefs.getString(KEY_TAB_STAR_LEVELS_JSON, null)?.trim().orEmpty()
        if (json.isEmpty()) return emptyMap()
        return try {
            val obj = JSONObject(json)
            // Blank keys are dropped, and values are read by the trimmed key, so a key stored with
            // surrounding spaces, or with a non-integer value, reads as level 0.
            obj.keys().asSequence().mapNotNull { key ->
                val k = key.trim()
                if (k.isEmpty()) null else k to obj.optInt(k, STAR_DEFAULT).coerceIn(STAR_DEFAULT, STAR_HIDDEN)
            }.toMap()
        } catch (_: Exception) {
            emptyMap()
        }
    }

    private fun saveTabStarLevels(levels: Map<String, Int>) {
        val obj = JSONObject()
        levels.forEach { (id, level) -> obj.put(id, level.coerceIn(STAR_DEFAULT, STAR_HIDDEN)) }
        prefs.edit().putString(KEY_TAB_STAR_LEVELS_JSON, obj.toString()).apply()
    }

    private fun getFavoriteTabIdsLegacy(): Set<String> {
        // This reads the array directly, without the level-map check in getFavoriteTabIds, so
        // getTabStarLevel and setTabStarLevel can use it as a fallback and keep it in sync.
        val json = prefs.getString(KEY_FAVORITE_TAB_IDS, null) ?: return emptySet()
        return try {
            val arr = JSONArray(json)
            (0 until arr.length()).mapNotNull { i ->
                arr.optString(i, "").trim().takeIf { it.isNotEmpty() }
            }.toSet()
        } catch (_: Exception) {
            emptySet()
        }
    }

    private fun setFavoriteTabIdsLegacy(ids: Set<String>) {
        prefs.edit().putString(KEY_FAVORITE_TAB_IDS, JSONArray(ids.toList()).toString()).apply()
    }
}
