package com.fendalin.stubs.fttapi

import com.fendalin.stubs.fttapi.FttApiStore.Companion.ACCOUNTS
import com.fendalin.stubs.fttapi.FttApiStore.Companion.ADMIN_CONFIG
import com.fendalin.stubs.fttapi.FttApiStore.Companion.ANALYTICS
import com.fendalin.stubs.fttapi.FttApiStore.Companion.APP_CONTROL_COMMANDS
import com.fendalin.stubs.fttapi.FttApiStore.Companion.APP_CONTROL_STATES
import com.fendalin.stubs.fttapi.FttApiStore.Companion.BUILDS
import com.fendalin.stubs.fttapi.FttApiStore.Companion.DEBUG_REGISTRATIONS
import com.fendalin.stubs.fttapi.FttApiStore.Companion.DEBUG_REPORTS
import com.fendalin.stubs.fttapi.FttApiStore.Companion.DEBUG_UPDATE
import com.fendalin.stubs.fttapi.FttApiStore.Companion.DEVICES
import com.fendalin.stubs.fttapi.FttApiStore.Companion.DEV_DEBUG
import com.fendalin.stubs.fttapi.FttApiStore.Companion.FEATURE_MESSAGES
import com.fendalin.stubs.fttapi.FttApiStore.Companion.LOGS
import com.fendalin.stubs.fttapi.FttApiStore.Companion.NEWS
import com.fendalin.stubs.fttapi.FttApiStore.Companion.PAGES
import com.fendalin.stubs.fttapi.FttApiStore.Companion.REPORTS
import com.fendalin.stubs.fttapi.FttApiStore.Companion.SNAPSHOTS
import com.fendalin.stubs.fttapi.FttApiStore.Companion.TAB_CONFIG
import com.fendalin.stubs.fttapi.FttApiStore.Companion.TASKS
import com.fendalin.stubs.fttapi.FttApiStore.Companion.TOKENS
import com.fendalin.stubs.fttapi.FttApiStore.Companion.now
import com.fendalin.stubs.fttapi.FttApiStore.Companion.sha256Hex
import fi.iki.elonen.NanoHTTPD.Method
import fi.iki.elonen.NanoHTTPD.Response
import fi.iki.elonen.NanoHTTPD.Response.Status
import fi.iki.elonen.NanoHTTPD.newFixedLengthResponse
import java.io.File
import java.io.InputStream
import java.net.URLEncoder
import java.nio.file.Files
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

// STAND-IN for the FTT API (not the real server): the endpoints of FttApiStub, one function
// each, written from what the app's clients send and parse (config/FttConfigApiClient and the
// other config files, tabs/Fetch*, tabs/Validate*, logging/LogBatchSender,
// analytics/AnalyticsEventSender, ApkUpdateManager, the debug package, ui/tasksadmin, ui/codelab,
// speedtest/SpeedtestRunner, auth/RegisterActivity, control/AppControlHandler,
// report/ReportApiClient). JSON replies carry "success"; errors are {"success":false,"message":…}
// with the HTTP status a server would give.

private val random = SecureRandom()

private fun randomHex(bytes: Int): String = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

private fun esc(text: String): String =
    text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

private fun enc(text: String): String = URLEncoder.encode(text, "UTF-8")

private fun FttApiStub.badJson(): Response = fail(Status.BAD_REQUEST, "Invalid JSON body")

private fun FttApiStub.unauthorized(message: String = "Unauthorized"): Response = fail(Status.UNAUTHORIZED, message)

/** The owner name a token's reports and records are kept under. */
private fun ownerOf(caller: FttApiStub.Caller): String = when (caller) {
    is FttApiStub.Caller.Admin -> "admin"
    is FttApiStub.Caller.Device -> caller.deviceId
}

// ── Registration and config ─────────────────────────────────────────────────────────────────

/**
 * register_device.php / auto_register.php — POST {device_id, install_uuid, app_version}.
 * Keeps the device and issues it a new bearer token (earlier ones stay valid):
 * {"success":true,"token","tier","device_id"}.
 */
internal fun FttApiStub.registerDevice(req: FttApiStub.Req): Response {
    if (req.method != Method.POST) return methodNotAllowed("POST")
    val body = req.json() ?: return badJson()
    val deviceId = body.optString("device_id", "").trim()
    if (deviceId.isEmpty()) return fail(Status.BAD_REQUEST, "device_id is required")
    val token = "ftt_dev_" + randomHex(20)
    val device = change {
        val devices = obj(DEVICES)
        val d = devices.optJSONObject(deviceId) ?: JSONObject()
            .put("device_id", deviceId)
            .put("tier", obj(ADMIN_CONFIG).optString("default_device_tier", "trial"))
            .put("registered_at", now())
        d.put("install_uuid", body.optString("install_uuid", ""))
        d.put("app_version", body.optString("app_version", ""))
        d.put("last_registered_at", now())
        d.put("registrations", d.optInt("registrations", 0) + 1)
        devices.put(deviceId, d)
        obj(TOKENS).put(token, deviceId)
        d
    }
    return ok(JSONObject().put("token", token).put("tier", device.optString("tier", "trial")).put("device_id", deviceId))
}

/** Device (or admin) bearer required; notes the device's last contact. */
private fun FttApiStub.requireKnownCaller(req: FttApiStub.Req): FttApiStub.Caller? {
    val caller = callerOf(req.bearer) ?: return null
    if (caller is FttApiStub.Caller.Device) {
        change { obj(DEVICES).optJSONObject(caller.deviceId)?.put("last_seen_at", now()) }
    }
    return caller
}

