/*
 * Extension functions on NotesTabController that run the notes tab. They save and test the notes
 * API token, save a note locally and/or remotely with optional Agent-Coms forwarding, refresh the
 * saved-notes list, and wire an offline queue that pushes pending notes. saveNote builds a Note
 * from the inputs and writes it locally when that is enabled. Only after a successful local write
 * does it fire the webhook and the Agent-Coms send; it then creates or updates the note remotely
 * when a token exists, and each path past the empty-input check ends in finishSaveNote. Coroutines
 * run in host.hostLifecycleScope and switch to Dispatchers.Main before touching views, while
 * errors are caught and logged rather than rethrown.
 */
package com.fendalin.captureapp.tabs

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.color.MaterialColors
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.events.AppEventWebhookSender
import com.fendalin.captureapp.notes.AgentComsNoteClient
import com.fendalin.captureapp.notes.ApiResult
import com.fendalin.captureapp.notes.LocalNotesRepository
import com.fendalin.captureapp.notes.Note
import com.fendalin.captureapp.offline.OfflineQueueAdapter
import com.fendalin.captureapp.offline.PendingSyncRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val NOTES_EXT_TAG = "NotesSyncExt"

/**
 * Persists the trimmed token input and then copies it from preferences onto the API client, so
 * both hold the same value afterwards.
 */
fun NotesTabController.saveNotesApiToken() {
    try {
        val token = notesApiTokenInput.text.toString().trim()
        // A blank input is stored as null, so saving an empty field clears the token instead of
        // storing an empty string.
        notesPreferences.apiToken = if (token.isEmpty()) null else token
        notesApiClient.token = notesPreferences.apiToken
        host.sendLog(if (token.isNotEmpty()) "API token saved" else "API token cleared", "info")
    } catch (e: Exception) {
        AppLogger.error(NOTES_EXT_TAG, "saveNotesApiToken: ${e.message}")
    }
}

/**
 * Tests the notes API using the token currently in the input (if non-empty) or the saved token.
 */
fun NotesTabController.testNotesConnection() {
    try {
        val typed = notesApiTokenInput.text.toString().trim()
        // A non-blank typed token wins; otherwise the saved one is used, so the test works before
        // the token has been saved.
        val tokenToUse = typed.ifBlank { notesPreferences.apiToken }
        notesTestResultText.visibility = View.VISIBLE
        if (tokenToUse.isNullOrBlank()) {
            notesTestResultText.text = "Enter or save an API token first."
            notesTestResultText.setTextColor(MaterialColors.getColor(notesTestResultText, R.attr.fttColorBannerAccent))
            host.sendLog("Enter or save an API token first", "warning")
            return
        }
        notesTestResultText.text = "Testing..."
        notesTestResultText.setTextColor(MaterialColors.getColor(notesTestResultText, R.attr.fttColorMuted))
        // The client token is set without writing preferences, so a typed but unsaved token stays
        // on the client until saveNotesApiToken or saveNote assigns it again.
        notesApiClient.token = tokenToUse
        host.hostLifecycleScope.launch {
            val result = notesApiClient.getStatus()
            // The result is applied on the main thread because the branches below update the
            // result TextView.
            withContext(Dispatchers.Main) {
                when (result) {
                    is ApiResult.Success -> {
                        val s = result.data
                        // Only a Success whose data is non-null with status "ok" counts as
                        // connected; a Success with null data or any other status falls to the
                        // unexpected-response branch.
                        if (s != null && s.status == "ok") {
                            notesTestResultText.text = "OK — connected=${s.connected}, calls today=${s.callsToday}"
                            notesTestResultText.setTextColor(MaterialColors.getColor(notesTestResultText, R.attr.fttColorSuccess))
                            host.sendLog("Connection OK (connected=${s.connected})", "success")
                        } else {
                            notesTestResultText.text = "Unexpected response: ${s?.status ?: "null"}"
                            notesTestResultText.setTextColor(MaterialColors.getColor(notesTestResultText, R.attr.fttColorBannerAccent))
                            host.sendLog("Connection response unexpected", "warning")
                        }
                    }
                    is ApiResult.Error -> {
                        // Auth failures get a fixed message; other errors show the client's own
                        // message.
                        val msg = if (result.isAuthFailure()) "Invalid or expired token" else result.message
                        notesTestResultText.text = "Failed: $msg"
                        notesTestResultText.setTextColor(MaterialColors.getColor(notesTestResultText, com.google.android.material.R.attr.colorError))
                        host.sendLog("Connection failed: $msg", "error")
                    }
                }
            }
        }
    } catch (e: Exception) {
        AppLogger.error(NOTES_EXT_TAG, "testNotesConnection: ${e.message}")
    }
}

