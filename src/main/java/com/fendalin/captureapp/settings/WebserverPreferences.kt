/*
 * Holds the web server's settings in a private SharedPreferences file. These cover on/off, port,
 * what to serve, which built-in apps are switched on, the music folder, the live playlist and
 * track, and autorefresh. Each read falls back to a fixed default when the key is missing. The
 * port and the refresh interval are also range-checked when read, so a bad stored number never
 * reaches callers. String setters trim their input and turn null into a fallback. Most later
 * setters share the private putBoolean/putString/putInt helpers, which wrap the edit in try/catch
 * and log failures.
 */
package com.fendalin.captureapp.settings

import android.content.Context
import android.util.Log

private const val PREFS_NAME = "webserver_prefs"

private const val KEY_ENABLED = "webserver_enabled"

private const val KEY_PORT = "webserver_port"

private const val KEY_ROOT_PATH = "webserver_root_path"

private const val KEY_ALLOW_HOTSPOT = "webserver_allow_hotspot"

private const val KEY_DEFAULT_FILE = "webserver_default_file"

private const val KEY_FOLDER_URI = "webserver_folder_uri"

private const val KEY_NOTES_APP = "webserver_notes_app"

private const val KEY_CHAT_APP = "webserver_chat_app"

private const val KEY_CONSOLE_APP = "webserver_console_app"

private const val KEY_FILES_APP = "webserver_files_app"

private const val KEY_MUSIC_APP = "webserver_music_app"

private const val KEY_CUSTOM_APPS = "webserver_custom_apps"

private const val KEY_UPLOADS_ALLOWED = "webserver_uploads_allowed"

private const val KEY_DOWNLOAD_TRACKING = "webserver_download_tracking"

private const val KEY_MUSIC_FOLDER = "webserver_music_folder"

private const val KEY_MUSIC_FOLDER_URI = "webserver_music_folder_uri"

private const val KEY_CUSTOM_NAV_LINKS = "webserver_custom_nav_links"

private const val KEY_LIVE_PLAYLIST = "webserver_live_playlist"

private const val KEY_LIVE_TRACK = "webserver_live_track"

/**
 * Used both as the missing-key default and as the replacement for a stored port outside 1..65535.
 */
private const val DEFAULT_PORT = 8080

private const val KEY_THEME_BRIDGE = "webserver_theme_bridge"

private const val KEY_AUTOREFRESH_ENABLED = "webserver_autorefresh_enabled"

private const val KEY_AUTOREFRESH_INTERVAL_SECONDS = "webserver_autorefresh_interval_seconds"

/**
 * Persists Webserver optional-app configuration.
 * All writes are guarded so disk failures do not crash the app.
 */
class WebserverPreferences(context: Context) {

    /**
     * One prefs instance is shared by every getter and setter. Values written with apply() are
     * visible to reads from this object right away.
     */
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    var enabled: Boolean
        get() = prefs.getBoolean(KEY_ENABLED, false)
        set(value) {
            try { prefs.edit().putBoolean(KEY_ENABLED, value).apply() }
            catch (e: Exception) { Log.e("WebserverPreferences", "setEnabled: ${e.message}", e) }
        }

    var port: Int
        get() {
            val p = prefs.getInt(KEY_PORT, DEFAULT_PORT)
            // Rejects stored values such as 0 or 70000 and returns 8080 instead.
            return if (p in 1..65535) p else DEFAULT_PORT
        }
        set(value) {
            // Clamps instead of resetting to the default: 70000 is stored as 65535, and 0 or a
            // negative value is stored as 1.
            val safe = value.coerceIn(1, 65535)
            try { prefs.edit().putInt(KEY_PORT, safe).apply() }
            catch (e: Exception) { Log.e("WebserverPreferences", "setPort: ${e.message}", e) }
        }

    val rootPath: String
        get() = prefs.getString(KEY_ROOT_PATH, "") ?: ""

    fun setRootPath(path: String?) {
        // Null becomes an empty string, and surrounding whitespace is trimmed before storing.
        try { prefs.edit().putString(KEY_ROOT_PATH, path?.trim() ?: "").apply() }
        catch (e: Exception) { Log.e("WebserverPreferences", "setRootPath: ${e.message}", e) }
    }

    var allowHotspot: Boolean
        get() = prefs.getBoolean(KEY_ALLOW_HOTSPOT, false)
        set(value) {
            try { prefs.edit().putBoolean(KEY_ALLOW_HOTSPOT, value).apply() }
            catch (e: Exception) { Log.e("WebserverPreferences", "setAllowHotspot: ${e.message}", e) }
        }

    /**
     * The "index.html" fallback applies only while the key has never been written.
     */
    val defaultFile: String
        get() = prefs.getString(KEY_DEFAULT_FILE, "index.html") ?: "index.html"

    fun setDefaultFile(filename: String?) {
        // Null is stored as an empty string. Once the key exists, that empty string is what
        // defaultFile returns.
        try { prefs.edit().putString(KEY_DEFAULT_FILE, filename?.trim() ?: "").apply() }
        catch (e: Exception) { Log.e("WebserverPreferences", "setDefaultFile: ${e.message}", e) }
    }

    /** Content URI string of the folder to serve. Empty = not set. */
    val folderUri: String
        get() = prefs.getString(KEY_FOLDER_URI, "") ?: ""

    fun setFolderUri(uri: String?) {
        try { prefs.edit().putString(KEY_FOLDER_URI, uri?.trim() ?: "").apply() }
        catch (e: Exception) { Log.e("WebserverPreferences", "setFolderUri: ${e.message}", e) }
    }