/**
 * get_tab_config.php — GET, device bearer. The stored tabs that are not switched off
 * ("enabled": false), by order, with the Home quick links:
 * {"success":true,"tabs":[{id,label,icon,order,content_type,content_slug,requires_token,…}],
 * "updated_at","home_quick_links":[{id,label,icon,tab_id,enabled}],"home_quick_links_columns"}.
 */
internal fun FttApiStub.getTabConfig(req: FttApiStub.Req): Response {
    if (req.method != Method.GET) return methodNotAllowed("GET")
    requireKnownCaller(req) ?: return unauthorized()
    val reply = read {
        val cfg = obj(TAB_CONFIG)
        val stored = cfg.optJSONArray("tabs") ?: JSONArray()
        val rows = (0 until stored.length()).mapNotNull { stored.optJSONObject(it) }
            .filter { it.optBoolean("enabled", true) }
            .sortedBy { it.optInt("order", 0) }
            .map { JSONObject(it.toString()).apply { remove("enabled") } }
        JSONObject()
            .put("tabs", JSONArray(rows))
            .put("updated_at", cfg.optString("updated_at", ""))
            .put("home_quick_links", JSONArray((cfg.optJSONArray("home_quick_links") ?: JSONArray()).toString()))
            .put("home_quick_links_columns", cfg.optInt("home_quick_links_columns", 1))
    }
    return ok(reply)
}

/** get_page_content.php?slug= — GET, device bearer: {"success":true,"slug","format","body","version","updated_at"}. */
internal fun FttApiStub.getPageContent(req: FttApiStub.Req): Response {
    if (req.method != Method.GET) return methodNotAllowed("GET")
    requireKnownCaller(req) ?: return unauthorized()
    val slug = req.param("slug")?.trim().orEmpty()
    if (slug.isEmpty()) return fail(Status.BAD_REQUEST, "slug is required")
    val page = read { obj(PAGES).optJSONObject(slug)?.let { JSONObject(it.toString()) } }
        ?: return fail(Status.NOT_FOUND, "Page not found: $slug")
    return ok(page)
}

/**
 * get_feature_message.php?tab_id= — GET, bearer. The HTML shown for a tab: its stored feature
 * message, else the message_content of its feature_policy row; 404 when there is none.
 */
internal fun FttApiStub.getFeatureMessage(req: FttApiStub.Req): Response {
    if (req.method != Method.GET) return methodNotAllowed("GET")
    requireKnownCaller(req) ?: return unauthorized()
    val tabId = req.param("tab_id")?.trim().orEmpty()
    if (tabId.isEmpty()) return fail(Status.BAD_REQUEST, "tab_id is required")
    val message = read {
        obj(FEATURE_MESSAGES).optString(tabId, "").ifBlank {
            val policy = obj(ADMIN_CONFIG).optJSONArray("feature_policy") ?: JSONArray()
            (0 until policy.length()).mapNotNull { policy.optJSONObject(it) }
                .firstOrNull { it.optString("tab_id") == tabId }?.optString("message_content", "").orEmpty()
        }
    }
    if (message.isBlank()) return fail(Status.NOT_FOUND, "No message for $tabId")
    return html(message)
}

/**
 * register.php — POST {name, email, password, device_id}: keeps the account (password as a salted
 * SHA-256), 409 when the e-mail is taken: {"success":true,"message","user_id"}.
 */
internal fun FttApiStub.registerAccount(req: FttApiStub.Req): Response {
    if (req.method != Method.POST) return methodNotAllowed("POST")
    val body = req.json() ?: return badJson()
    val name = body.optString("name", "").trim()
    val email = body.optString("email", "").trim().lowercase()
    val password = body.optString("password", "")
    when {
        name.isEmpty() -> return fail(Status.BAD_REQUEST, "Name is required")
        !email.contains('@') -> return fail(Status.BAD_REQUEST, "A valid e-mail address is required")
        password.isEmpty() -> return fail(Status.BAD_REQUEST, "Password is required")
    }
    val userId = change {
        val accounts = arr(ACCOUNTS)
        if ((0 until accounts.length()).any { accounts.optJSONObject(it)?.optString("email") == email }) return@change null
        val salt = randomHex(8)
        val id = nextId(ACCOUNTS)
        accounts.put(JSONObject()
            .put("id", id).put("name", name).put("email", email)
            .put("password_salt", salt).put("password_sha256", sha256Hex((salt + password).toByteArray()))
            .put("device_id", body.optString("device_id", "")).put("created_at", now()))
        id
    } ?: return fail(Status.CONFLICT, "An account with this e-mail already exists")
    return ok(JSONObject().put("message", "Account created").put("user_id", userId))
}

// ── Admin config and token ──────────────────────────────────────────────────────────────────

/**
 * get_admin_config.php — GET, bearer (admin or device). The admin config, with the caller's tier:
 * {"success":true,"caller_tier",…every stored key (…_enabled, app_ui_…, feature_policy,
 * locked_feature_ids, tab_feature_toggles, tab_section_policies…)}.
 */
internal fun FttApiStub.getAdminConfig(req: FttApiStub.Req): Response {
    if (req.method != Method.GET) return methodNotAllowed("GET")
    val caller = requireKnownCaller(req) ?: return unauthorized()
    val reply = read {
        val cfg = JSONObject(obj(ADMIN_CONFIG).toString())
        val tier = when (caller) {
            is FttApiStub.Caller.Admin -> "admin"
            is FttApiStub.Caller.Device -> obj(DEVICES).optJSONObject(caller.deviceId)?.optString("tier", "trial") ?: "trial"
        }
        cfg.remove("default_device_tier")
        cfg.put("caller_tier", tier)
    }
    return ok(reply)
}