fun NotesTabController.saveNote() {
    try {
        val title = noteTitleInput.text.toString().trim()
        val content = noteContentInput.text.toString().trim()
        val category = noteCategoryInput.text.toString().trim()

        // Only a note with both title and content empty is rejected; a note with content but no
        // title is saved as "Untitled Note".
        if (title.isEmpty() && content.isEmpty()) {
            host.sendLog("Cannot save empty note", "warning")
            return
        }

        // Local time to the second, with no zone offset; it becomes updatedAt, and createdAt too
        // for a new note.
        val now = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(Date())
        val displayTitle = title.ifEmpty { "Untitled Note" }
        // A non-null editingNoteId means an edit of that note, otherwise a fresh id is generated;
        // the lookup keeps createdAt, remoteId, typeId and statusId from any stored version.
        val noteId = editingNoteId ?: LocalNotesRepository.generateId()
        val existingNote = localNotesRepository.getNote(noteId)

        val note = Note(
            id = noteId,
            title = displayTitle,
            body = content,
            category = category,
            createdAt = existingNote?.createdAt ?: now,
            updatedAt = now,
            remoteId = existingNote?.remoteId,
            typeId = existingNote?.typeId ?: "note",
            statusId = existingNote?.statusId ?: "draft"
        )

        // Stays false when local saving is off, which also skips the webhook and the Agent-Coms
        // send below.
        var localSaved = false
        if (notesPreferences.saveLocal()) {
            localSaved = if (existingNote != null) localNotesRepository.updateNote(note) else localNotesRepository.addNote(note)
            if (!localSaved) host.sendLog("Failed to save note locally", "error")
        }

        // Starts as the built note and is replaced by a copy carrying the remote id once a remote
        // create returns one.
        var savedNote: Note = note
        if (localSaved) {
            host.hostLifecycleScope.launch {
                try {
                    AppEventWebhookSender.sendNoteSaved(
                        host.settingsPreferences,
                        note.id,
                        displayTitle
                    )
                } catch (e: Exception) {
                    Log.w(NOTES_EXT_TAG, "App event webhook: ${e.message}")
                }
            }
            // Auto-send to Agent-Coms if enabled
            if (notesPreferences.agentComsEnabled && notesPreferences.agentComsAutoSend && notesPreferences.agentComsQuickNoteEnabled) {
                // The quick-note project id falls back to the general project id when blank.
                val baseUrl = notesPreferences.agentComsUrl
                val projectId = notesPreferences.agentComsQuickNoteProjectId.ifBlank { notesPreferences.agentComsProjectId }
                // If either quick-note target is set, the quick-note subtask flag decides; with
                // both blank the general flag is used.
                val createAsSubtask = if (notesPreferences.agentComsQuickNoteProjectId.isNotBlank() || notesPreferences.agentComsQuickNoteParentTaskId.isNotBlank()) {
                    notesPreferences.agentComsQuickNoteCreateAsSubtask
                } else {
                    notesPreferences.agentComsCreateAsSubtask
                }
                // A parent id is only resolved in subtask mode, again falling back from the
                // quick-note value to the general one.
                val parentTaskId = if (createAsSubtask) {
                    notesPreferences.agentComsQuickNoteParentTaskId.ifBlank { notesPreferences.agentComsParentTaskId }
                } else ""
                // Sending needs a URL plus a project or a parent; otherwise nothing is sent and
                // nothing is logged.
                if (baseUrl.isNotBlank() && (projectId.isNotBlank() || parentTaskId.isNotBlank())) {
                    val noteCat = note.category ?: ""
                    val noteTags = note.tags
                    // A note counts as an issue when its category is "Issue" or any tag is
                    // "issue", both compared ignoring case.
                    val isIssue = noteCat.equals("Issue", ignoreCase = true) || noteTags.any { it.equals("issue", ignoreCase = true) }
                    val sourceType = "quick_note"
                    // If subtask mode is on but no parent id resolved, the note still goes to the
                    // project, which check 147 guarantees is non-blank.
                    if (createAsSubtask && parentTaskId.isNotBlank()) {
                        AgentComsNoteClient.sendNoteAsSubtask(baseUrl, parentTaskId, displayTitle, content, isIssue) { success, msgOrId ->
                            if (success) {
                                // The id parsed from the success message may be null; the note is
                                // still marked sent and the list is reloaded to show it.
                                val itemId = extractAgentComsId(msgOrId)
                                localNotesRepository.markAgentComsSent(note.id, itemId, sourceType)
                                loadSavedNotes()
                            } else host.sendLog("Agent-Coms quick note send failed: $msgOrId", "warning")
                        }
                    } else {
                        AgentComsNoteClient.sendNote(baseUrl, projectId, displayTitle, content, isIssue) { success, msgOrId ->
                            if (success) {
                                val itemId = extractAgentComsId(msgOrId)
                                localNotesRepository.markAgentComsSent(note.id, itemId, sourceType)
                                loadSavedNotes()
                            } else host.sendLog("Agent-Coms quick note send failed: $msgOrId", "warning")
                        }
                    }
                }
            }
        }

        if (notesPreferences.saveRemote()) {
            val token = notesPreferences.apiToken
            if (!token.isNullOrBlank()) {
                // Reassigns the saved token so any token left on the client by testNotesConnection
                // is replaced for this request.
                notesApiClient.token = notesPreferences.apiToken
                host.hostLifecycleScope.launch {
                    // A stored remoteId means the note already exists remotely and is updated;
                    // otherwise it is created.
                    val result = if (!note.remoteId.isNullOrBlank()) {
                        notesApiClient.updateNote(note.remoteId!!, displayTitle, content, note.typeId, note.statusId)
                    } else {
                        val created = notesApiClient.createNote(displayTitle, content, note.typeId ?: "note", note.statusId ?: "draft", null)
                        if (created is ApiResult.Success) {
                            // The new remote id is written back locally (when local saving is on)
                            // so the next save of this note takes the update path.
                            val newId = created.data?.id
                            if (newId != null) {
                                savedNote = note.copy(remoteId = newId)
                                if (notesPreferences.saveLocal()) localNotesRepository.updateNote(savedNote)
                            }
                            // The create result is reduced to Success(Unit) so both branches yield
                            // one result type for the check below.
                            ApiResult.Success(Unit)
                        } else created
                    }
                    withContext(Dispatchers.Main) {
                        if (result is ApiResult.Success) {
                            // savedNote keeps the local id, so this marks the same row that was
                            // written above.
                            if (notesPreferences.saveLocal()) localNotesRepository.markSynced(savedNote.id)
                            host.sendLog("Note saved", "success")
                        } else {
                            // Any result that is not a Success is handled as an Error here.
                            val err = result as ApiResult.Error
                            host.sendLog("Saved locally; remote failed: ${err.message}", "warning")
                        }
                        finishSaveNote()
                    }
                }
            } else {
                // With no token the remote save is skipped without a message, and success is
                // reported only if the local save worked.
                if (localSaved) host.sendLog("Note saved", "success")
                finishSaveNote()
            }
        } else {
            if (localSaved) host.sendLog("Note saved", "success")
            finishSaveNote()
        }
    } catch (e: Exception) {
        AppLogger.error(NOTES_EXT_TAG, "saveNote: ${e.message}")
        host.showCrashScreen(e, "Notes Tab: Save Note")
    }
}