    // -- Selectable pre-made apps --

    var notesAppEnabled: Boolean
        get() = prefs.getBoolean(KEY_NOTES_APP, true)
        set(value) = putBoolean(KEY_NOTES_APP, value)

    var chatAppEnabled: Boolean
        get() = prefs.getBoolean(KEY_CHAT_APP, true)
        set(value) = putBoolean(KEY_CHAT_APP, value)

    var consoleAppEnabled: Boolean
        get() = prefs.getBoolean(KEY_CONSOLE_APP, true)
        set(value) = putBoolean(KEY_CONSOLE_APP, value)

    var filesAppEnabled: Boolean
        get() = prefs.getBoolean(KEY_FILES_APP, true)
        set(value) = putBoolean(KEY_FILES_APP, value)

    var customAppsEnabled: Boolean
        get() = prefs.getBoolean(KEY_CUSTOM_APPS, true)
        set(value) = putBoolean(KEY_CUSTOM_APPS, value)

    var uploadsAllowed: Boolean
        get() = prefs.getBoolean(KEY_UPLOADS_ALLOWED, true)
        set(value) = putBoolean(KEY_UPLOADS_ALLOWED, value)

    var downloadTrackingEnabled: Boolean
        get() = prefs.getBoolean(KEY_DOWNLOAD_TRACKING, true)
        set(value) = putBoolean(KEY_DOWNLOAD_TRACKING, value)

    var themeBridgeEnabled: Boolean
        get() = prefs.getBoolean(KEY_THEME_BRIDGE, true)
        set(value) = putBoolean(KEY_THEME_BRIDGE, value)

    var musicAppEnabled: Boolean
        get() = prefs.getBoolean(KEY_MUSIC_APP, true)
        set(value) = putBoolean(KEY_MUSIC_APP, value)

    /**
     * "music" is returned when the key has never been written.
     */
    val musicFolder: String
        get() = prefs.getString(KEY_MUSIC_FOLDER, "music") ?: "music"

    /**
     * Null is stored as "music". An empty string, or one that is only whitespace, is stored as
     * empty after trimming.
     */
    fun setMusicFolder(path: String?) = putString(KEY_MUSIC_FOLDER, path?.trim() ?: "music")

    val musicFolderUri: String
        get() = prefs.getString(KEY_MUSIC_FOLDER_URI, "") ?: ""

    fun setMusicFolderUri(uri: String?) = putString(KEY_MUSIC_FOLDER_URI, uri?.trim() ?: "")

    val customNavLinks: String
        get() = prefs.getString(KEY_CUSTOM_NAV_LINKS, "") ?: ""

    fun setCustomNavLinks(value: String?) = putString(KEY_CUSTOM_NAV_LINKS, value?.trim() ?: "")

    /** JSON array of live stream entries; a blank value is stored as "[]". */
    val livePlaylistJson: String
        get() = prefs.getString(KEY_LIVE_PLAYLIST, "[]") ?: "[]"

    /**
     * Null, empty and whitespace-only input are all stored as "[]". Any other text is trimmed and
     * stored without parsing, so invalid JSON is kept as given.
     */
    fun setLivePlaylistJson(value: String?) =
        putString(KEY_LIVE_PLAYLIST, value?.trim()?.takeIf { it.isNotEmpty() } ?: "[]")

    val liveTrack: String
        get() = prefs.getString(KEY_LIVE_TRACK, "") ?: ""

    fun setLiveTrack(value: String?) = putString(KEY_LIVE_TRACK, value?.trim() ?: "")

    /**
     * Autorefresh is off by default, unlike the app toggles above.
     */
    var autorefreshEnabled: Boolean
        get() = prefs.getBoolean(KEY_AUTOREFRESH_ENABLED, false)
        set(value) = putBoolean(KEY_AUTOREFRESH_ENABLED, value)

    /**
     * Scheduled refresh interval in seconds (used when autorefreshEnabled).
     * Allowed range: 5-300. Default: 30.
     */
    var autorefreshIntervalSeconds: Int
        get() {
            val v = prefs.getInt(KEY_AUTOREFRESH_INTERVAL_SECONDS, 30)
            // A stored value outside 5..300, such as 2 or 600, is returned as 30.
            return if (v in 5..300) v else 30
        }
        set(value) {
            // Out-of-range input is reset to 30 rather than clamped. For example, 400 is stored as
            // 30, not 300.
            val safe = if (value in 5..300) value else 30
            putInt(KEY_AUTOREFRESH_INTERVAL_SECONDS, safe)
        }

    /**
     * Shared guard for boolean writes. A failure inside the edit is logged together with the key
     * and not rethrown, so the old value stays in place.
     */
    private fun putBoolean(key: String, value: Boolean) {
        try { prefs.edit().putBoolean(key, value).apply() }
        catch (e: Exception) { Log.e("WebserverPreferences", "putBoolean $key: ${e.message}", e) }
    }

    /**
     * Callers trim the value and supply its fallback first. This helper stores exactly what it is
     * given.
     */
    private fun putString(key: String, value: String) {
        try { prefs.edit().putString(key, value).apply() }
        catch (e: Exception) { Log.e("WebserverPreferences", "putString $key: ${e.message}", e) }
    }

    /**
     * Used only for the refresh interval. The port setter does its own guarded putInt.
     */
    private fun putInt(key: String, value: Int) {
        try { prefs.edit().putInt(key, value).apply() }
        catch (e: Exception) { Log.e("WebserverPreferences", "putInt $key: ${e.message}", e) }
    }
}