/**
 * validate_token.php — GET (or POST), Bearer token. The start token is valid:
 * 200 {"success":true,"valid":true,"tier":"admin"}; any other is refused:
 * 401 {"success":false,"valid":false,"message"}.
 */
internal fun FttApiStub.validateToken(req: FttApiStub.Req): Response {
    val token = req.bearer
        ?: return json(Status.UNAUTHORIZED, JSONObject().put("success", false).put("valid", false).put("message", "Missing bearer token"))
    if (!isAdminToken(token)) {
        return json(Status.UNAUTHORIZED, JSONObject().put("success", false).put("valid", false).put("message", "Invalid or expired token"))
    }
    return ok(JSONObject().put("valid", true).put("tier", "admin"))
}

/** get_admin_config_dashboard.php — GET, admin bearer: the stored admin config as the dashboard edits it. */
internal fun FttApiStub.getAdminConfigDashboard(req: FttApiStub.Req): Response {
    if (req.method != Method.GET) return methodNotAllowed("GET")
    if (!isAdminToken(req.bearer)) return unauthorized("Invalid or expired token")
    return ok(read { JSONObject(obj(ADMIN_CONFIG).toString()) })
}

/**
 * update_admin_config_dashboard.php — POST JSON, admin bearer. Merges the sent keys into the admin
 * config (a nested "tab_enable" object is merged flat; null removes a key). Switches sent as
 * "1"/"0" or "true"/"false" are stored as booleans, as the app reads them with optBoolean:
 * {"success":true,"updated_keys":[…],"updated_at"}.
 */
internal fun FttApiStub.updateAdminConfigDashboard(req: FttApiStub.Req): Response {
    if (req.method != Method.POST) return methodNotAllowed("POST")
    if (!isAdminToken(req.bearer)) return unauthorized("Invalid or expired token")
    val body = req.json() ?: return badJson()
    val sent = JSONObject()
    body.optJSONObject("tab_enable")?.let { nested -> nested.keys().forEach { sent.put(it, nested.get(it)) } }
    body.keys().forEach { if (it != "tab_enable" && it != "success") sent.put(it, body.get(it)) }
    if (sent.length() == 0) return fail(Status.BAD_REQUEST, "No config keys sent")
    val updatedAt = now()
    val keys = change {
        val cfg = obj(ADMIN_CONFIG)
        val keys = sent.keys().asSequence().toList()
        for (key in keys) {
            val value = sent.get(key)
            val isSwitch = cfg.opt(key) is Boolean || key.endsWith("_enabled") || key.startsWith("app_ui_")
            when {
                value == JSONObject.NULL -> cfg.remove(key)
                isSwitch && value is String && value.trim().lowercase() in setOf("1", "0", "true", "false") ->
                    cfg.put(key, value.trim() == "1" || value.trim().equals("true", ignoreCase = true))
                isSwitch && value is Number -> cfg.put(key, value.toInt() != 0)
                else -> cfg.put(key, value)
            }
        }
        cfg.put("updated_at", updatedAt)
        keys
    }
    return ok(JSONObject().put("updated_keys", JSONArray(keys)).put("updated_at", updatedAt))
}

// ── Telemetry ───────────────────────────────────────────────────────────────────────────────

/**
 * device_runtime_snapshot.php — POST JSON, device bearer. Keeps the last snapshots per device
 * (with the time received): {"success":true,"correlation_id"}.
 */
internal fun FttApiStub.deviceRuntimeSnapshot(req: FttApiStub.Req): Response {
    if (req.method != Method.POST) return methodNotAllowed("POST")
    val caller = requireKnownCaller(req) ?: return unauthorized()
    val body = req.json() ?: return badJson()
    val owner = ownerOf(caller)
    change {
        val all = obj(SNAPSHOTS)
        val list = all.optJSONArray(owner) ?: JSONArray()
        list.put(JSONObject(body.toString()).put("received_at", now()))
        val kept = JSONArray()
        for (i in maxOf(0, list.length() - FttApiStore.MAX_SNAPSHOTS_PER_DEVICE) until list.length()) kept.put(list.get(i))
        all.put(owner, kept)
    }
    return ok(JSONObject().put("correlation_id", body.optString("correlation_id", "")))
}

/**
 * add_log_batch.php — POST {device_id, logs:[{message,type,tag,level,tab_id?,detail?,device_info?}]}.
 * Keeps each entry with the device id and the time received: {"success":true,"inserted":n}.
 */
internal fun FttApiStub.addLogBatch(req: FttApiStub.Req): Response {
    if (req.method != Method.POST) return methodNotAllowed("POST")
    val body = req.json() ?: return badJson()
    val deviceId = body.optString("device_id", "").trim()
    if (deviceId.isEmpty()) return fail(Status.BAD_REQUEST, "device_id is required")
    val logs = body.optJSONArray("logs") ?: return fail(Status.BAD_REQUEST, "logs must be an array")
    val inserted = change {
        var n = 0
        for (i in 0 until logs.length()) {
            val entry = logs.optJSONObject(i) ?: continue
            if (entry.optString("message", "").isEmpty()) continue
            append(LOGS, JSONObject(entry.toString()).put("id", nextId(LOGS)).put("device_id", deviceId).put("received_at", now()))
            n++
        }
        n
    }
    return ok(JSONObject().put("inserted", inserted))
}

