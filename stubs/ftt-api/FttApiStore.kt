package com.fendalin.stubs.fttapi

import java.io.File
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

/**
 * STAND-IN for the FTT API's storage (not the real server, which can't be had): everything the
 * stand-in serves or is sent lives here. [FttApiStub] reads and writes it under [lock].
 *
 * Seed data (admin config, tab config, pages, news, feature messages, tasks, debug-update plan,
 * APK builds) comes from [dataDir] (stubs/ftt-api/data). What the app sends (devices and their
 * tokens, accounts, logs, analytics events, runtime snapshots, debug batches, app-control
 * states and results, reports) is added at run time. With a [stateDir] the whole state is
 * written to stateDir/state.json (APK files to stateDir/apk/) after each change and read back
 * on the next start instead of the seed; without one it lives in memory only.
 */
class FttApiStore(private val dataDir: File, private val stateDir: File?) {

    companion object {
        // Sections of the state, also the names read() takes.
        const val ADMIN_CONFIG = "admin_config"
        const val TAB_CONFIG = "tab_config"
        const val PAGES = "pages"
        const val NEWS = "news"
        const val FEATURE_MESSAGES = "feature_messages"
        const val TASKS = "tasks"
        const val DEBUG_UPDATE = "debug_update"
        const val BUILDS = "builds"
        const val DEVICES = "devices"
        const val TOKENS = "tokens"
        const val ACCOUNTS = "accounts"
        const val LOGS = "logs"
        const val ANALYTICS = "analytics"
        const val SNAPSHOTS = "snapshots"
        const val DEV_DEBUG = "dev_debug"
        const val DEBUG_REGISTRATIONS = "debug_registrations"
        const val DEBUG_REPORTS = "debug_reports"
        const val APP_CONTROL_STATES = "app_control_states"
        const val APP_CONTROL_COMMANDS = "app_control_commands"
        const val REPORTS = "reports"
        const val COUNTERS = "counters"
        /** Notes of the notes manager (notes/api.php), by owner: {owner: {id: note}}. */
        const val NOTES = "notes"

        /** Received lists keep at most this many entries; the oldest go first. */
        const val MAX_LIST = 5000
        /** Runtime snapshots kept per device. */
        const val MAX_SNAPSHOTS_PER_DEVICE = 20

        private const val STATE_FILE = "state.json"

        /** "2025-01-31 14:05:09" in UTC, the form the server's other dates take. */
        fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date())

