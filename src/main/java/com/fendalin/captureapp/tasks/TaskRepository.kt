/*
 * Keeps task entries in one JSON array file in the app's internal files directory. Every read goes
 * through getAll, which parses the file fresh on each call. add, update, delete and setStatus each
 * load the whole list, change it in memory and hand it to persist, which overwrites the file.
 * Search, filters, sorting and metadata queries all rebuild their results from getAll, so no copy
 * of the tasks is kept between calls.
 */
package com.fendalin.captureapp.tasks

import android.content.Context
import android.util.Log
import com.fendalin.captureapp.console.AppLogger
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import org.json.JSONArray

/**
 * TaskRepository
 *
 * Reads and writes task data.
 *
 * Storage: tasks.json in internal app storage
 *   - JSON array of task objects
 *   - Full array read-modify-write on every change
 *
 * Usage:
 *   val repo = TaskRepository(context)
 *   val all = repo.getAll()
 *   repo.add(task)
 *   repo.update(task)
 *   repo.delete(taskId)
 */
class TaskRepository(private val context: Context) {

    companion object {
        private const val TAG        = "TaskRepository"
        private const val TASKS_FILE = "tasks.json"

        /** Generate a new task ID */
        fun generateId(): String = UUID.randomUUID().toString().replace("-", "")
    }

    /**
     * Resolves the path under context.filesDir on each call; nothing is opened until a read or a
     * write.
     */
    private fun getTasksFile(): File = File(context.filesDir, TASKS_FILE)

    // ══════════════════════════════════════════════════════════════════════
    // READ
    // ══════════════════════════════════════════════════════════════════════

    /**
     * Gets all tasks.
     * Entries that fail to parse are skipped.
     */
    fun getAll(): List<TaskEntry> {
        return try {
            // A missing file means nothing has been saved yet, so this returns an empty list
            // instead of failing.
            if (!getTasksFile().exists()) return emptyList()
            // If the file holds only whitespace, ifEmpty returns an empty list before JSONArray
            // ever sees an empty string. Malformed JSON goes to the outer catch, while one bad
            // element is just skipped by the inner try.
            val array = JSONArray(getTasksFile().readText(Charsets.UTF_8).trim()
                .ifEmpty { return emptyList() })
            (0 until array.length()).mapNotNull { i ->
                try { TaskEntry.fromJson(array.getJSONObject(i)) }
                catch (_: Exception) { null }
            }
        } catch (e: Exception) {
            // Errors go to both Logcat and AppLogger, and the caller gets an empty list, the same
            // result as having no tasks.
            Log.e(TAG, "getAll: ${e.message}", e)
            AppLogger.error(TAG, "getAll failed: ${e.message}")
            emptyList()
        }
    }

    /** Gets a task by ID */
    fun getById(id: String): TaskEntry? = getAll().find { it.id == id }

    // ══════════════════════════════════════════════════════════════════════
    // WRITE
    // ══════════════════════════════════════════════════════════════════════

    /**
     * Adds a new task.
     * Checks for duplicate IDs before adding.
     */
    fun add(task: TaskEntry): Boolean {
        if (task.id.isBlank() || task.title.isBlank()) {
            Log.w(TAG, "add: blank id or title rejected")
            return false
        }
        // Loads the full list to modify it, so any entry that getAll skipped as unparseable is
        // left out of the file that persist writes.
        val current = getAll().toMutableList()
        // A duplicate id returns false and the file is not touched.
        if (current.any { it.id == task.id }) {
            Log.w(TAG, "add: id exists")
            return false
        }
        current.add(task)
        // also passes persist's result through unchanged, and the info line is logged only after a
        // successful write.
        return persist(current).also { ok ->
            if (ok) AppLogger.info(TAG, "add: ${task.id} '${task.title}'")
        }
    }

    /**
     * Updates an existing task by ID.
     */
    fun update(task: TaskEntry): Boolean {
        if (task.id.isBlank()) return false
        val current = getAll().toMutableList()
        // indexOfFirst gives -1 when no id matches. Writing back at the same index keeps the
        // task's place in the stored array.
        val idx = current.indexOfFirst { it.id == task.id }
        if (idx < 0) { Log.w(TAG, "update: not found ${task.id}"); return false }
        current[idx] = task
        return persist(current).also { ok ->
            if (ok) AppLogger.info(TAG, "update: ${task.id} '${task.title}'")
        }
    }

    /**
     * Deletes a task by ID.
     */
    fun delete(id: String): Boolean {
        if (id.isBlank()) return false
        // An id that is not present still rewrites the file with the same tasks, and the call
        // returns true if that write succeeds.
        val filtered = getAll().filter { it.id != id }
        return persist(filtered).also { ok ->
            if (ok) AppLogger.info(TAG, "delete: $id")
        }
    }

    /**
     * Replaces all tasks, dropping those with a blank ID.
     */
    fun replaceAll(tasks: List<TaskEntry>): Boolean =
        persist(tasks.filter { it.id.isNotBlank() })