/** analytics_event.php — POST {event_type, source, device_id, session_id, tab_id?, action_id?, duration_seconds?, extra?}: {"success":true,"id"}. */
internal fun FttApiStub.analyticsEvent(req: FttApiStub.Req): Response {
    if (req.method != Method.POST) return methodNotAllowed("POST")
    val body = req.json() ?: return badJson()
    if (body.optString("event_type", "").isBlank()) return fail(Status.BAD_REQUEST, "event_type is required")
    if (body.optString("device_id", "").isBlank()) return fail(Status.BAD_REQUEST, "device_id is required")
    val id = change {
        val id = nextId(ANALYTICS)
        append(ANALYTICS, JSONObject(body.toString()).put("id", id).put("received_at", now()))
        id
    }
    return ok(JSONObject().put("id", id))
}

/** dev_debug.php?action=write_batch — POST {device_id, entries:[…]}: {"success":true,"written":n}. */
internal fun FttApiStub.devDebug(req: FttApiStub.Req): Response {
    if (req.method != Method.POST) return methodNotAllowed("POST")
    if (req.param("action") != "write_batch") return fail(Status.BAD_REQUEST, "Unknown action: ${req.param("action").orEmpty()}")
    val body = req.json() ?: return badJson()
    val deviceId = body.optString("device_id", "").trim()
    if (deviceId.isEmpty()) return fail(Status.BAD_REQUEST, "device_id is required")
    val entries = body.optJSONArray("entries") ?: return fail(Status.BAD_REQUEST, "entries must be an array")
    val written = change {
        var n = 0
        for (i in 0 until entries.length()) {
            val e = entries.optJSONObject(i) ?: continue
            append(DEV_DEBUG, JSONObject(e.toString()).put("device_id", deviceId).put("received_at", now()))
            n++
        }
        n
    }
    return ok(JSONObject().put("written", written))
}

/**
 * debug_update_api.php — POST JSON, device bearer; "action":
 * - manifest: the debug update plan from debug_update.json and the newest build (apk_url, an
 *   https link to download_apk.php on [FttApiStub.https], as the app downloads over https only;
 *   apk_sha256, apk_size_bytes, target_version_code …);
 * - register: keeps the install's registration; report: keeps the event.
 */
internal fun FttApiStub.debugUpdateApi(req: FttApiStub.Req): Response {
    if (req.method != Method.POST) return methodNotAllowed("POST")
    requireKnownCaller(req) ?: return unauthorized()
    val body = req.json() ?: return badJson()
    val installId = body.optString("install_id", "").trim()
    return when (body.optString("action", "")) {
        "manifest" -> {
            val httpsBase = https.baseUrl
            val plan = change {
                if (installId.isNotEmpty()) {
                    val regs = obj(DEBUG_REGISTRATIONS)
                    val r = regs.optJSONObject(installId) ?: JSONObject().put("install_id", installId)
                    r.put("last_manifest_at", now()).put("version_code", body.optInt("version_code", 0))
                    regs.put(installId, r)
                }
                val cfg = obj(DEBUG_UPDATE)
                val build = latestBuild()
                JSONObject()
                    .put("enabled", cfg.optBoolean("enabled", false))
                    .put("kill_switch", cfg.optBoolean("kill_switch", false))
                    .put("target_version_code", build?.optInt("version_code", 0) ?: 0)
                    .put("apk_url", build?.let { "$httpsBase/download_apk.php?file=${enc(it.optString("filename"))}" } ?: "")
                    .put("apk_sha256", build?.optString("sha256", "") ?: "")
                    .put("apk_size_bytes", build?.optLong("size_bytes", 0L) ?: 0L)
                    .put("expected_package_name", cfg.optString("expected_package_name", body.optString("package_name", "")))
                    .put("resume_action", cfg.optString("resume_action", "IDLE"))
                    .put("next_poll_seconds", cfg.optInt("next_poll_seconds", 300))
                    .put("max_install_attempts_per_version", cfg.optInt("max_install_attempts_per_version", 2))
                    .put("max_resume_failures", cfg.optInt("max_resume_failures", 2))
                    .put("stop_after_success", cfg.optBoolean("stop_after_success", false))
                    .put("expires_at_utc", java.time.Instant.now().plusSeconds(3600).toString())
                    .put("server_nonce", randomHex(12))
            }
            ok(plan)
        }
        "register" -> {
            if (installId.isEmpty()) return fail(Status.BAD_REQUEST, "install_id is required")
            change {
                val regs = obj(DEBUG_REGISTRATIONS)
                val r = regs.optJSONObject(installId) ?: JSONObject()
                body.keys().forEach { if (it != "action") r.put(it, body.get(it)) }
                regs.put(installId, r.put("registered_at", now()))
            }
            ok(JSONObject().put("install_id", installId))
        }
        "report" -> {
            if (body.optString("event_type", "").isBlank()) return fail(Status.BAD_REQUEST, "event_type is required")
            change { append(DEBUG_REPORTS, JSONObject(body.toString()).put("received_at", now())) }
            ok()
        }
        else -> fail(Status.BAD_REQUEST, "Unknown action: ${body.optString("action", "")}")
    }
}

// ── Content and tools ───────────────────────────────────────────────────────────────────────

/** get_app_news.php — GET: {"success":true,"items":[{id,date,title,body}]}, newest date first. */
internal fun FttApiStub.getAppNews(req: FttApiStub.Req): Response {
    if (req.method != Method.GET) return methodNotAllowed("GET")
    val items = read {
        val news = arr(NEWS)
        (0 until news.length()).mapNotNull { news.optJSONObject(it) }
            .sortedByDescending { it.optString("date", "") }
            .map { JSONObject(it.toString()) }
    }
    return ok(JSONObject().put("items", JSONArray(items)))
}