        fun sha256Hex(bytes: ByteArray): String =
            MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
    }

    val lock = Any()

    /** The whole state; every section is a JSONObject or a JSONArray. */
    private var state = JSONObject()

    /** APK files by file name; their metadata is in [BUILDS]. */
    private val apkFiles = mutableMapOf<String, ByteArray>()

    init {
        val saved = stateDir?.let { File(it, STATE_FILE) }?.takeIf { it.isFile }
        if (saved != null) {
            state = JSONObject(saved.readText())
            File(stateDir, "apk").listFiles()?.filter { it.isFile }?.forEach { apkFiles[it.name] = it.readBytes() }
        } else {
            loadSeed()
            save()
        }
        ensureSections()
    }

    private fun loadSeed() {
        state.put(ADMIN_CONFIG, readObject("admin_config.json"))
        state.put(TAB_CONFIG, readObject("tab_config.json").apply { if (!has("updated_at")) put("updated_at", now()) })
        // pages.json is a list of pages; they are kept by slug.
        val pages = JSONObject()
        val seedPages = readArray("pages.json")
        for (i in 0 until seedPages.length()) {
            val p = seedPages.optJSONObject(i) ?: continue
            val slug = p.optString("slug", "").trim()
            if (slug.isEmpty()) continue
            if (!p.has("version")) p.put("version", 1)
            if (!p.has("updated_at")) p.put("updated_at", now())
            pages.put(slug, p)
        }
        state.put(PAGES, pages)
        val news = readArray("news.json")
        for (i in 0 until news.length()) news.optJSONObject(i)?.let { if (!it.has("id")) it.put("id", nextId(NEWS)) }
        state.put(NEWS, news)
        state.put(FEATURE_MESSAGES, readObject("feature_messages.json"))
        state.put(TASKS, readObject("tasks.json"))
        state.put(DEBUG_UPDATE, readObject("debug_update.json"))
        // apk/builds.json lists the builds; each file sits beside it and its size and hash are
        // taken from the bytes.
        val builds = JSONArray()
        val seedBuilds = readArray("apk/builds.json")
        for (i in 0 until seedBuilds.length()) {
            val b = seedBuilds.optJSONObject(i) ?: continue
            val file = File(File(dataDir, "apk"), b.optString("filename", ""))
            if (!file.isFile) continue
            builds.put(describeBuild(b, file.readBytes()).also { apkFiles[file.name] = file.readBytes() })
        }
        state.put(BUILDS, builds)
    }

    private fun ensureSections() {
        for (name in listOf(ADMIN_CONFIG, TAB_CONFIG, PAGES, FEATURE_MESSAGES, TASKS, DEBUG_UPDATE, DEVICES, TOKENS,
            SNAPSHOTS, DEBUG_REGISTRATIONS, APP_CONTROL_STATES, COUNTERS, NOTES)) {
            if (state.optJSONObject(name) == null) state.put(name, JSONObject())
        }
        for (name in listOf(NEWS, BUILDS, ACCOUNTS, LOGS, ANALYTICS, DEV_DEBUG, DEBUG_REPORTS, APP_CONTROL_COMMANDS, REPORTS)) {
            if (state.optJSONArray(name) == null) state.put(name, JSONArray())
        }
    }

    private fun readObject(name: String): JSONObject {
        val f = File(dataDir, name)
        return if (f.isFile) JSONObject(f.readText()) else JSONObject()
    }

    private fun readArray(name: String): JSONArray {
        val f = File(dataDir, name)
        return if (f.isFile) JSONArray(f.readText()) else JSONArray()
    }

    /** The section [name], live; callers hold [lock]. */
    fun obj(name: String): JSONObject = state.getJSONObject(name)

    fun arr(name: String): JSONArray = state.getJSONArray(name)

    fun replace(name: String, value: Any) {
        state.put(name, value)
    }

    /** A copy of section [name] (JSONObject or JSONArray), for tests and the dashboard side. */
    fun read(name: String): Any? = synchronized(lock) {
        when (val v = state.opt(name)) {
            is JSONObject -> JSONObject(v.toString())
            is JSONArray -> JSONArray(v.toString())
            else -> null
        }
    }

    /** Next number of the counter [name] (1, 2, …). */
    fun nextId(name: String): Int {
        val counters = state.optJSONObject(COUNTERS) ?: JSONObject().also { state.put(COUNTERS, it) }
        val n = counters.optInt(name, 0) + 1
        counters.put(name, n)
        return n
    }

    /** Appends [entry] to list [name], dropping the oldest beyond [max]. */
    fun append(name: String, entry: JSONObject, max: Int = MAX_LIST) {
        val a = arr(name)
        a.put(entry)
        if (a.length() > max) {
            val kept = JSONArray()
            for (i in a.length() - max until a.length()) kept.put(a.get(i))
            state.put(name, kept)
        }
    }

    fun apkBytes(filename: String): ByteArray? = apkFiles[filename]

    /** Stores an APK file and its metadata; a build with the same file name is replaced. */
    fun putBuild(meta: JSONObject, bytes: ByteArray): JSONObject {
        val filename = meta.getString("filename")
        val build = describeBuild(meta, bytes)
        apkFiles[filename] = bytes
        val builds = arr(BUILDS)
        val kept = JSONArray()
        for (i in 0 until builds.length()) {
            val b = builds.optJSONObject(i) ?: continue
            if (b.optString("filename") != filename) kept.put(b)
        }
        kept.put(build)
        state.put(BUILDS, kept)
        stateDir?.let { dir -> File(dir, "apk").apply { mkdirs() }.resolve(filename).writeBytes(bytes) }
        return build
    }

    private fun describeBuild(meta: JSONObject, bytes: ByteArray): JSONObject = JSONObject(meta.toString()).apply {
        put("size_bytes", bytes.size.toLong())
        put("sha256", sha256Hex(bytes))
        if (optString("uploaded_at", "").isBlank()) put("uploaded_at", now())
        if (optString("build_date", "").isBlank()) put("build_date", optString("uploaded_at"))
    }

    /** The newest build: highest version_code, then the last added. */
    fun latestBuild(): JSONObject? {
        val builds = arr(BUILDS)
        var best: JSONObject? = null
        for (i in 0 until builds.length()) {
            val b = builds.optJSONObject(i) ?: continue
            if (best == null || b.optInt("version_code", 0) >= best.optInt("version_code", 0)) best = b
        }
        return best
    }

    /** Writes the state to stateDir/state.json, if a state folder was given; callers hold [lock]. */
    fun save() {
        val dir = stateDir ?: return
        dir.mkdirs()
        val tmp = File(dir, "$STATE_FILE.tmp")
        tmp.writeText(state.toString(2))
        tmp.renameTo(File(dir, STATE_FILE))
        val apkDir = File(dir, "apk").apply { mkdirs() }
        apkFiles.forEach { (name, bytes) -> File(apkDir, name).takeIf { !it.isFile }?.writeBytes(bytes) }
    }
}
