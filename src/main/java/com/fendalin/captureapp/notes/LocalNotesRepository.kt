/*
 * Keeps the app's notes as one JSON array in notes.json in the app's private files directory,
 * rewriting the whole file on every change. Reads go through readNotes, which throws on a
 * malformed file; public query methods catch that and see an empty list. Every mutation is a
 * read-modify-write: load the full list, change it in memory, then serialize everything through
 * persist. Fields written as JSONObject.NULL by persist are turned back into nulls by
 * noteFromJsonObject, so the two must stay in step when Note gains or loses fields.
 */
package com.fendalin.captureapp.notes

import android.content.Context
import android.util.Log
import com.fendalin.captureapp.console.AppLogger
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class LocalNotesRepository(private val context: Context) {

    /**
     * A getter, so a fresh File is built on each access rather than cached.
     */
    private val notesFile: File
        get() = File(context.filesDir, "notes.json")

    fun getAllNotes(): List<Note> {
        return try {
            readNotes()
        } catch (e: Exception) {
            Log.e(TAG, "getAllNotes failed", e)
            AppLogger.error("LocalNotes", "getAllNotes failed: ${e.message}")
            emptyList()
        }
    }

    /**
     * Throws if the file is not a valid JSON array; callers decide whether that means "no notes"
     * or "abort". Entries that are not objects, or whose id is blank, are skipped.
     */
    private fun readNotes(): List<Note> {
        if (!notesFile.exists()) return emptyList()
        val content = notesFile.readText(Charsets.UTF_8).trim()
        if (content.isEmpty()) return emptyList()
        val arr = JSONArray(content)
        return (0 until arr.length()).mapNotNull { i ->
            arr.optJSONObject(i)?.let { noteFromJsonObject(it) }
        }
    }

    /**
     * Returns null instead of an empty list on a read failure, so a write aborts rather than
     * persisting a list that would overwrite an unreadable file and lose its notes.
     */
    private fun readNotesForWrite(): MutableList<Note>? {
        return try {
            readNotes().toMutableList()
        } catch (e: Exception) {
            Log.e(TAG, "read before write failed", e)
            AppLogger.error("LocalNotes", "read before write failed: ${e.message}")
            null
        }
    }

    fun getNote(id: String): Note? {
        if (id.isBlank()) {
            Log.w(TAG, "getNote: blank id")
            return null
        }
        // Stored ids are trimmed when read, so the query id is trimmed too for the comparison.
        return getAllNotes().find { it.id == id.trim() }
    }

    fun addNote(note: Note): Boolean {
        if (note.id.isBlank()) {
            Log.w(TAG, "addNote: blank id rejected")
            return false
        }
        val trimmed = note.copy(
            title = note.title.trim(),
            body = note.body
        )
        val list = readNotesForWrite() ?: return false
        // Duplicate ids are refused instead of replaced; use updateNote to change an existing
        // note.
        if (list.any { it.id == trimmed.id }) {
            Log.w(TAG, "addNote: id already exists ${trimmed.id}")
            return false
        }
        list.add(trimmed)
        return persist(list)
    }

    fun updateNote(note: Note): Boolean {
        if (note.id.isBlank()) {
            Log.w(TAG, "updateNote: blank id rejected")
            return false
        }
        val list = readNotesForWrite() ?: return false
        val idx = list.indexOfFirst { it.id == note.id.trim() }
        if (idx < 0) {
            Log.w(TAG, "updateNote: note not found ${note.id}")
            return false
        }
        list[idx] = note.copy(
            title = note.title.trim(),
            body = note.body
        )
        return persist(list)
    }

    fun deleteNote(id: String): Boolean {
        if (id.isBlank()) {
            Log.w(TAG, "deleteNote: blank id")
            return false
        }
        // Returns true even when no note matched, because the file is rewritten either way.
        val list = (readNotesForWrite() ?: return false).filter { it.id != id.trim() }.toMutableList()
        return persist(list)
    }

    /**
     * Notes with blank ids are dropped, since they could not be read back. An empty list still
     * writes "[]", wiping every stored note.
     */
    fun replaceAll(notes: List<Note>): Boolean {
        val valid = notes.filter { it.id.isNotBlank() }
        return persist(valid)
    }

    /**
     * Overwrites the file with the full list; any exception is logged and reported as false, and
     * the caller's list is left unchanged.
     */
    private fun persist(notes: List<Note>): Boolean {
        return try {
            val arr = JSONArray()
            for (note in notes) {
                val obj = JSONObject()
                obj.put("id", note.id)
                obj.put("title", note.title)
                obj.put("body", note.body)
                obj.put("category", note.category)
                obj.put("createdAt", note.createdAt)
                obj.put("updatedAt", note.updatedAt)
                // Nullable fields are written as JSON null rather than omitted; optString reads
                // that back as the text "null", which the reader filters out.
                obj.put("remoteId", note.remoteId ?: JSONObject.NULL)
                obj.put("typeId", note.typeId ?: JSONObject.NULL)
                obj.put("statusId", note.statusId ?: JSONObject.NULL)
                obj.put("pinned", note.pinned)
                obj.put("template", note.template ?: JSONObject.NULL)
                obj.put("color", note.color ?: JSONObject.NULL)
                obj.put("isSynced", note.isSynced)
                obj.put("agentComsSent", note.agentComsSent)
                obj.put("agentComsItemId", note.agentComsItemId ?: JSONObject.NULL)
                obj.put("agentComsSource", note.agentComsSource ?: JSONObject.NULL)
                val tagsArr = JSONArray()
                for (tag in note.tags) {
                    tagsArr.put(tag)
                }
                obj.put("tags", tagsArr)
                arr.put(obj)
            }
            notesFile.writeText(arr.toString(), Charsets.UTF_8)
            true
        } catch (e: Exception) {
            Log.e(TAG, "persist failed", e)
            AppLogger.error("LocalNotes", "persist failed: ${e.message}")
            false
        }
    }

    private fun noteFromJsonObject(obj: JSONObject): Note? {
        val id = obj.optString("id", "").trim()
        if (id.isEmpty()) return null
        // Tags may be stored as a JSON array or as a comma-separated string
        val tags = try {
            // Arrays keep non-empty trimmed entries; a string like "a, b,,c" splits to [a, b, c].
            // Any error while parsing yields no tags instead of dropping the note.
            val arr = obj.optJSONArray("tags")
            if (arr != null) {
                (0 until arr.length()).mapNotNull { i ->
                    arr.optString(i, null)?.trim()?.takeIf { it.isNotEmpty() }
                }
            } else {
                obj.optString("tags", "").let { str ->
                    if (str.isBlank()) emptyList()
                    else str.split(",").map { it.trim() }.filter { it.isNotEmpty() }
                }
            }
        } catch (e: Exception) {
            emptyList()
        }
        return Note(
            id = id,
            title = obj.optString("title", "").trim(),
            body = obj.optString("body", ""),
            category = obj.optString("category", "").trim(),
            createdAt = obj.optString("createdAt", ""),
            updatedAt = obj.optString("updatedAt", ""),
            remoteId = obj.optString("remoteId", "").trim().takeIf { it.isNotBlank() && it != "null" },
            typeId = obj.optString("typeId", "note").takeIf { it.isNotBlank() } ?: "note",
            statusId = obj.optString("statusId", "draft").takeIf { it.isNotBlank() } ?: "draft",
            tags = tags,
            pinned = obj.optBoolean("pinned", false),
            template = obj.optString("template", "").takeIf { it.isNotBlank() && it != "null" },
            color = obj.optString("color", "").takeIf { it.isNotBlank() && it != "null" },
            isSynced = obj.optBoolean("isSynced", false),
            agentComsSent = obj.optBoolean("agentComsSent", false),
            agentComsItemId = obj.optString("agentComsItemId", "").takeIf { it.isNotBlank() && it != "null" },
            agentComsSource = obj.optString("agentComsSource", "").takeIf { it.isNotBlank() && it != "null" }
        )
    }

    fun searchNotes(query: String): List<Note> {
        // A blank query matches everything; otherwise it is a case-insensitive substring match
        // over title, body, tags and category.
        if (query.isBlank()) return getAllNotes()
        val q = query.trim().lowercase()
        return getAllNotes().filter { note ->
            note.title.lowercase().contains(q) ||
            note.body.lowercase().contains(q) ||
            note.tags.any { it.lowercase().contains(q) } ||
            note.category.lowercase().contains(q)
        }
    }

    fun getAllNotesSorted(): List<Note> {
        // Pinned notes come first. updatedAt is compared as text, which orders by time only while
        // every timestamp shares one fixed-width format such as the one markAgentComsSent writes.
        return getAllNotes().sortedWith(
            compareByDescending<Note> { it.pinned }
            .thenByDescending { it.updatedAt }
        )
    }

    fun getAllTags(): List<String> {
        // Case-sensitive, so "Work" and "work" are listed as separate tags.
        return getAllNotes().flatMap { it.tags }.distinct().sorted()
    }

    fun getNotesByTag(tag: String): List<Note> {
        // Exact, case-sensitive match, unlike the substring matching in searchNotes.
        return getAllNotes().filter { note -> note.tags.contains(tag) }
    }

    fun markSynced(id: String): Boolean {
        val list = readNotesForWrite() ?: return false
        // The id is compared as given, without trimming, unlike getNote and updateNote.
        val idx = list.indexOfFirst { it.id == id }
        if (idx < 0) return false
        list[idx] = list[idx].copy(isSynced = true)
        return persist(list)
    }

    fun setPinned(id: String, pinned: Boolean): Boolean {
        val list = readNotesForWrite() ?: return false
        val idx = list.indexOfFirst { it.id == id }
        if (idx < 0) return false
        list[idx] = list[idx].copy(pinned = pinned)
        return persist(list)
    }

    fun markAgentComsSent(id: String, itemId: String?, source: String): Boolean {
        val list = readNotesForWrite() ?: return false
        val idx = list.indexOfFirst { it.id == id }
        if (idx < 0) return false
        val note = list[idx]
        // Local time with no zone offset, e.g. 2024-05-01T14:03:09, so the sorting by updatedAt
        // stays lexicographic.
        val now = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(Date())
        val itemTrimmed = itemId?.trim()?.takeIf { it.isNotEmpty() }
        // A blank source is recorded as "unknown", and a blank itemId becomes null.
        val s = source.trim().ifEmpty { "unknown" }
        list[idx] = note.copy(
            updatedAt = now,
            agentComsSent = true,
            agentComsItemId = itemTrimmed,
            agentComsSource = s
        )
        return persist(list)
    }

    companion object {
        private const val TAG = "LocalNotesRepository"

        fun generateId(): String {
            // A random UUID with its dashes removed, giving 32 hex characters.
            return UUID.randomUUID().toString().replace("-", "")
        }
    }
}