/**
 * tasks_admin.php — POST {key, action}: the key must be the admin token. Actions ping,
 * list_plans, list_projects, list_tasks (from tasks.json); a list_tasks may name a project_id.
 */
internal fun FttApiStub.tasksAdmin(req: FttApiStub.Req): Response {
    if (req.method != Method.POST) return methodNotAllowed("POST")
    val body = req.json() ?: return badJson()
    if (!isAdminToken(body.optString("key", "").trim())) return unauthorized("Invalid key")
    val action = body.optString("action", "")
    fun list(name: String, filter: (JSONObject) -> Boolean = { true }): Response {
        val rows = read {
            val a = obj(TASKS).optJSONArray(name) ?: JSONArray()
            (0 until a.length()).mapNotNull { a.optJSONObject(it) }.filter(filter).map { JSONObject(it.toString()) }
        }
        return ok(JSONObject().put("action", action).put("count", rows.size).put(name, JSONArray(rows)))
    }
    return when (action) {
        "ping" -> ok(JSONObject().put("action", action).put("pong", true).put("server_time", now()))
        "list_plans" -> list("plans")
        "list_projects" -> list("projects")
        "list_tasks" -> {
            val project = body.opt("project_id")?.toString()
            list("tasks") { project == null || it.opt("project_id")?.toString() == project }
        }
        else -> fail(Status.BAD_REQUEST, "Unknown action: $action")
    }
}

/**
 * code_runner.php — POST {code, lang}: runs the code with the host's interpreter for lang (py:
 * python3, sh/bash: sh, php: php) in a scratch folder, 10 s at most:
 * {"success","stdout","stderr","exit_code","duration_ms"}. Only 127.0.0.1 reaches it.
 */
internal fun FttApiStub.codeRunner(req: FttApiStub.Req): Response {
    if (req.method != Method.POST) return methodNotAllowed("POST")
    val body = req.json() ?: return badJson()
    val code = body.optString("code", "")
    val lang = body.optString("lang", "").trim().lowercase()
    if (code.isBlank()) return fail(Status.BAD_REQUEST, "code is empty")
    val command = when (lang) {
        "py", "python" -> listOf("python3")
        "sh", "bash" -> listOf("sh")
        "php" -> listOf("php")
        else -> return json(Status.BAD_REQUEST, JSONObject().put("success", false).put("stdout", "")
            .put("stderr", "Unsupported language: $lang").put("exit_code", -1))
    }
    val dir = Files.createTempDirectory("ftt-code-runner").toFile()
    try {
        val script = File(dir, "main.$lang").apply { writeText(code) }
        val out = File(dir, "stdout.txt")
        val err = File(dir, "stderr.txt")
        val started = System.currentTimeMillis()
        val exit = try {
            val proc = ProcessBuilder(command + script.absolutePath).directory(dir)
                .redirectOutput(out).redirectError(err).redirectInput(ProcessBuilder.Redirect.from(File("/dev/null")))
                .start()
            if (proc.waitFor(10, TimeUnit.SECONDS)) proc.exitValue()
            else {
                proc.destroyForcibly().waitFor()
                err.appendText("\nTimed out after 10 s")
                124
            }
        } catch (e: java.io.IOException) {
            err.writeText("${command.first()}: not available on this server (${e.message})")
            127
        }
        val reply = JSONObject()
            .put("stdout", out.takeIf { it.isFile }?.readText().orEmpty())
            .put("stderr", err.takeIf { it.isFile }?.readText().orEmpty())
            .put("exit_code", exit)
            .put("lang", lang)
            .put("duration_ms", System.currentTimeMillis() - started)
        return json(Status.OK, reply.put("success", exit == 0))
    } finally {
        dir.deleteRecursively()
    }
}

/** speedtest_ping.php — GET or HEAD: {"success":true,"pong":true,"server_time_ms"}. */
internal fun FttApiStub.speedtestPing(req: FttApiStub.Req): Response {
    if (req.method != Method.GET && req.method != Method.HEAD) return methodNotAllowed("GET")
    return ok(JSONObject().put("pong", true).put("server_time_ms", System.currentTimeMillis()))
}

/**
 * speedtest_download.php?size=N — GET: N random bytes (default 1 000 000, at most 50 000 000), sent
 * at most one 64 KiB block a millisecond (a link of finite speed, as the real server sits across a network).
 */
internal fun FttApiStub.speedtestDownload(req: FttApiStub.Req): Response {
    if (req.method != Method.GET) return methodNotAllowed("GET")
    val size = (req.param("size")?.toLongOrNull() ?: 1_000_000L).coerceIn(1L, 50_000_000L)
    val block = ByteArray(64 * 1024).also { random.nextBytes(it) }
    val stream = object : InputStream() {
        var left = size
        override fun read(): Int = if (left <= 0) -1 else block[(left-- % block.size).toInt()].toInt() and 0xff
        override fun read(b: ByteArray, off: Int, len: Int): Int {
            if (left <= 0) return -1
            val n = minOf(len.toLong(), left, block.size.toLong()).toInt()
            Thread.sleep(1)
            System.arraycopy(block, 0, b, off, n)
            left -= n
            return n
        }
    }
    return newFixedLengthResponse(Status.OK, "application/octet-stream", stream, size).apply {
        addHeader("Cache-Control", "no-store")
    }
}

