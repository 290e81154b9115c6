/*
 * Serves the notes actions for a bearer token whose caller resolves to an owner key ("admin" or
 * the device id), answering 404, 401, 405 or 400 before it dispatches GET by the query's action
 * and POST by the body's action. Each owner's section in the store's NOTES object holds that
 * owner's notes keyed by id plus a call log. Every action that reaches the store calls notesOwner
 * inside change, which bumps total_calls and keeps only call times from the last 24 hours, so a
 * lookup that finds no note is still counted. Notes go out as copies made by a JSON round trip,
 * never as the stored objects.
 */
package com.fendalin.stubs.fttapi

import com.fendalin.stubs.fttapi.FttApiStore.Companion.NOTES
import com.fendalin.stubs.fttapi.FttApiStore.Companion.now
import fi.iki.elonen.NanoHTTPD.Method
import fi.iki.elonen.NanoHTTPD.Response
import fi.iki.elonen.NanoHTTPD.Response.Status
import org.json.JSONArray
import org.json.JSONObject

// STAND-IN for the notes manager API on the FTT API base ({api}/notes/api.php; not the real
// server): written from what notes/NotesApiClient sends and parses. Bearer token: the admin token
// or a device token of register_device.php; each token's owner has its own notes. Errors are
// {"error":true,"message":…} (what NotesApiClient.parseError reads) with the HTTP status a server
// would give; 401 for a missing or unknown token.
//
// GET  ?action=status | profile | notes_list[&parent_id] | note_get&id[&include_children]
// POST {"action":"note_create","title","body","type_id","status_id"[,"parent_id"]} -> {"id"}
// POST {"action":"note_update","id"[,"title","body","type_id","status_id"]}
// POST {"action":"note_delete","id"}   (deletes the note and its children)

private fun FttApiStub.notesFail(status: Status, message: String): Response =
    json(status, JSONObject().put("error", true).put("success", false).put("message", message))

/** The owner's section {"notes":{id:note},"total_calls","last_call","calls":[epoch ms…]}; counts this call. */
private fun FttApiStore.notesOwner(owner: String): JSONObject {
    val all = obj(NOTES)
    val o = all.optJSONObject(owner) ?: JSONObject().put("notes", JSONObject()).put("calls", JSONArray()).also { all.put(owner, it) }
    o.put("total_calls", o.optInt("total_calls", 0) + 1)
    o.put("last_call", now())
    val calls = o.getJSONArray("calls")
    val nowMs = System.currentTimeMillis()
    val kept = JSONArray()
    for (i in 0 until calls.length()) calls.optLong(i).takeIf { nowMs - it < 24 * 3600_000L }?.let { kept.put(it) }
    kept.put(nowMs)
    o.put("calls", kept)
    return o
}

private fun noteJson(n: JSONObject): JSONObject = JSONObject(n.toString())

/** notes/api.php — the notes manager: action in the query (GET) or in the JSON body (POST). */
internal fun FttApiStub.notesApi(req: FttApiStub.Req): Response {
    if (!req.folder.endsWith("/notes")) return notesFail(Status.NOT_FOUND, "Not found: ${req.session.uri}")
    val caller = callerOf(req.bearer) ?: return notesFail(Status.UNAUTHORIZED, "Invalid or expired token")
    val owner = when (caller) {
        is FttApiStub.Caller.Admin -> "admin"
        is FttApiStub.Caller.Device -> caller.deviceId
    }
    return when (req.method) {
        Method.GET -> notesGet(req, owner)
        Method.POST -> {
            val body = req.json() ?: return notesFail(Status.BAD_REQUEST, "Invalid JSON body")
            notesPost(body, owner)
        }
        else -> notesFail(Status.METHOD_NOT_ALLOWED, "Method not allowed")
    }
}

