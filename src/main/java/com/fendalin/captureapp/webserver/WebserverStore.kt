/*
 * Stores the web apps' notes, chat messages, download events, hosted apps and link-tree links in
 * one SQLite database, opened through SQLiteOpenHelper on first use. Each add method inserts one
 * row stamped by now() and returns the new row id, or -1 when the insert fails. Each list method
 * runs one query and reads the cursor columns by position, in the order its projection names them.
 * Clear and delete methods return the number of rows removed, or 0 on failure.
 */
package com.fendalin.captureapp.webserver

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.fendalin.captureapp.console.AppLogger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private const val STORE_TAG = "WebserverStore"


/**
 * Changing the schema version here makes the helper call onUpgrade the next time the database
 * opens.
 */
class WebserverStore(context: Context) : SQLiteOpenHelper(
    context.applicationContext,
    "ftt_webserver_apps.db",
    null,
    2
) {
    /**
     * createdAt holds the "yyyy-MM-dd HH:mm:ss" text written by now().
     */
    data class WebNote(val id: Long, val body: String, val createdAt: String, val ip: String)
    data class ChatMessage(val id: Long, val room: String, val author: String, val body: String, val createdAt: String, val ip: String)
    data class DownloadEvent(val id: Long, val filename: String, val ip: String, val createdAt: String)
    data class HostedApp(val id: Long, val name: String, val path: String, val source: String, val createdAt: String)
    data class LinkTreeLink(val id: Long, val label: String, val url: String, val createdAt: String)

    override fun onCreate(db: SQLiteDatabase) {
        /**
         * IF NOT EXISTS lets onUpgrade run these statements against an existing database without
         * error.
         */
        db.execSQL("CREATE TABLE IF NOT EXISTS notes (id INTEGER PRIMARY KEY AUTOINCREMENT, body TEXT NOT NULL, created_at TEXT NOT NULL, ip TEXT NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS chat_messages (id INTEGER PRIMARY KEY AUTOINCREMENT, room TEXT NOT NULL, author TEXT NOT NULL, body TEXT NOT NULL, created_at TEXT NOT NULL, ip TEXT NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS download_events (id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT NOT NULL, ip TEXT NOT NULL, created_at TEXT NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS hosted_apps (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, path TEXT NOT NULL, source TEXT NOT NULL, created_at TEXT NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS linktree_links (id INTEGER PRIMARY KEY AUTOINCREMENT, label TEXT NOT NULL, url TEXT NOT NULL, created_at TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // An upgrade only adds missing tables; existing tables keep their rows and columns.
        onCreate(db)
    }

    fun addNote(body: String, ip: String): Long = insert("notes", values("body" to body, "created_at" to now(), "ip" to ip))
    /**
     * Returns at most limit rows (50 by default), newest id first.
     */
    fun listNotes(limit: Int = 50): List<WebNote> = readableDatabase.query("notes", arrayOf("id", "body", "created_at", "ip"), null, null, null, null, "id DESC", limit.toString()).use { c -> buildList { while (c.moveToNext()) add(WebNote(c.getLong(0), c.getString(1), c.getString(2), c.getString(3))) } }
    fun addChatMessage(room: String, author: String, body: String, ip: String): Long = insert("chat_messages", values("room" to room, "author" to author, "body" to body, "created_at" to now(), "ip" to ip))
    /**
     * Ids above afterId come back in ascending order. When more than limit newer messages exist,
     * the oldest limit of them are returned.
     */
    fun listChatMessages(room: String, afterId: Long = 0, limit: Int = 80): List<ChatMessage> = readableDatabase.query("chat_messages", arrayOf("id", "room", "author", "body", "created_at", "ip"), "room = ? AND id > ?", arrayOf(room, afterId.toString()), null, null, "id ASC", limit.toString()).use { c -> buildList { while (c.moveToNext()) add(ChatMessage(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5))) } }
    fun recordDownload(filename: String, ip: String): Long = insert("download_events", values("filename" to filename, "ip" to ip, "created_at" to now()))
    /**
     * Returns the newest 40 by default.
     */
    fun listDownloads(limit: Int = 40): List<DownloadEvent> = readableDatabase.query("download_events", arrayOf("id", "filename", "ip", "created_at"), null, null, null, null, "id DESC", limit.toString()).use { c -> buildList { while (c.moveToNext()) add(DownloadEvent(c.getLong(0), c.getString(1), c.getString(2), c.getString(3))) } }
    fun registerHostedApp(name: String, path: String, source: String): Long = insert("hosted_apps", values("name" to name, "path" to path, "source" to source, "created_at" to now()))
    /**
     * Has no limit, so every hosted app is returned, newest first.
     */
    fun listHostedApps(): List<HostedApp> = readableDatabase.query("hosted_apps", arrayOf("id", "name", "path", "source", "created_at"), null, null, null, null, "id DESC").use { c -> buildList { while (c.moveToNext()) add(HostedApp(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4))) } }

    fun clearNotes(): Int = deleteAll("notes")
    fun clearChatMessages(): Int = deleteAll("chat_messages")
    fun clearDownloads(): Int = deleteAll("download_events")
    fun clearHostedApps(): Int = deleteAll("hosted_apps")
    fun clearLinkTree(): Int = deleteAll("linktree_links")

    fun addLinkTreeLink(label: String, url: String): Long = insert("linktree_links", values("label" to label, "url" to url, "created_at" to now()))

    /**
     * Returns 1 when the id existed, and 0 when it did not or the delete failed.
     */
    fun deleteLinkTreeLink(id: Long): Int {
        return try {
            writableDatabase.delete("linktree_links", "id = ?", arrayOf(id.toString()))
        } catch (e: Exception) {
            Log.e("WebserverStore", "delete linktree_links: ${e.message}", e)
            AppLogger.error("WebserverStore", "delete linktree_links: ${e.message}")
            0
        }
    }

    /**
     * Returns every link, newest first.
     */
    fun listLinkTreeLinks(): List<LinkTreeLink> = readableDatabase.query("linktree_links", arrayOf("id", "label", "url", "created_at"), null, null, null, null, "id DESC").use { c -> buildList { while (c.moveToNext()) add(LinkTreeLink(c.getLong(0), c.getString(1), c.getString(2), c.getString(3))) } }

    /**
     * insertOrThrow turns a failed insert, such as a NOT NULL violation, into an exception that is
     * logged here and becomes -1.
     */
    private fun insert(table: String, values: ContentValues): Long = try {
        writableDatabase.insertOrThrow(table, null, values)
    } catch (e: Exception) {
        Log.e("WebserverStore", "insert $table: ${e.message}", e)
        AppLogger.error("WebserverStore", "insert $table: ${e.message}")
        -1L
    }

    /**
     * A null where clause removes every row, and the row count is returned.
     */
    private fun deleteAll(table: String): Int = try {
        writableDatabase.delete(table, null, null)
    } catch (e: Exception) {
        Log.e("WebserverStore", "deleteAll $table: ${e.message}", e)
        AppLogger.error("WebserverStore", "deleteAll $table: ${e.message}")
        0
    }

    /**
     * Every value is stored as text. id is not set, so AUTOINCREMENT assigns it.
     */
    private fun values(vararg pairs: Pair<String, String>): ContentValues = ContentValues().apply {
        pairs.forEach { (k, v) -> put(k, v) }
    }

    /**
     * Local device time to the second, with a new formatter on each call because SimpleDateFormat
     * is not thread-safe.
     */
    private fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
}