/** speedtest_upload.php — POST any body: {"success":true,"received_bytes"}. */
internal fun FttApiStub.speedtestUpload(req: FttApiStub.Req): Response {
    if (req.method != Method.POST) return methodNotAllowed("POST")
    return ok(JSONObject().put("received_bytes", req.body.size))
}

/**
 * app_control.php — POST JSON; "dash_key" must be the admin token. The device side:
 * - poll {device_id, state}: keeps the state, returns and marks sent the queued commands:
 *   {"success":true,"commands":[{id,action,params}]};
 * - result {device_id, command_id, result}: keeps the command's result.
 * The dashboard side: queue {device_id, command, params} -> {"command_id"};
 * status {device_id?} -> {"devices":{id:{state,last_poll_at}},"commands":[…]}.
 */
internal fun FttApiStub.appControl(req: FttApiStub.Req): Response {
    if (req.method != Method.POST) return methodNotAllowed("POST")
    val body = req.json() ?: return badJson()
    if (!isAdminToken(body.optString("dash_key", "").trim())) return unauthorized("Invalid dashboard key")
    val deviceId = body.optString("device_id", "").trim()
    return when (val action = body.optString("action", "")) {
        "poll" -> {
            if (deviceId.isEmpty()) return fail(Status.BAD_REQUEST, "device_id is required")
            val commands = change {
                obj(APP_CONTROL_STATES).put(deviceId, JSONObject()
                    .put("state", body.optJSONObject("state") ?: JSONObject())
                    .put("last_poll_at", now()))
                val all = arr(APP_CONTROL_COMMANDS)
                val due = JSONArray()
                for (i in 0 until all.length()) {
                    val c = all.optJSONObject(i) ?: continue
                    if (c.optString("device_id") != deviceId || c.optString("status") != "queued") continue
                    c.put("status", "sent").put("sent_at", now())
                    due.put(JSONObject().put("id", c.optString("id")).put("action", c.optString("action"))
                        .put("params", c.optJSONObject("params") ?: JSONObject()))
                }
                due
            }
            ok(JSONObject().put("commands", commands))
        }
        "result" -> {
            val id = body.optString("command_id", "").trim()
            if (id.isEmpty()) return fail(Status.BAD_REQUEST, "command_id is required")
            val found = change {
                val all = arr(APP_CONTROL_COMMANDS)
                val c = (0 until all.length()).mapNotNull { all.optJSONObject(it) }.firstOrNull { it.optString("id") == id }
                c?.put("status", "done")?.put("done_at", now())?.put("result", body.optJSONObject("result") ?: JSONObject())
                c != null
            }
            if (found) ok() else fail(Status.NOT_FOUND, "Unknown command: $id")
        }
        "queue" -> {
            val command = body.optString("command", "").trim()
            if (deviceId.isEmpty() || command.isEmpty()) return fail(Status.BAD_REQUEST, "device_id and command are required")
            val id = change {
                val id = "cmd_${nextId(APP_CONTROL_COMMANDS)}"
                append(APP_CONTROL_COMMANDS, JSONObject().put("id", id).put("device_id", deviceId).put("action", command)
                    .put("params", body.optJSONObject("params") ?: JSONObject()).put("status", "queued").put("queued_at", now()))
                id
            }
            ok(JSONObject().put("command_id", id))
        }
        "status" -> {
            val reply = read {
                val all = arr(APP_CONTROL_COMMANDS)
                val cmds = (0 until all.length()).mapNotNull { all.optJSONObject(it) }
                    .filter { deviceId.isEmpty() || it.optString("device_id") == deviceId }
                    .map { JSONObject(it.toString()) }
                JSONObject().put("devices", JSONObject(obj(APP_CONTROL_STATES).toString())).put("commands", JSONArray(cmds))
            }
            ok(reply)
        }
        else -> fail(Status.BAD_REQUEST, "Unknown action: $action")
    }
}

/** submit_report.php — POST {type, title, description}, bearer: {"success":true,"id"}. */
internal fun FttApiStub.submitReport(req: FttApiStub.Req): Response {
    if (req.method != Method.POST) return methodNotAllowed("POST")
    val caller = requireKnownCaller(req) ?: return unauthorized()
    val body = req.json() ?: return badJson()
    val title = body.optString("title", "").trim()
    if (title.isEmpty()) return fail(Status.BAD_REQUEST, "Title is required")
    val type = body.optString("type", "issue").trim().ifEmpty { "issue" }
    val id = change {
        val id = nextId(REPORTS)
        append(REPORTS, JSONObject().put("id", id).put("owner", ownerOf(caller)).put("type", type).put("title", title)
            .put("description", body.optString("description", "")).put("created_at", now())
            .put("admin_response", "").put("responded_at", ""))
        id
    }
    return ok(JSONObject().put("id", id))
}

/** my_reports.php — GET, bearer: the caller's reports, newest first: {"success":true,"reports":[…]}. */
internal fun FttApiStub.myReports(req: FttApiStub.Req): Response {
    if (req.method != Method.GET) return methodNotAllowed("GET")
    val caller = requireKnownCaller(req) ?: return unauthorized()
    val owner = ownerOf(caller)
    val rows = read {
        val all = arr(REPORTS)
        (0 until all.length()).mapNotNull { all.optJSONObject(it) }.filter { it.optString("owner") == owner }
            .sortedByDescending { it.optInt("id") }.map { JSONObject(it.toString()).apply { remove("owner") } }
    }
    return ok(JSONObject().put("reports", JSONArray(rows)))
}