private fun FttApiStub.notesGet(req: FttApiStub.Req, owner: String): Response = when (req.param("action")) {
    "status" -> change {
        val o = notesOwner(owner)
        val calls = o.getJSONArray("calls")
        val nowMs = System.currentTimeMillis()
        val lastHour = (0 until calls.length()).count { nowMs - calls.optLong(it) < 3600_000L }
        JSONObject().put("status", "ok").put("connected", true).put("total_calls", o.optInt("total_calls"))
            .put("last_call", o.optString("last_call")).put("calls_today", calls.length()).put("calls_last_hour", lastHour)
    }.let { ok(it) }
    "profile" -> change {
        notesOwner(owner)
        JSONObject().put("profile", JSONObject().put("id", owner).put("email", "$owner@notes.local").put("name", owner))
    }.let { ok(it) }
    "notes_list" -> change {
        val notes = notesOwner(owner).getJSONObject("notes")
        val parent = req.param("parent_id")?.takeIf { it.isNotBlank() }
        val list = notes.keys().asSequence().map { notes.getJSONObject(it) }
            .filter { parent == null || it.optString("parent_id") == parent }
            .sortedByDescending { it.optString("updated_at") }
            .map(::noteJson).toList()
        JSONObject().put("notes", JSONArray(list))
    }.let { ok(it) }
    "note_get" -> {
        val id = req.param("id")?.trim().orEmpty()
        val found = change {
            val notes = notesOwner(owner).getJSONObject("notes")
            notes.optJSONObject(id)?.let { n ->
                noteJson(n).also { out ->
                    if (req.param("include_children") == "true") {
                        out.put("children", JSONArray(notes.keys().asSequence().map { notes.getJSONObject(it) }
                            .filter { it.optString("parent_id") == id }.map(::noteJson).toList()))
                    }
                }
            }
        }
        when {
            id.isEmpty() -> notesFail(Status.BAD_REQUEST, "id is required")
            found == null -> notesFail(Status.NOT_FOUND, "Note not found")
            else -> ok(found)
        }
    }
    else -> notesFail(Status.BAD_REQUEST, "Unknown action")
}

private fun FttApiStub.notesPost(body: JSONObject, owner: String): Response {
    val id = body.optString("id", "").trim()
    return when (body.optString("action")) {
        "note_create" -> {
            val title = body.optString("title", "").trim()
            val text = body.optString("body", "")
            if (title.isEmpty() && text.isBlank()) return notesFail(Status.BAD_REQUEST, "title or body is required")
            val created = change {
                val notes = notesOwner(owner).getJSONObject("notes")
                val parent = body.optString("parent_id", "").trim()
                if (parent.isNotEmpty() && !notes.has(parent)) return@change null
                val newId = "n" + nextId(NOTES)
                val stamp = now()
                notes.put(newId, JSONObject().put("id", newId).put("parent_id", parent)
                    .put("type_id", body.optString("type_id", "note")).put("status_id", body.optString("status_id", "draft"))
                    .put("title", title).put("body", text).put("created_at", stamp).put("updated_at", stamp))
                newId
            } ?: return notesFail(Status.BAD_REQUEST, "parent_id not found")
            ok(JSONObject().put("id", created))
        }
        "note_update" -> {
            if (id.isEmpty()) return notesFail(Status.BAD_REQUEST, "id is required")
            val updated = change {
                val n = notesOwner(owner).getJSONObject("notes").optJSONObject(id) ?: return@change false
                for (key in listOf("title", "body", "type_id", "status_id")) if (body.has(key)) n.put(key, body.optString(key))
                n.put("updated_at", now())
                true
            }
            if (updated) ok(JSONObject().put("id", id)) else notesFail(Status.NOT_FOUND, "Note not found")
        }
        "note_delete" -> {
            if (id.isEmpty()) return notesFail(Status.BAD_REQUEST, "id is required")
            val deleted = change {
                val notes = notesOwner(owner).getJSONObject("notes")
                if (!notes.has(id)) return@change false
                val children = notes.keys().asSequence().filter { notes.getJSONObject(it).optString("parent_id") == id }.toList()
                children.forEach { notes.remove(it) }
                notes.remove(id)
                true
            }
            if (deleted) ok(JSONObject().put("id", id)) else notesFail(Status.NOT_FOUND, "Note not found")
        }
        else -> notesFail(Status.BAD_REQUEST, "Unknown action")
    }
}