    // ══════════════════════════════════════════════════════════════════════
    // FILTER / SEARCH
    // ══════════════════════════════════════════════════════════════════════

    /**
     * Searches tasks by keyword.
     * Searches title, description, category, and tags.
     */
    fun search(query: String): List<TaskEntry> {
        // A blank query returns every task without filtering.
        if (query.isBlank()) return getAll()
        // Lowercasing both the query and each field makes the match case-insensitive; for example,
        // "Buy" matches the tag "shopping-buy".
        val q = query.trim().lowercase()
        return getAll().filter { t ->
            t.title.lowercase().contains(q) ||
            t.description.lowercase().contains(q) ||
            t.category.lowercase().contains(q) ||
            t.tags.any { it.lowercase().contains(q) }
        }
    }

    /**
     * Compares with exact, case-sensitive equality, unlike search.
     */
    fun filterByStatus(status: String): List<TaskEntry> =
        getAll().filter { it.status == status }

    fun filterByPriority(priority: String): List<TaskEntry> =
        getAll().filter { it.priority == priority }

    fun filterByCategory(category: String): List<TaskEntry> =
        getAll().filter { it.category == category }

    fun filterByTag(tag: String): List<TaskEntry> =
        getAll().filter { tag in it.tags }

    fun getOverdue(): List<TaskEntry> =
        getAll().filter { it.isOverdue() }

    // ══════════════════════════════════════════════════════════════════════
    // SORT
    // ══════════════════════════════════════════════════════════════════════

    fun getAllSorted(sort: SortBy = SortBy.UPDATED_DESC): List<TaskEntry> {
        val all = getAll()
        return when (sort) {
            // updatedAt is text written by nowIso, whose fixed-width, year-first form sorts
            // chronologically as a plain string.
            SortBy.UPDATED_DESC  -> all.sortedByDescending { it.updatedAt }
            // A blank due date becomes "9999-99-99", which sorts after any zero-padded yyyy-MM-dd
            // string, so undated tasks come last.
            SortBy.DUE_ASC       -> all.sortedBy { it.dueDate.ifBlank { "9999-99-99" } }
            SortBy.PRIORITY_DESC -> all.sortedBy {
                // "High" maps to 0 and "Medium" to 1; any other value, such as "Low", maps to 2.
                // Ascending order therefore puts the highest priority first, and sortedBy keeps
                // file order among equal keys.
                when (it.priority) { "High" -> 0; "Medium" -> 1; else -> 2 }
            }
            // Sorting on the lowercased title makes the A-Z order case-insensitive.
            SortBy.TITLE_ASC     -> all.sortedBy { it.title.lowercase() }
        }
    }

    // ══════════════════════════════════════════════════════════════════════
    // METADATA
    // ══════════════════════════════════════════════════════════════════════

    /** Gets all unique tags used across tasks */
    fun getAllTags(): List<String> =
        getAll().flatMap { it.tags }.distinct().sorted()

    /** Gets all unique categories used across tasks */
    fun getAllCategories(): List<String> =
        (TaskEntry.DEFAULT_CATEGORIES + getAll().map { it.category })
            .distinct().sorted()

    // ══════════════════════════════════════════════════════════════════════
    // STATUS TRANSITIONS
    // ══════════════════════════════════════════════════════════════════════

    fun setStatus(id: String, status: String): Boolean {
        // Returns false if the id is not found. update then reads the file again before writing.
        val task = getById(id) ?: return false
        // copy keeps every other field and refreshes updatedAt, so the change shows up in
        // UPDATED_DESC ordering.
        return update(task.copy(status = status, updatedAt = nowIso()))
    }

    // ══════════════════════════════════════════════════════════════════════
    // INTERNAL HELPERS
    // ══════════════════════════════════════════════════════════════════════

    private fun persist(tasks: List<TaskEntry>): Boolean {
        return try {
            val array = JSONArray()
            tasks.forEach { array.put(it.toJson()) }
            // writeText replaces the whole file. Any exception during serialization or writing
            // makes the call return false.
            getTasksFile().writeText(array.toString(), Charsets.UTF_8)
            AppLogger.info(TAG, "persist: ${tasks.size} tasks")
            true
        } catch (e: Exception) {
            Log.e(TAG, "persist: ${e.message}", e)
            AppLogger.error(TAG, "persist failed: ${e.message}")
            false
        }
    }

    /**
     * Gives local time to the second with no zone offset. A new formatter is made on each call
     * because SimpleDateFormat is not thread-safe, and Locale.US keeps the digits ASCII.
     */
    private fun nowIso(): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date())

    /**
     * Choices for getAllSorted; each value maps to one branch of its when, and the default is
     * UPDATED_DESC.
     */
    enum class SortBy {
        DUE_ASC,       // soonest due date first
        PRIORITY_DESC, // highest priority first
        UPDATED_DESC,  // most recently updated first
        TITLE_ASC,     // alphabetical A-Z
    }
}