// ── APK ─────────────────────────────────────────────────────────────────────────────────────

private fun humanSize(bytes: Long): String = when {
    bytes >= 1024 * 1024 -> "%.1f MB".format(bytes / 1024.0 / 1024.0)
    bytes >= 1024 -> "%.1f KB".format(bytes / 1024.0)
    else -> "$bytes B"
}

private fun FttApiStub.buildsNewestFirst(): List<JSONObject> = read {
    val all = arr(BUILDS)
    (0 until all.length()).mapNotNull { all.optJSONObject(it) }
        .sortedWith(compareByDescending<JSONObject> { it.optInt("version_code", 0) }.thenByDescending { it.optString("uploaded_at") })
        .map { JSONObject(it.toString()) }
}

/**
 * get_apk_info.php — GET: the newest build {"success":true,"version","version_code","filename",
 * "size","size_bytes","build_date","uploaded_at","changelog","sha256","builds":[…]};
 * {"success":false,"message"} when no APK is stored.
 */
internal fun FttApiStub.getApkInfo(req: FttApiStub.Req): Response {
    if (req.method != Method.GET) return methodNotAllowed("GET")
    val builds = buildsNewestFirst()
    val latest = builds.firstOrNull() ?: return json(Status.OK, JSONObject().put("success", false).put("message", "No APK on server."))
    val reply = JSONObject(latest.toString())
        .put("size", humanSize(latest.optLong("size_bytes")))
        .put("download_url", "download_apk.php?file=${enc(latest.optString("filename"))}")
        .put("builds", JSONArray(builds))
    return ok(reply)
}

/** data/uploads/apk_metadata.json — the newest build's metadata, without "success" (the app's last fallback). */
internal fun FttApiStub.apkMetadata(req: FttApiStub.Req): Response {
    if (req.method != Method.GET) return methodNotAllowed("GET")
    val latest = buildsNewestFirst().firstOrNull() ?: return fail(Status.NOT_FOUND, "No APK on server.")
    return json(Status.OK, latest)
}

/** download_apk.php[?file=] — GET: the named (else the newest) APK's bytes. */
internal fun FttApiStub.downloadApk(req: FttApiStub.Req): Response {
    if (req.method != Method.GET) return methodNotAllowed("GET")
    val name = req.param("file")?.trim().orEmpty().ifEmpty { buildsNewestFirst().firstOrNull()?.optString("filename").orEmpty() }
    val bytes = (if (name.isEmpty()) null else read { apkBytes(name) })
        ?: return fail(Status.NOT_FOUND, if (name.isEmpty()) "No APK on server." else "APK not found: $name")
    return newFixedLengthResponse(Status.OK, "application/vnd.android.package-archive", bytes.inputStream(), bytes.size.toLong()).apply {
        addHeader("Content-Disposition", "attachment; filename=\"$name\"")
    }
}

private fun FttApiStub.buildsHtml(title: String, builds: List<JSONObject>): Response {
    val rows = builds.joinToString("\n") { b ->
        val f = b.optString("filename")
        "<tr><td>${esc(b.optString("version"))}</td><td>${esc(b.optString("uploaded_at"))}</td><td>${humanSize(b.optLong("size_bytes"))}</td>" +
            "<td><a href=\"download_apk.php?file=${esc(enc(f))}\">${esc(f)}</a></td><td>${esc(b.optString("changelog"))}</td></tr>"
    }
    val table = if (builds.isEmpty()) "<p>No APK on server.</p>"
    else "<table><tr><th>Version</th><th>Uploaded</th><th>Size</th><th>File</th><th>Changes</th></tr>\n$rows\n</table>"
    return html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${esc(title)}</title></head><body><h1>${esc(title)}</h1>\n$table\n</body></html>")
}

/** download.php — the download page (web base): the newest build with its link. */
internal fun FttApiStub.downloadPage(req: FttApiStub.Req): Response = buildsHtml("FTT Capture download", buildsNewestFirst().take(1))

/** builds.php — the builds page (web base): every build, newest first. */
internal fun FttApiStub.buildsPage(req: FttApiStub.Req): Response = buildsHtml("FTT Capture builds", buildsNewestFirst())

// ── The dashboard side (admin token), which the app does not call ──────────────────────────

/**
 * update_tab_config.php — POST, admin bearer: "tabs" replaces the tab list, "tab" adds or merges
 * one row by id (e.g. {"tab":{"id":"notesTab","enabled":false}} hides it), "home_quick_links"
 * and "home_quick_links_columns" replace those. Bumps updated_at.
 */
internal fun FttApiStub.updateTabConfig(req: FttApiStub.Req): Response {
    if (req.method != Method.POST) return methodNotAllowed("POST")
    if (!isAdminToken(req.bearer)) return unauthorized("Invalid or expired token")
    val body = req.json() ?: return badJson()
    val tabs = body.optJSONArray("tabs")
    if (tabs != null && (0 until tabs.length()).any { tabs.optJSONObject(it)?.optString("id", "").isNullOrBlank() }) {
        return fail(Status.BAD_REQUEST, "Every tab needs an id")
    }
    val one = body.optJSONObject("tab")
    if (one != null && one.optString("id", "").isBlank()) return fail(Status.BAD_REQUEST, "tab needs an id")
    val updatedAt = now()
    change {
        val cfg = obj(TAB_CONFIG)
        if (tabs != null) cfg.put("tabs", JSONArray(tabs.toString()))
        if (one != null) {
            val list = cfg.optJSONArray("tabs") ?: JSONArray().also { cfg.put("tabs", it) }
            val row = (0 until list.length()).mapNotNull { list.optJSONObject(it) }.firstOrNull { it.optString("id") == one.optString("id") }
            if (row == null) list.put(JSONObject(one.toString())) else one.keys().forEach { row.put(it, one.get(it)) }
        }
        body.optJSONArray("home_quick_links")?.let { cfg.put("home_quick_links", JSONArray(it.toString())) }
        if (body.has("home_quick_links_columns")) cfg.put("home_quick_links_columns", body.optInt("home_quick_links_columns", 1))
        cfg.put("updated_at", updatedAt)
    }
    return ok(JSONObject().put("updated_at", updatedAt))
}