private fun NotesTabController.finishSaveNote() {
    // Runs last on every completed save so the form is empty and the next save starts a new note.
    clearNoteInputs()
    editingNoteId = null
    loadSavedNotes()
}

/** Parses "ID=<id>" from success messages. Returns null if not found or blank. */
private fun extractAgentComsId(msg: String): String? {
    // Uses only the first "ID=": "Created ID=abc123 ok" gives rest "abc123 ok" and returns
    // "abc123", while "ID=" followed by nothing returns null.
    val marker = "ID="
    val i = msg.indexOf(marker)
    if (i < 0) return null
    val rest = msg.substring(i + marker.length).trim()
    if (rest.isEmpty()) return null
    // First whitespace-separated token is the ID
    return rest.split(" ", "\n", "\r").firstOrNull()?.trim()?.takeIf { it.isNotBlank() }
}

fun NotesTabController.clearNoteInputs() {
    // Clearing editingNoteId here ends edit mode, so the next save creates a new note instead of
    // overwriting the old one.
    try {
        noteTitleInput.text.clear()
        noteContentInput.text.clear()
        noteCategoryInput.text.clear()
        editingNoteId = null
        host.sendLog("Note inputs cleared", "info")
    } catch (e: Exception) {
        AppLogger.error(NOTES_EXT_TAG, "clearNoteInputs: ${e.message}")
    }
}

fun NotesTabController.loadSavedNotes() {
    try {
        // The list always comes from the local repository, so remote-only notes never appear here.
        val notes = localNotesRepository.getAllNotesSorted()
        notesAdapter.submitList(notes.toMutableList())
        val expandAll = notesPreferences.notesCardsExpandAll
        // Expansion is reapplied after each submit so the cards follow the saved preference; the
        // button label lookup is null-safe when the view is absent.
        if (expandAll) notesAdapter.expandAll() else notesAdapter.collapseAll()
        host.activity.findViewById<Button>(R.id.notesExpandCollapseAllBtn)?.text = if (expandAll) "EXPANDED" else "COLLAPSED"
        AppLogger.info("Notes", "List refreshed, ${notes.size} notes")
    } catch (e: Exception) {
        AppLogger.error(NOTES_EXT_TAG, "loadSavedNotes: ${e.message}")
    }
}

