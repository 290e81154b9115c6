/*
 * Every request enters serve, which calls route and turns any thrown exception into a 500 reply,
 * then appends one line to an access log that is capped and shared by all instances. route matches
 * the fixed app paths only when apps are on and that app's preference is set. Any other path,
 * including a disabled app path, falls through to the static handler, which resolves it under the
 * root with resolveInside. Pages are built as strings by page, and every user-supplied value is
 * escaped with html. WebserverStore exists only with apps and is closed in stop.
 */
package com.fendalin.captureapp.webserver

import android.content.Context
import android.net.Uri
import android.util.Log
import android.webkit.MimeTypeMap
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.settings.WebserverPreferences
import com.fendalin.captureapp.theme.ThemeManagerPreferences
import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

private const val TAG = "FttWebServer"

/**
 * The on-device web server of the Webserver tab (and, without its apps, the worker installer's
 * download server). Serves the files under [rootDir] with directory listings and, when
 * [withApps] is true, the small LAN apps switched on in [prefs]:
 * /notes and /chat (stored in [WebserverStore]), /files with downloads and uploads, /music,
 * /console (the app log), /apps (hosted apps and link tree) and /theme.css (the Theme Manager
 * colours as CSS variables). Every request is written to the shared access log.
 */
class FttWebServer(
    port: Int,
    private val rootDir: File,
    context: Context,
    private val prefs: WebserverPreferences,
    private val withApps: Boolean = true,
) : NanoHTTPD(port) {

    /**
     * One audio file found by listMusicTracks: its file name, its File.path and its length in
     * bytes.
     */
    data class MusicTrack(val name: String, val path: String, val size: Long)

    companion object {
        /**
         * Once the log holds this many lines, each new line drops the oldest one.
         */
        private const val MAX_ACCESS_LOGS = 500
        /**
         * Every access synchronizes on this deque, because requests can run on several threads and
         * the log is shared by all servers.
         */
        private val accessLogs = ArrayDeque<String>()
        /**
         * Extensions are lower-cased before this check, so "Song.MP3" counts as audio.
         */
        private val AUDIO_EXTENSIONS = setOf("mp3", "m4a", "aac", "wav", "ogg", "oga", "flac", "opus")

        /** Newest last; shared by every running server. */
        fun getAccessLogs(): List<String> = synchronized(accessLogs) { accessLogs.toList() }

        fun clearAccessLogs() = synchronized(accessLogs) { accessLogs.clear() }

        internal fun addAccessLog(line: String) = synchronized(accessLogs) {
            // Removing before adding keeps the size at MAX_ACCESS_LOGS or below.
            if (accessLogs.size >= MAX_ACCESS_LOGS) accessLogs.removeFirst()
            accessLogs.addLast(line)
        }

        /** [relPath] resolved under [root], or null when it would leave the root (e.g. "../x"). */
        internal fun resolveInside(root: File, relPath: String): File? {
            // Canonical paths resolve "..", "." and symbolic links before the prefix check, so the
            // check sees the real location.
            val base = root.canonicalFile
            // Leading slashes are stripped, so a request URI such as "/a/b" is taken relative to
            // the root and not as an absolute path.
            val target = File(base, relPath.trimStart('/')).canonicalFile
            // Adding the separator keeps sibling folders out. With base "/srv/www", "../www2/x"
            // resolves to "/srv/www2/x", which starts with "/srv/www" but not "/srv/www/", so the
            // result is null. An empty path returns the root itself.
            return if (target == base || target.path.startsWith(base.path + File.separator)) target else null
        }

        /** Audio files directly inside [dir], sorted by name without regard to case. */
        internal fun listMusicTracks(dir: File): List<MusicTrack> =
            (dir.listFiles() ?: emptyArray())
                .filter { it.isFile && it.extension.lowercase() in AUDIO_EXTENSIONS }
                .map { MusicTrack(it.name, it.path, it.length()) }
                .sortedWith(MusicTrackNameComparator())

        /**
         * "&" is replaced first, so the "&" inside the entities added by the later replacements is
         * not escaped a second time. Single quotes are left as they are, and every attribute in
         * this class is double-quoted.
         */
        internal fun html(text: String): String = text
            .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
    }

    private val appContext = context.applicationContext
    /**
     * Null when apps are off, so a server without apps opens no database. The app handlers answer
     * 404 if they are reached without a store.
     */
    private val store: WebserverStore? = if (withApps) WebserverStore(appContext) else null

    override fun stop() {
        super.stop()
        store?.close()
    }

    override fun serve(session: IHTTPSession): Response {
        // A missing address becomes "?", which keeps the log line and the NOT NULL ip columns
        // filled.
        val ip = session.remoteIpAddress ?: "?"
        val response = try {
            route(session, ip)
        } catch (e: Exception) {
            Log.e(TAG, "serve ${session.uri}: ${e.message}", e)
            AppLogger.error(TAG, "serve ${session.uri}: ${e.message}")
            text(Response.Status.INTERNAL_ERROR, "Server error")
        }
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe and
        // requests can run at the same time.
        val time = SimpleDateFormat("HH:mm:ss", Locale.US).format(Date())
        addAccessLog("$time $ip ${session.method} ${session.uri} ${response.status.requestStatus}")
        return response
    }

    private fun route(session: IHTTPSession, ip: String): Response {
        val uri = session.uri ?: "/"
        if (withApps) {
            // A branch returns only when its preference is on. Otherwise control leaves the when
            // and the path is served as a file, so with Notes off, "/notes" looks for a file named
            // "notes" under the root.
            when (uri) {
                "/notes" -> if (prefs.notesAppEnabled) return notesApp(session, ip)
                "/chat", "/api/chat" -> if (prefs.chatAppEnabled) return chatApp(session, ip, uri == "/api/chat")
                "/files" -> if (prefs.filesAppEnabled) return filesApp()
                "/download" -> if (prefs.filesAppEnabled) return download(session, ip)
                "/upload" -> if (prefs.filesAppEnabled && prefs.uploadsAllowed) return upload(session)
                "/music" -> if (prefs.musicAppEnabled) return musicApp()
                "/console" -> if (prefs.consoleAppEnabled) return consoleApp()
                "/apps" -> if (prefs.customAppsEnabled) return appsPage()
                "/theme.css" -> if (prefs.themeBridgeEnabled) return themeCss()
                "/" -> {
                    // A blank default file, or one outside the root, gives null. A folder or a
                    // missing file also falls back to the generated home page.
                    val index = prefs.defaultFile.takeIf { it.isNotBlank() }?.let { resolveInside(rootDir, it) }
                    return if (index != null && index.isFile) serveFile(index) else homePage()
                }
            }
        }
        // NanoHTTPD has already percent-decoded the URI.
        val file = resolveInside(rootDir, uri) ?: return text(Response.Status.FORBIDDEN, "Forbidden")
        // Without apps, "/" reaches this point and resolves to the root itself, so it gets a
        // directory listing.
        return when {
            file.isDirectory -> directoryListing(file, uri)
            file.isFile -> serveFile(file)
            else -> text(Response.Status.NOT_FOUND, "Not found")
        }
    }

    // ── Pages ────────────────────────────────────────────────────────────

    private fun page(title: String, body: String): Response {
        // The meta refresh makes the browser reload each generated page after the configured
        // number of seconds.
        val refresh = if (prefs.autorefreshEnabled) "<meta http-equiv=\"refresh\" content=\"${prefs.autorefreshIntervalSeconds}\">" else ""
        // The stylesheet is linked only when route would answer /theme.css with generated CSS.
        val theme = if (withApps && prefs.themeBridgeEnabled) "<link rel=\"stylesheet\" href=\"/theme.css\">" else ""
        val nav = if (withApps) navLinks() else ""
        val doc = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">" +
            "$refresh$theme<title>${html(title)}</title></head><body><nav>$nav</nav><h1>${html(title)}</h1>$body</body></html>"
        return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", doc)
    }

    /** Enabled apps, then the custom links ("Label|url" per line or comma). */
    private fun navLinks(): String {
        // Home always comes first, then the enabled apps in a fixed order, then the custom links.
        val links = mutableListOf("/" to "Home")
        if (prefs.notesAppEnabled) links += "/notes" to "Notes"
        if (prefs.chatAppEnabled) links += "/chat" to "Chat"
        if (prefs.filesAppEnabled) links += "/files" to "Files"
        if (prefs.musicAppEnabled) links += "/music" to "Music"
        if (prefs.consoleAppEnabled) links += "/console" to "Console"
        if (prefs.customAppsEnabled) links += "/apps" to "Apps"
        // Example: "Wiki|/wiki, Docs|/docs" becomes two links. Pieces without a '|' are dropped.
        prefs.customNavLinks.split('\n', ',').map { it.trim() }.filter { it.contains('|') }.forEach {
            // The text after the bar becomes the href and the text before it the label, matching
            // the (href, label) pairs above.
            links += it.substringAfter('|').trim() to it.substringBefore('|').trim()
        }
        return links.joinToString(" | ") { (href, label) -> "<a href=\"${html(href)}\">${html(label)}</a>" }
    }

    private fun homePage(): Response = page("FTT Webserver", "<p>Served from this device.</p>" + listingHtml(rootDir, "/"))

    private fun directoryListing(dir: File, uri: String): Response = page("Index of ${uri}", listingHtml(dir, uri))

    private fun listingHtml(dir: File, uri: String): String {
        // The trailing slash makes each entry link land under the folder being listed.
        val prefix = if (uri.endsWith("/")) uri else "$uri/"
        val entries = (dir.listFiles() ?: emptyArray()).sortedWith(ServeDirectoryNameComparator())
        // Example: uri "/My Docs" with the entry "a b.txt" gives the href "/My%20Docs/a%20b.txt".
        // The prefix keeps its slashes, while the name is fully encoded, so a "#" or "?" in it
        // stays part of the path.
        return entries.joinToString("", "<ul>", "</ul>") { f ->
            val name = f.name + if (f.isDirectory) "/" else ""
            "<li><a href=\"${html(Uri.encode(prefix, "/") + Uri.encode(f.name))}\">${html(name)}</a></li>"
        }
    }

    private fun notesApp(session: IHTTPSession, ip: String): Response {
        val s = store ?: return text(Response.Status.NOT_FOUND, "Not found")
        if (session.method == Method.POST) {
            val body = formParams(session)["body"]?.trim().orEmpty()
            // Blank notes are not stored, but the client is still redirected.
            if (body.isNotEmpty()) s.addNote(body, ip)
            // The 303 reply makes the browser reload /notes with GET, so refreshing the page does
            // not resend the form.
            return redirect("/notes")
        }
        val list = s.listNotes().joinToString("", "<ul>", "</ul>") { "<li>${html(it.body)} <small>${html(it.createdAt)}</small></li>" }
        return page("Notes", "<form method=\"post\"><textarea name=\"body\"></textarea><button>Add</button></form>$list")
    }

    private fun chatApp(session: IHTTPSession, ip: String, api: Boolean): Response {
        val s = store ?: return text(Response.Status.NOT_FOUND, "Not found")
        // The room comes from the query string and defaults to "lobby". A "room" form field
        // overrides it only for the stored message; the redirect still uses the query room.
        val room = session.parms["room"]?.trim().orEmpty().ifEmpty { "lobby" }
        if (session.method == Method.POST) {
            val form = formParams(session)
            val body = form["body"]?.trim().orEmpty()
            // The author defaults to the client IP when the name field is blank.
            if (body.isNotEmpty()) s.addChatMessage(form["room"]?.trim().orEmpty().ifEmpty { room }, form["author"]?.trim().orEmpty().ifEmpty { ip }, body, ip)
            // API clients get {"ok":true} even when an empty body was skipped.
            return if (api) json(JSONObject().put("ok", true)) else redirect("/chat?room=${Uri.encode(room)}")
        }
        // "after" lets a client poll for new messages only. With after=42, ids above 42 come back
        // in ascending order, at most 80 of them. A missing or non-numeric value gives 0, which
        // returns messages from the start.
        val after = session.parms["after"]?.toLongOrNull() ?: 0L
        val messages = s.listChatMessages(room, after)
        if (api) {
            val arr = JSONArray()
            messages.forEach { m -> arr.put(JSONObject().put("id", m.id).put("author", m.author).put("body", m.body).put("created_at", m.createdAt)) }
            return json(JSONObject().put("room", room).put("messages", arr))
        }
        val list = messages.joinToString("", "<ul>", "</ul>") { "<li><b>${html(it.author)}</b>: ${html(it.body)}</li>" }
        return page("Chat: $room", "$list<form method=\"post\"><input name=\"author\" placeholder=\"Name\"><input name=\"body\"><button>Send</button></form>")
    }

    private fun filesApp(): Response {
        // Only plain files directly in the root are listed, which matches the parent check in
        // download.
        val files = (rootDir.listFiles() ?: emptyArray()).filter { it.isFile }.sortedWith(FilesAppNameComparator())
        val list = files.joinToString("", "<ul>", "</ul>") { "<li><a href=\"/download?f=${Uri.encode(it.name)}\">${html(it.name)}</a> (${it.length()} B)</li>" }
        val uploadForm = if (prefs.uploadsAllowed) "<form method=\"post\" action=\"/upload\" enctype=\"multipart/form-data\"><input type=\"file\" name=\"file\"><button>Upload</button></form>" else ""
        // Shows up to 40 downloads, newest first. A null store gives an empty list.
        val recent = if (prefs.downloadTrackingEnabled) store?.listDownloads().orEmpty().joinToString("", "<h2>Recent downloads</h2><ul>", "</ul>") { "<li>${html(it.filename)} – ${html(it.ip)} ${html(it.createdAt)}</li>" } else ""
        return page("Files", list + uploadForm + recent)
    }

    private fun download(session: IHTTPSession, ip: String): Response {
        val name = session.parms["f"].orEmpty()
        // The file must be inside the root and its parent must be the root itself, so
        // "f=sub/a.txt" gets a 404 even when that file exists.
        val file = resolveInside(rootDir, name)?.takeIf { it.isFile && it.parentFile?.canonicalFile == rootDir.canonicalFile }
            ?: return text(Response.Status.NOT_FOUND, "Not found")
        // The download is recorded before the file is served.
        if (prefs.downloadTrackingEnabled) store?.recordDownload(file.name, ip)
        // The attachment disposition makes the browser save the file instead of showing it.
        return serveFile(file).apply { addHeader("Content-Disposition", "attachment; filename=\"${file.name}\"") }
    }

    /** Saves the uploaded "file" field into the root folder under its own (flattened) name. */
    private fun upload(session: IHTTPSession): Response {
        if (session.method != Method.POST) return text(Response.Status.METHOD_NOT_ALLOWED, "POST only")
        val files = HashMap<String, String>()
        // parseBody writes the uploaded part to a temporary file and maps the field name to that
        // file's path. parms receives the client's original file name under the same field name.
        session.parseBody(files)
        val tmp = files["file"]?.let { File(it) } ?: return text(Response.Status.BAD_REQUEST, "No file")
        // Example: "C:\pics\my photo(1).jpg" becomes "my photo_1_.jpg". Folder parts are cut off
        // at the last slash or backslash, and every character outside letters, digits, dot,
        // underscore, space and hyphen becomes "_". An empty result becomes "upload.bin".
        val name = session.parms["file"].orEmpty().substringAfterLast('/').substringAfterLast('\\')
            .replace(Regex("[^A-Za-z0-9._ -]"), "_").trim().ifEmpty { "upload.bin" }
        // A name such as ".." still resolves above the root and gets a 403 here.
        val dest = resolveInside(rootDir, name) ?: return text(Response.Status.FORBIDDEN, "Forbidden")
        // A file with the same name in the root is replaced.
        tmp.copyTo(dest, overwrite = true)
        AppLogger.info(TAG, "Upload saved: ${dest.name}")
        return redirect("/files")
    }

    private fun musicApp(): Response {
        // The setting is a folder under the root, "music" when blank. A folder outside the root
        // gets a 403.
        val dir = resolveInside(rootDir, prefs.musicFolder.ifBlank { "music" }) ?: return text(Response.Status.FORBIDDEN, "Forbidden")
        // The folder's path relative to the root, used to build URLs that the plain file route
        // serves.
        val rel = dir.relativeTo(rootDir.canonicalFile).path
        val tracks = listMusicTracks(dir)
        // Each src is the encoded folder path plus the encoded name, for example
        // "/music/My%20Song.mp3". preload="none" keeps the browser from fetching audio until play
        // is pressed.
        val list = if (tracks.isEmpty()) "<p>No tracks.</p>" else tracks.joinToString("") { t ->
            "<p>${html(t.name)}<br><audio controls preload=\"none\" src=\"/${html(Uri.encode(rel, "/"))}/${html(Uri.encode(t.name))}\"></audio></p>"
        }
        return page("Music", list)
    }

    private fun consoleApp(): Response {
        // Shows the newest 200 log entries, newest first, each escaped and on its own line inside
        // one pre block.
        val rows = AppLogger.getLogs().takeLast(200).reversed().joinToString("", "<pre>", "</pre>") {
            html("${it.timestamp} ${it.level} ${it.tag}: ${it.message}") + "\n"
        }
        return page("Console", rows)
    }

    private fun appsPage(): Response {
        val s = store ?: return text(Response.Status.NOT_FOUND, "Not found")
        // Paths and URLs are used as hrefs exactly as stored, escaped only for HTML.
        val apps = s.listHostedApps().joinToString("", "<h2>Apps</h2><ul>", "</ul>") { "<li><a href=\"${html(it.path)}\">${html(it.name)}</a></li>" }
        val links = s.listLinkTreeLinks().joinToString("", "<h2>Links</h2><ul>", "</ul>") { "<li><a href=\"${html(it.url)}\">${html(it.label)}</a></li>" }
        return page("Apps", apps + links)
    }

    /** The saved Theme Manager colours as CSS custom properties (--ftt-<name>). */
    private fun themeCss(): Response {
        // Each saved colour becomes one variable. For example, key "text_secondary" with value
        // 0xFF112233 becomes "--ftt-text-secondary: #112233;". The mask drops the alpha byte.
        val vars = ThemeManagerPreferences(appContext).getAllSavedColors().entries.joinToString("\n") { (k, v) ->
            "  --ftt-${k.replace('_', '-')}: #%06X;".format(0xFFFFFF and v)
        }
        return newFixedLengthResponse(Response.Status.OK, "text/css", ":root {\n$vars\n}\n")
    }

    // ── Helpers ──────────────────────────────────────────────────────────

    private fun serveFile(file: File): Response {
        // An unknown extension is sent as application/octet-stream.
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "application/octet-stream"
        return newFixedLengthResponse(Response.Status.OK, mime, FileInputStream(file), file.length())
    }

    private fun formParams(session: IHTTPSession): Map<String, String> {
        // parseBody must run before parms holds the urlencoded POST fields. Its map of uploaded
        // temporary files is not used here.
        session.parseBody(HashMap())
        return session.parms
    }

    /**
     * Sends 303 See Other with an empty body; browsers follow it with a GET to the Location.
     */
    private fun redirect(to: String): Response =
        newFixedLengthResponse(Response.Status.REDIRECT_SEE_OTHER, "text/plain", "").apply { addHeader("Location", to) }

    private fun json(obj: JSONObject): Response = newFixedLengthResponse(Response.Status.OK, "application/json", obj.toString())

    private fun text(status: Response.Status, msg: String): Response = newFixedLengthResponse(status, "text/plain", msg)
}
