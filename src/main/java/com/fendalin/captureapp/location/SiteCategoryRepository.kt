/*
 * Stores category names as a JSON array string under a single SharedPreferences key. getAll
 * decodes that string and drops blank names. It falls back to DEFAULT_SITE_CATEGORIES when nothing
 * is stored, when no usable name is left, or when parsing throws. add, remove and rename each read
 * through getAll and write the whole list back with save, so the first change on a fresh install
 * stores the defaults together with that change.
 */
package com.fendalin.captureapp.location

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import org.json.JSONArray

/**
 * Persists a list of category names in SharedPreferences.
 * If nothing usable is stored, returns [DEFAULT_SITE_CATEGORIES].
 */
class SiteCategoryRepository(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getAll(): List<String> {
        return try {
            val json = prefs.getString(KEY_CATEGORIES, null) ?: return DEFAULT_SITE_CATEGORIES
            // Names are trimmed and blank ones dropped, so [" Work ", ""] gives [Work], while an
            // all-blank array yields the defaults.
            val arr = JSONArray(json)
            (0 until arr.length()).mapNotNull { i ->
                arr.optString(i, "").trim().ifEmpty { null }
            }.let { if (it.isEmpty()) DEFAULT_SITE_CATEGORIES else it }
        } catch (e: Exception) {
            Log.e(TAG, "getAll: ${e.message}", e)
            DEFAULT_SITE_CATEGORIES
        }
    }

    fun save(categories: List<String>) {
        try {
            val arr = JSONArray()
            categories.forEach { arr.put(it) }
            // apply commits the edit asynchronously; any exception is logged, and the caller gets
            // no result.
            prefs.edit().putString(KEY_CATEGORIES, arr.toString()).apply()
        } catch (e: Exception) {
            Log.e(TAG, "save: ${e.message}", e)
        }
    }

    fun add(name: String) {
        val current = getAll().toMutableList()
        // The trimmed name is checked against the list with an exact, case-sensitive match, so
        // "work" is added next to "Work".
        if (name.trim().isNotEmpty() && !current.contains(name.trim())) {
            current.add(name.trim())
            save(current)
        }
    }

    fun remove(name: String) {
        // Matches exactly without trimming; removing every name stores an empty array, and getAll
        // then returns the defaults again.
        save(getAll().filter { it != name })
    }

    fun rename(old: String, new: String) {
        // The new name is trimmed but is not checked for being blank or already present.
        val updated = getAll().map { if (it == old) new.trim() else it }
        save(updated)
    }
}

private const val TAG = "SiteCategoryRepository"

private const val PREFS_NAME = "site_categories"

private const val KEY_CATEGORIES = "categories"

val DEFAULT_SITE_CATEGORIES = listOf("Uncategorized", "Work", "Business", "Home", "Hobbies")