/** Offline queue: show pending notes and sync on demand. */
fun NotesTabController.setupOfflineQueueSection(root: View) {
    try {
    // The repository is stored on the controller before the view lookups, so it is set even if a
    // view is missing and setup returns early.
    val pendingSyncRepo = PendingSyncRepository(host.activity)
    this.pendingSyncRepository = pendingSyncRepo
    val btn = root.findViewById<Button>(R.id.notesOfflineSyncBtn) ?: return
    val statusText = root.findViewById<TextView>(R.id.notesOfflineSyncStatusText) ?: return
    val recyclerView = root.findViewById<RecyclerView>(R.id.notesOfflineSyncRecyclerView) ?: return

    // Starts empty; refreshList fills it straight after wiring.
    val adapter = OfflineQueueAdapter(emptyList())
    this.offlineQueueAdapter = adapter
    recyclerView.layoutManager = LinearLayoutManager(host.activity)
    recyclerView.adapter = adapter

    // Pending ids whose note no longer exists locally are dropped, so the count shows only notes
    // that can actually be synced.
    fun refreshList() {
        val repo = pendingSyncRepository ?: return
        val pendingIds = repo.getPendingIds()
        val notes = pendingIds.mapNotNull { localNotesRepository.getNote(it) }
        offlineQueueAdapter?.updateList(notes)
        if (notes.isEmpty()) {
            statusText.text = "No pending notes."
        } else {
            statusText.text = "${notes.size} note(s) pending sync."
        }
    }

    refreshList()
    btn.setOnClickListener {
        // Reads the controller field on each click rather than the local copy, so the latest
        // assigned repository is used.
        val repo = pendingSyncRepository ?: return@setOnClickListener
        val pendingIds = repo.getPendingIds()
        if (pendingIds.isEmpty()) {
            statusText.text = "No pending notes."
            return@setOnClickListener
        }
        // Disabled until the coroutine finishes so a second click cannot start an overlapping sync
        // over the same ids.
        btn.isEnabled = false
        statusText.text = "Syncing..."
        AppLogger.info("Notes", "Sync started: ${pendingIds.size} pending")
        host.sendLog("Notes sync started: ${pendingIds.size} pending", "info")
        host.hostLifecycleScope.launch {
            var synced = 0
            var failed = 0
            try {
                // Iterates the ids captured at click time; ids added during the run wait for the
                // next sync.
                for (id in pendingIds) {
                    // An id with no local note is skipped, counted neither as synced nor as
                    // failed, and stays pending.
                    val note = localNotesRepository.getNote(id) ?: continue
                    val result = withContext(Dispatchers.IO) {
                        // Each pending note is sent through createNote with "note" and "draft" as
                        // defaults for missing type and status.
                        notesApiClient.createNote(note.title, note.body, note.typeId ?: "note", note.statusId ?: "draft")
                    }
                    if (result is ApiResult.Success) {
                        // The id leaves the pending set only on success, and the returned remote
                        // id is stored on the local note.
                        repo.removePending(id)
                        val updated = note.copy(remoteId = result.data.id)
                        localNotesRepository.updateNote(updated)
                        synced++
                    } else {
                        failed++
                    }
                }
            } catch (e: Exception) {
                // An exception ends the loop early; the counts so far are kept and the block below
                // still restores the UI.
                Log.e(NOTES_EXT_TAG, "sync pending: ${e.message}", e)
                AppLogger.error(NOTES_EXT_TAG, "sync pending: ${e.message}")
                host.sendLog("Notes sync error: ${e.message}", "error")
            }
            withContext(Dispatchers.Main) {
                btn.isEnabled = true
                refreshList()
                loadSavedNotes()
                // For example 3 synced and 1 failed gives "Synced 3. 1 failed."; with no failures
                // only "Synced 3." is shown.
                statusText.text = "Synced $synced." + if (failed > 0) " $failed failed." else ""
                // The success log and toast only appear when at least one note synced.
                if (synced > 0) {
                    AppLogger.info("Notes", "Sync completed: $synced synced, $failed failed")
                    host.sendLog("Notes sync: $synced synced", "success")
                    Toast.makeText(host.activity, "Synced $synced note(s)", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    } catch (e: Exception) {
        // A setup failure is only logged, so the section may be left partly wired.
        Log.e(NOTES_EXT_TAG, "setupOfflineQueueSection: ${e.message}", e)
        AppLogger.error(NOTES_EXT_TAG, "setupOfflineQueueSection: ${e.message}")
    }
}