/** update_page_content.php — POST {slug, body, format?} (or {slug, delete:true}), admin bearer; each change bumps the version. */
internal fun FttApiStub.updatePageContent(req: FttApiStub.Req): Response {
    if (req.method != Method.POST) return methodNotAllowed("POST")
    if (!isAdminToken(req.bearer)) return unauthorized("Invalid or expired token")
    val body = req.json() ?: return badJson()
    val slug = body.optString("slug", "").trim()
    if (slug.isEmpty()) return fail(Status.BAD_REQUEST, "slug is required")
    if (body.optBoolean("delete", false)) {
        val removed = change { obj(PAGES).remove(slug) != null }
        return if (removed) ok(JSONObject().put("slug", slug)) else fail(Status.NOT_FOUND, "Page not found: $slug")
    }
    if (!body.has("body")) return fail(Status.BAD_REQUEST, "body is required")
    val page = change {
        val old = obj(PAGES).optJSONObject(slug)
        val p = JSONObject().put("slug", slug)
            .put("format", body.optString("format", old?.optString("format", "html") ?: "html"))
            .put("body", body.optString("body", ""))
            .put("version", (old?.optInt("version", 0) ?: 0) + 1)
            .put("updated_at", now())
        obj(PAGES).put(slug, p)
        JSONObject(p.toString())
    }
    return ok(page)
}

/** update_app_news.php — POST, admin bearer: {action:"add", title, body, date?} -> {"id"}; {action:"delete", id}. */
internal fun FttApiStub.updateAppNews(req: FttApiStub.Req): Response {
    if (req.method != Method.POST) return methodNotAllowed("POST")
    if (!isAdminToken(req.bearer)) return unauthorized("Invalid or expired token")
    val body = req.json() ?: return badJson()
    return when (body.optString("action", "add")) {
        "add" -> {
            val title = body.optString("title", "").trim()
            if (title.isEmpty()) return fail(Status.BAD_REQUEST, "title is required")
            val id = change {
                val id = nextId(NEWS)
                arr(NEWS).put(JSONObject().put("id", id).put("title", title).put("body", body.optString("body", ""))
                    .put("date", body.optString("date", "").ifBlank { now().take(10) }))
                id
            }
            ok(JSONObject().put("id", id))
        }
        "delete" -> {
            val id = body.optInt("id", 0)
            val removed = change {
                val news = arr(NEWS)
                val idx = (0 until news.length()).firstOrNull { news.optJSONObject(it)?.optInt("id") == id }
                idx?.let { news.remove(it) } != null
            }
            if (removed) ok(JSONObject().put("id", id)) else fail(Status.NOT_FOUND, "No news item $id")
        }
        else -> fail(Status.BAD_REQUEST, "Unknown action: ${body.optString("action")}")
    }
}

/** update_device.php — POST {device_id, tier}, admin bearer: sets a registered device's tier. */
internal fun FttApiStub.updateDevice(req: FttApiStub.Req): Response {
    if (req.method != Method.POST) return methodNotAllowed("POST")
    if (!isAdminToken(req.bearer)) return unauthorized("Invalid or expired token")
    val body = req.json() ?: return badJson()
    val deviceId = body.optString("device_id", "").trim()
    val tier = body.optString("tier", "").trim().lowercase()
    if (deviceId.isEmpty() || tier.isEmpty()) return fail(Status.BAD_REQUEST, "device_id and tier are required")
    val found = change { obj(DEVICES).optJSONObject(deviceId)?.put("tier", tier) != null }
    return if (found) ok(JSONObject().put("device_id", deviceId).put("tier", tier)) else fail(Status.NOT_FOUND, "Unknown device: $deviceId")
}

/**
 * upload_apk.php?filename=&version=&version_code=&changelog= — POST the APK bytes, admin bearer.
 * Keeps the file (its size and SHA-256 taken from the bytes); the same file name is replaced.
 */
internal fun FttApiStub.uploadApk(req: FttApiStub.Req): Response {
    if (req.method != Method.POST) return methodNotAllowed("POST")
    if (!isAdminToken(req.bearer)) return unauthorized("Invalid or expired token")
    val filename = req.param("filename")?.trim().orEmpty()
    if (!Regex("[A-Za-z0-9._-]+\\.apk").matches(filename)) return fail(Status.BAD_REQUEST, "filename must be a plain name ending in .apk")
    val version = req.param("version")?.trim().orEmpty()
    if (version.isEmpty()) return fail(Status.BAD_REQUEST, "version is required")
    if (req.body.isEmpty()) return fail(Status.BAD_REQUEST, "No file sent")
    val meta = JSONObject().put("filename", filename).put("version", version)
        .put("version_code", req.param("version_code")?.toIntOrNull() ?: 0)
        .put("changelog", req.param("changelog").orEmpty())
    val build = change { putBuild(meta, req.body) }
    return ok(build)
}
