/*
 * Runs the notes tab. It finds the tab's views, builds the notes preferences, local repository,
 * API client and list adapter, and wires the buttons, spinner and list callbacks to handlers in
 * this class. Events from the adapter (tap, long press, share, export, delete, selection count)
 * reach handlers that edit notes in LocalNotesRepository, launch remote deletes in the host's
 * lifecycle scope, start share or QR intents, or send notes through AgentComsNoteClient; most
 * handlers then reload the list. bindTabContent has to run first, because every other method reads
 * the lateinit fields it fills. State shared between handlers is editingNoteId, the note currently
 * loaded into the inputs, and the adapter's bulkMode flag, which switches the list and the bulk
 * toolbar into multi-select.
 */
package com.fendalin.captureapp.tabs

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.fendalin.captureapp.R
import com.fendalin.captureapp.config.FttApiBase
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.host.BaseTabController
import com.fendalin.captureapp.notes.AgentComsDestinationBottomSheet
import com.fendalin.captureapp.notes.AgentComsNoteClient
import com.fendalin.captureapp.notes.LocalNotesRepository
import com.fendalin.captureapp.notes.Note
import com.fendalin.captureapp.notes.NotesAdapter
import com.fendalin.captureapp.notes.NotesApiClient
import com.fendalin.captureapp.notes.NotesPreferences
import com.fendalin.captureapp.notes.QuickNoteBottomSheet
import com.fendalin.captureapp.offline.OfflineQueueAdapter
import com.fendalin.captureapp.offline.PendingSyncRepository
import com.fendalin.captureapp.ui.ExpandableSectionHelper
import com.fendalin.captureapp.ui.qrgen.QrGeneratorActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The internal members can be reached by helpers in the same module that are handed this
 * controller, such as NotesTabClickListener, deleteNoteRemote and shareExportedNotes.
 */
class NotesTabController(internal val host: AppHost) : BaseTabController(host) {

    companion object {
        private const val TAG = "NotesTabController"
    }

    /**
     * All lateinit view fields are assigned in bindTabContent. Reading one before that call, or
     * after the setup threw before reaching it, throws UninitializedPropertyAccessException.
     */
    internal lateinit var noteTitleInput: EditText
    internal lateinit var noteContentInput: EditText
    internal lateinit var noteCategoryInput: EditText
    private lateinit var saveNoteBtn: Button
    private lateinit var clearNoteBtn: Button
    internal lateinit var notesApiTokenInput: EditText
    private lateinit var notesSaveTokenBtn: Button
    private lateinit var notesTestConnectionBtn: Button
    private lateinit var notesSaveModeSpinner: Spinner
    internal lateinit var notesTestResultText: TextView
    private lateinit var notesRecyclerView: RecyclerView

    internal lateinit var notesPreferences: NotesPreferences
    internal lateinit var localNotesRepository: LocalNotesRepository
    /**
     * Nullable, so code that reads it has to handle the case where no offline queue repository has
     * been set up.
     */
    internal var pendingSyncRepository: PendingSyncRepository? = null
    internal lateinit var notesApiClient: NotesApiClient
    internal lateinit var notesAdapter: NotesAdapter
    internal var offlineQueueAdapter: OfflineQueueAdapter? = null
    /**
     * Id of the note whose title, body and category are in the input fields; null means the inputs
     * are not tied to a stored note. Deleting that note resets it to null and clears the inputs.
     */
    internal var editingNoteId: String? = null

    /**
     * Views are looked up from tabView.rootView, so the IDs resolve anywhere in the window's view
     * tree, not only inside the tab view. Any exception that escapes the nested try blocks ends in
     * the outer catch, which logs and shows the host crash screen.
     */
    override fun bindTabContent(tabView: View) {
        try {
            val rootView = tabView.rootView

            noteTitleInput = rootView.findViewById<EditText>(R.id.noteTitleInput)
            noteContentInput = rootView.findViewById<EditText>(R.id.noteContentInput)
            noteCategoryInput = rootView.findViewById<EditText>(R.id.noteCategoryInput)
            saveNoteBtn = rootView.findViewById<Button>(R.id.saveNoteBtn)
            clearNoteBtn = rootView.findViewById<Button>(R.id.clearNoteBtn)
            notesApiTokenInput = rootView.findViewById<EditText>(R.id.notesApiTokenInput)
            notesSaveTokenBtn = rootView.findViewById<Button>(R.id.notesSaveTokenBtn)
            notesTestConnectionBtn = rootView.findViewById<Button>(R.id.notesTestConnectionBtn)
            notesSaveModeSpinner = rootView.findViewById<Spinner>(R.id.notesSaveModeSpinner)
            notesTestResultText = rootView.findViewById<TextView>(R.id.notesTestResultText)
            notesRecyclerView = rootView.findViewById<RecyclerView>(R.id.notesRecyclerView)

            notesPreferences = NotesPreferences(host.activity)
            localNotesRepository = LocalNotesRepository(host.activity)
            var baseUrl = notesPreferences.notesBaseUrl
            if (baseUrl == null) {
                val apiBase = FttApiBase.getApiBaseUrl(host.appContext)
                baseUrl = if (!apiBase.isBlank()) {
                    apiBase.trimEnd('/') + "/notes/api.php"
                } else {
                    "https://system.example/tools/notes/api.php"
                }
            }
            // The client is built once, here, from the URL and the token read at bind time.
            notesApiClient = NotesApiClient(baseUrl, notesPreferences.apiToken)

            // Positional callbacks, in order: tap, long press, share, export of that single note
            // wrapped in a list, delete, and selection-count change, which redraws the bulk
            // toolbar with the new count.
            notesAdapter = NotesAdapter(
                { note -> onNoteItemClick(note) },
                { note -> onNoteItemLongClick(note) },
                { note -> shareNote(note) },
                { note -> exportNotesToFile(listOf(note)) },
                { note -> deleteNote(note) },
                { count ->
                    updateNotesBulkToolbar(count)
                }
            )
            // The list is vertical, and its contents come only from loadSavedNotes through the
            // adapter.
            notesRecyclerView.layoutManager = LinearLayoutManager(host.activity)
            notesRecyclerView.adapter = notesAdapter

            // Collapsible note input card
            val notesInputScroll = rootView.findViewById<ScrollView>(R.id.notes_input_scroll_container)
            val notesInputModeToggle = rootView.findViewById<Button>(R.id.notes_input_mode_toggle)
            val notesInputHeightControls = rootView.findViewById<ViewGroup>(R.id.notes_input_height_controls)
            val notesInputHeightLabel = rootView.findViewById<TextView>(R.id.notes_input_height_label)
            // Each section bind has its own try, so a missing view or failing bind only logs and
            // setup continues. The !! turns a missing scroll container into a NullPointerException
            // that this catch absorbs.
            try {
                ExpandableSectionHelper.bind(host.activity, "notes_input",
                    notesInputScroll!!, notesInputModeToggle,
                    notesInputHeightControls,
                    notesInputHeightLabel)
            } catch (e: Exception) {
                android.util.Log.e(TAG, "ExpandableSectionHelper.bind notes_input: " + e.message, e)
                com.fendalin.captureapp.console.AppLogger.error(TAG, "bind(notes_input): " + e.message)
            }

            // Collapsible saved notes list card
            val notesSavedScroll = rootView.findViewById<androidx.core.widget.NestedScrollView>(R.id.notes_saved_scroll_container)
            val notesSavedModeToggle = rootView.findViewById<Button>(R.id.notes_saved_mode_toggle)
            val notesSavedHeightControls = rootView.findViewById<ViewGroup>(R.id.notes_saved_height_controls)
            val notesSavedHeightLabel = rootView.findViewById<TextView>(R.id.notes_saved_height_label)
            try {
                ExpandableSectionHelper.bind(host.activity, "notes_saved",
                    notesSavedScroll!!, notesSavedModeToggle,
                    notesSavedHeightControls,
                    notesSavedHeightLabel)
            } catch (e: Exception) {
                android.util.Log.e(TAG, "ExpandableSectionHelper.bind notes_saved: " + e.message, e)
                com.fendalin.captureapp.console.AppLogger.error(TAG, "bind(notes_saved): " + e.message)
            }

            // Expand/Collapse toggles for the note input and saved notes sections
            val notesSectionHeader = rootView.findViewById<View>(R.id.notesSectionHeader)
            val savedNotesSectionHeader = rootView.findViewById<View>(R.id.savedNotesSectionHeader)
            // Both header bindings share one try, so if the first throws, the second header is
            // never bound. This catch only writes to Log.
            try {
                ExpandableSectionHelper.bindExpandCollapse(host.activity, "notes_section",
                    notesInputScroll!!, notesSectionHeader!!, null,
                    host.activity.getString(R.string.site_timer_expand),
                    host.activity.getString(R.string.site_timer_collapse))
                ExpandableSectionHelper.bindExpandCollapse(host.activity, "notes_saved_section",
                    notesSavedScroll!!, savedNotesSectionHeader!!, null,
                    host.activity.getString(R.string.site_timer_expand),
                    host.activity.getString(R.string.site_timer_collapse))
            } catch (e: Exception) {
                android.util.Log.e(TAG, "bindExpandCollapse notes: " + e.message, e)
            }

            // Section, offline queue and spinner setup must run before the listeners below, but
            // after notesPreferences exists, because the spinner reads the saved mode from it.
            setupNotesSectionsExpandCollapse(rootView)
            setupOfflineQueueSection(rootView)

            setupNotesSaveModeSpinner()

            // The stored token fills the input, or the input is left empty when none is saved.
            notesApiTokenInput.setText(notesPreferences.apiToken ?: "")

            notesSaveTokenBtn.setOnClickListener { saveNotesApiToken() }
            notesTestConnectionBtn.setOnClickListener { testNotesConnection() }
            saveNoteBtn.setOnClickListener { saveNote() }
            clearNoteBtn.setOnClickListener { clearNoteInputs() }

            val notesRefreshBtn = rootView.findViewById<Button>(R.id.notesRefreshBtn)
            // The safe call skips wiring when the layout has no refresh button, and the toast
            // appears only if loadSavedNotes returned without throwing.
            notesRefreshBtn?.setOnClickListener {
                try {
                    loadSavedNotes()
                    Toast.makeText(host.activity, "Notes refreshed", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) { com.fendalin.captureapp.console.AppLogger.error(TAG, "refreshBtn: " + e.message) }
            }

            val notesBulkModeBtn = rootView.findViewById<Button>(R.id.notesBulkModeBtn)
            notesBulkModeBtn?.setOnClickListener {
                try {
                    // Toggling bulk mode resets the toolbar with a count of 0 and updates the
                    // "Bulk On"/"Bulk Off" label to match.
                    notesAdapter.bulkMode = !notesAdapter.bulkMode
                    updateNotesBulkToolbar(0)
                    updateBulkModeButtonState()
                } catch (e: Exception) { com.fendalin.captureapp.console.AppLogger.error(TAG, "notesBulkModeBtn: " + e.message) }
            }
            // Sets the label once at bind time, so it reflects whatever bulkMode the adapter
            // starts with.
            updateBulkModeButtonState()

            val expandCollapseBtn = rootView.findViewById<Button>(R.id.notesExpandCollapseAllBtn)
            if (expandCollapseBtn != null) {
                // The saved preference decides the startup state. Only a saved true calls
                // expandAll; otherwise the adapter is left as it is and the label reads COLLAPSED.
                if (notesPreferences.notesCardsExpandAll) {
                    notesAdapter.expandAll()
                    expandCollapseBtn.text = "EXPANDED"
                } else {
                    expandCollapseBtn.text = "COLLAPSED"
                }
                expandCollapseBtn.setOnClickListener {
                    try {
                        // The branch follows the adapter's isAllExpanded, not the label text, and
                        // stores each choice so the next bind restores it.
                        if (notesAdapter.isAllExpanded()) {
                            notesAdapter.collapseAll()
                            expandCollapseBtn.text = "COLLAPSED"
                            notesPreferences.notesCardsExpandAll = false
                        } else {
                            notesAdapter.expandAll()
                            expandCollapseBtn.text = "EXPANDED"
                            notesPreferences.notesCardsExpandAll = true
                        }
                    } catch (e: Exception) { com.fendalin.captureapp.console.AppLogger.error(TAG, "expandCollapseBtn: " + e.message) }
                }
            }

            // Optional in the layout, so the safe call leaves it unwired when absent.
            val quickAddFab = rootView.findViewById<View>(R.id.notesQuickAddFab)
            quickAddFab?.setOnClickListener {
                // The bottom sheet reloads the list through the callback after it saves.
                QuickNoteBottomSheet.show(host.activity, localNotesRepository, { loadSavedNotes() }, null, notesPreferences)
            }

        } catch (e: Exception) {
            // Any field not yet assigned when the exception was thrown stays uninitialized, so
            // later handlers on this controller can also fail.
            android.util.Log.e(TAG, "bind: " + e.message, e)
            com.fendalin.captureapp.console.AppLogger.error(TAG, "bind: " + e.message)
            host.showCrashScreen(e, "Notes Tab Setup")
        }
    }

    /**
     * isBound comes from BaseTabController. Every time the tab is selected the list reloads, but
     * only after a bind has happened.
     */
    override fun onTabSelected() {
        try {
            if (!isBound) return
            loadSavedNotes()
        } catch (e: Exception) { com.fendalin.captureapp.console.AppLogger.error(TAG, "onTabSelected: " + e.message) }
    }

    /**
     * Entry point for other code to reload the list, with the same bound check, so calling it
     * before the tab is set up does nothing.
     */
    fun refreshNotesList() {
        try {
            if (!isBound) return
            loadSavedNotes()
        } catch (e: Exception) { com.fendalin.captureapp.console.AppLogger.error(TAG, "refreshNotesList: " + e.message) }
    }

    /**
     * The offline section is bound only when both its content and its header exist. The expand
     * icon may be null, and the helper receives it as found.
     */
    private fun setupNotesSectionsExpandCollapse(root: View) {
        try {
            // Offline section
            val offlineSectionContent = root.findViewById<View>(R.id.notesOfflineSectionContent)
            val offlineSectionHeader = root.findViewById<View>(R.id.notesOfflineSectionHeader)
            val offlineExpandIcon = root.findViewById<TextView>(R.id.notesOfflineSectionExpandIcon)
            if (offlineSectionContent != null && offlineSectionHeader != null) {
                val expand = host.activity.getString(R.string.site_timer_expand)
                val collapse = host.activity.getString(R.string.site_timer_collapse)
                ExpandableSectionHelper.bindExpandCollapse(host.activity, "notes_offline_section",
                    offlineSectionContent, offlineSectionHeader, offlineExpandIcon, expand, collapse)
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "setupNotesSectionsExpandCollapse: " + e.message, e)
            com.fendalin.captureapp.console.AppLogger.error(TAG, "setupNotesSectionsExpandCollapse: " + e.message)
        }
    }

    private fun setupNotesSaveModeSpinner() {
        try {
            // modes and modeValues are parallel arrays, so a spinner position indexes both. Adding
            // a mode means adding it to both at the same index.
            val modes = arrayOf("Local only", "Remote only", "Local and remote")
            val modeValues = arrayOf("local_only", "remote_only", "both")
            val adapter = ArrayAdapter<String>(host.activity, android.R.layout.simple_spinner_item, modes)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            notesSaveModeSpinner.adapter = adapter
            val current = notesPreferences.saveMode
            // A stored value not in modeValues gives indexOf -1, which coerceAtLeast turns into 0,
            // so the spinner shows "Local only".
            val index = modeValues.indexOf(current).coerceAtLeast(0)
            notesSaveModeSpinner.setSelection(index)
            // The listener is attached after setSelection. If it fires for the initial selection,
            // it writes back the value at that position; for an unknown stored value, that is
            // "local_only".
            notesSaveModeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    notesPreferences.saveMode = modeValues[position]
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "setupNotesSaveModeSpinner: " + e.message, e)
            com.fendalin.captureapp.console.AppLogger.error(TAG, "setupNotesSaveModeSpinner: " + e.message)
        }
    }

    /**
     * Loads a note into the input fields and records its id in editingNoteId, so the inputs are
     * tied to that stored note.
     */
    private fun onNoteItemClick(note: Note) {
        try {
            editingNoteId = note.id
            noteTitleInput.setText(note.title)
            noteContentInput.setText(note.body)
            noteCategoryInput.setText(note.category)
            host.sendLog("Editing note: " + note.title, "info")
        } catch (e: Exception) { com.fendalin.captureapp.console.AppLogger.error(TAG, "onNoteItemClick: " + e.message) }
    }

    /**
     * Builds the long-press menu. The HTTP client option is added only when a URL is found in the
     * title and body, and the Agent-Coms option only when that preference is true. If reading the
     * preference throws, it counts as false. Returns true even after an error, so the long press
     * is always reported as handled.
     */
    private fun onNoteItemLongClick(note: Note): Boolean {
        try {
            val hasUrl = extractFirstHttpUrl(note.title + "\n" + note.body) != null
            val tstpAgentComsEnabled = try {
                notesPreferences.agentComsEnabled
            } catch (_: Exception) {
                false
            }
            // These labels also act as the action keys that handleItemClick matches on, so
            // changing a label here needs the same change there.
            val options = mutableListOf("Edit", "Delete", "Rename", "Share", "Send to QR", "Bulk Select")
            if (hasUrl) options.add(host.activity.getString(R.string.notes_menu_open_http_client))
            if (tstpAgentComsEnabled) options.add("Send to Agent-Coms")
            showNoteActionsBottomSheet(note, options, hasUrl)
        } catch (e: Exception) { com.fendalin.captureapp.console.AppLogger.error(TAG, "onNoteItemLongClick: " + e.message) }
        return true
    }

    private fun showNoteActionsBottomSheet(note: Note, options: List<String>, hasUrl: Boolean) {
        // The sheet is built in code as a vertical LinearLayout: a title line, then one button per
        // option.
        val dialog = BottomSheetDialog(host.activity)
        val container = LinearLayout(host.activity)
        container.orientation = LinearLayout.VERTICAL
        container.setPadding(24, 24, 24, 24)

        val title = TextView(host.activity)
        // A blank title shows as "Untitled".
        title.text = note.title.ifBlank { "Untitled" }
        title.textSize = 18f
        title.setPadding(8, 8, 8, 16)
        container.addView(title)

        for (opt in options) {
            val btn = Button(host.activity)
            btn.text = opt
            btn.isAllCaps = false
            // Each button gets its own listener holding the option, this controller, the note,
            // hasUrl and the dialog, which it forwards to handleItemClick.
            btn.setOnClickListener(NotesTabClickListener(opt, this, note, hasUrl, dialog))
            container.addView(btn)
        }
        dialog.setContentView(container)
        dialog.show()
    }

    /** Runs the action picked in the note actions sheet; [NotesTabClickListener] calls it for each option button. */
    internal fun handleItemClick(opt: String, note: Note, hasUrl: Boolean, dialog: BottomSheetDialog, view: View) {
        // There is no catch here: the finally dismisses the sheet even when an action throws, and
        // the exception then propagates to the caller.
        try {
            when (opt) {
                "Edit" -> onNoteItemClick(note)
                "Delete" -> deleteNote(note)
                "Rename" -> renameNote(note)
                "Share" -> shareNote(note)
                "Send to QR" -> sendNoteToQr(note)
                "Bulk Select" -> {
                    notesAdapter.bulkMode = true
                    updateNotesBulkToolbar(0)
                    updateBulkModeButtonState()
                }
                // The HTTP client label comes from a string resource and is compared as a when
                // branch. If it matched an earlier fixed label, that earlier branch would run
                // instead. hasUrl is checked again before opening.
                host.activity.getString(R.string.notes_menu_open_http_client) -> {
                    if (hasUrl) openNoteUrlInHttpClient(note)
                }
                "Send to Agent-Coms" -> sendNoteToAgentComs(note)
            }
        } finally {
            dialog.dismiss()
        }
    }

    /**
     * Sends one note to Agent-Coms. It stops with a toast when quick-note sending is disabled or
     * no Agent-Coms URL is set. Otherwise the destination comes from the picker sheet or from the
     * stored preferences.
     */
    private fun sendNoteToAgentComs(note: Note) {
        try {
            if (!notesPreferences.agentComsQuickNoteEnabled) {
                Toast.makeText(host.activity, "Quick Note agent-coms send is disabled in settings.", Toast.LENGTH_SHORT).show()
                return
            }
            val baseUrl = notesPreferences.agentComsUrl
            if (baseUrl.isBlank()) {
                Toast.makeText(host.activity, "Agent-Coms not configured. Open Quick Note settings.", Toast.LENGTH_LONG).show()
                return
            }
            if (notesPreferences.agentComsAskDestination) {
                // With ask-destination on, sending waits for the user to pick a project and parent
                // task in the sheet, and the callback then dispatches.
                AgentComsDestinationBottomSheet.show(host.activity, baseUrl) { projectId, parentTaskId ->
                    dispatchSendNote(note, baseUrl, projectId, parentTaskId)
                }
            } else {
                // The quick-note project id falls back to the general project id when blank.
                var projectId = notesPreferences.agentComsQuickNoteProjectId
                if (projectId.isBlank()) projectId = notesPreferences.agentComsProjectId
                // The subtask flag is chosen by which settings are filled in. When both the
                // quick-note project and the quick-note parent are blank, the general flag
                // applies; otherwise the quick-note flag does. Example: quick project "", quick
                // parent "", general flag true gives a subtask under the general parent id.
                val createAsSubtask = if (notesPreferences.agentComsQuickNoteProjectId.isBlank() && notesPreferences.agentComsQuickNoteParentTaskId.isBlank()) {
                    notesPreferences.agentComsCreateAsSubtask
                } else {
                    notesPreferences.agentComsQuickNoteCreateAsSubtask
                }
                // No parent id is passed unless createAsSubtask is true. A blank quick-note parent
                // falls back to the general parent id, which may itself be blank.
                val parentTaskId: String? = if (createAsSubtask) {
                    val p = notesPreferences.agentComsQuickNoteParentTaskId
                    if (p.isBlank()) notesPreferences.agentComsParentTaskId else p
                } else null
                dispatchSendNote(note, baseUrl, projectId, parentTaskId)
            }
        } catch (e: Exception) {
            com.fendalin.captureapp.console.AppLogger.error(TAG, "sendNoteToAgentComs: " + e.message)
            Toast.makeText(host.activity, "Error: " + e.message, Toast.LENGTH_SHORT).show()
        }
    }

    private fun dispatchSendNote(note: Note, baseUrl: String, projectId: String, parentTaskId: String?) {
        // A note counts as an issue when its tags contain exactly "issue" or its category equals
        // "Issue" in any letter case.
        val isIssue = note.tags.contains("issue") || note.category.equals("Issue", ignoreCase = true)
        Toast.makeText(host.activity, "Sending to Agent-Coms...", Toast.LENGTH_SHORT).show()
        // A non-blank parent id sends the note as a subtask and ignores projectId. Otherwise a
        // project id is required, and a blank one stops with a toast before any request.
        if (!parentTaskId.isNullOrBlank()) {
            AgentComsNoteClient.sendNoteAsSubtask(baseUrl, parentTaskId, note.title, note.body, isIssue) { success, message ->
                val msg = if (success) "Sent to Agent-Coms as subtask" else "Agent-Coms send failed: $message"
                Toast.makeText(host.activity, msg, Toast.LENGTH_SHORT).show()
                if (!success) com.fendalin.captureapp.console.AppLogger.error(TAG, "dispatchSendNote(subtask): " + message)
                // On success the note is marked as sent with the id parsed from the reply message,
                // which may be null, and the list reloads to show the new state.
                if (success) localNotesRepository.markAgentComsSent(note.id, extractAgentComsId(message), "quick_note")
                if (success) loadSavedNotes()
            }
        } else {
            if (projectId.isBlank()) {
                Toast.makeText(host.activity, "Agent-Coms project not configured.", Toast.LENGTH_LONG).show()
                return
            }
            AgentComsNoteClient.sendNote(baseUrl, projectId, note.title, note.body, isIssue) { success, message ->
                val msg = if (success) "Sent to Agent-Coms" else "Agent-Coms send failed: $message"
                Toast.makeText(host.activity, msg, Toast.LENGTH_SHORT).show()
                if (!success) com.fendalin.captureapp.console.AppLogger.error(TAG, "dispatchSendNote(task): " + message)
                if (success) localNotesRepository.markAgentComsSent(note.id, extractAgentComsId(message), "quick_note")
                if (success) loadSavedNotes()
            }
        }
    }

    /**
     * Bulk counterpart of sendNoteToAgentComs. It picks the destination the same way, but does not
     * check agentComsQuickNoteEnabled, and it stops when the selection is empty or no Agent-Coms
     * URL is set.
     */
    private fun sendSelectedToAgentComs() {
        try {
            val selected = notesAdapter.getSelectedNotes()
            if (selected.isEmpty()) {
                Toast.makeText(host.activity, "No notes selected", Toast.LENGTH_SHORT).show()
                return
            }
            val baseUrl = notesPreferences.agentComsUrl
            if (baseUrl.isBlank()) {
                Toast.makeText(host.activity, "Agent-Coms not configured. Open Quick Note settings.", Toast.LENGTH_LONG).show()
                return
            }
            if (notesPreferences.agentComsAskDestination) {
                // The selection list is captured before the picker opens, so it is what gets sent
                // even if the selection changes while the sheet is up.
                AgentComsDestinationBottomSheet.show(host.activity, baseUrl) { projectId, parentTaskId ->
                    dispatchSendNotesBulk(selected, baseUrl, projectId, parentTaskId)
                }
            } else {
                var projectId = notesPreferences.agentComsQuickNoteProjectId
                if (projectId.isBlank()) projectId = notesPreferences.agentComsProjectId
                val createAsSubtask = if (notesPreferences.agentComsQuickNoteProjectId.isBlank() && notesPreferences.agentComsQuickNoteParentTaskId.isBlank()) {
                    notesPreferences.agentComsCreateAsSubtask
                } else {
                    notesPreferences.agentComsQuickNoteCreateAsSubtask
                }
                val parentTaskId: String? = if (createAsSubtask) {
                    val p = notesPreferences.agentComsQuickNoteParentTaskId
                    if (p.isBlank()) notesPreferences.agentComsParentTaskId else p
                } else null
                dispatchSendNotesBulk(selected, baseUrl, projectId, parentTaskId)
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "sendSelectedToAgentComs: " + e.message, e)
            com.fendalin.captureapp.console.AppLogger.error(TAG, "sendSelectedToAgentComs: " + e.message)
        }
    }

    /**
     * sent and failed are captured by every per-note callback. The reload and summary toast run
     * when their sum reaches notes.size, meaning the last result in has arrived.
     */
    private fun dispatchSendNotesBulk(notes: List<Note>, baseUrl: String, projectId: String, parentTaskId: String?) {
        Toast.makeText(host.activity, "Sending ${notes.size} note(s) to Agent-Coms...", Toast.LENGTH_SHORT).show()
        var sent = 0
        var failed = 0
        for (note in notes) {
            val isIssue = note.tags.contains("issue") || note.category.equals("Issue", ignoreCase = true)
            // Successful notes are marked as sent one by one, as each callback arrives.
            val onResult = { success: Boolean, message: String ->
                if (success) sent++ else { failed++; com.fendalin.captureapp.console.AppLogger.error(TAG, "bulk send failed: " + message) }
                if (success) localNotesRepository.markAgentComsSent(note.id, extractAgentComsId(message), "quick_note")
                if (sent + failed == notes.size) {
                    loadSavedNotes()
                    Toast.makeText(host.activity, "Sent $sent, failed $failed", Toast.LENGTH_SHORT).show()
                }
            }
            when {
                !parentTaskId.isNullOrBlank() -> AgentComsNoteClient.sendNoteAsSubtask(baseUrl, parentTaskId, note.title, note.body, isIssue, onResult)
                projectId.isNotBlank() -> AgentComsNoteClient.sendNote(baseUrl, projectId, note.title, note.body, isIssue, onResult)
                else -> {
                    // A note with no destination is counted as failed at once. With 3 notes and
                    // both ids blank, failed goes to 1, 2, then 3, and the third shows "Sent 0,
                    // failed 3" without reloading the list.
                    failed++
                    if (sent + failed == notes.size) Toast.makeText(host.activity, "Sent $sent, failed $failed", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Reads the id after the first "ID=" in a reply message. Example: "Created ID=42 ok" gives
     * tail "42 ok", which splits on space to "42". No marker, or nothing after it, gives null.
     */
    private fun extractAgentComsId(message: String): String? {
        val marker = "ID="
        val idx = message.indexOf(marker)
        if (idx < 0) return null
        val tail = message.substring(idx + marker.length).trim()
        if (tail.isBlank()) return null
        return tail.split(" ", "\n", "\r").firstOrNull()?.trim()?.takeIf { it.isNotBlank() }
    }

    private fun extractFirstHttpUrl(text: String): String? {
        return try {
            val re = Regex("""https?://[^\s<>"'\)\]]+""")
            val m = re.find(text)
            val raw = m?.value?.trim()?.trimEnd('.', ',', ';') ?: return null
            if (raw.length <= 8) null else raw
        } catch (e: Exception) {
            android.util.Log.e(TAG, "extractFirstHttpUrl: " + e.message, e)
            null
        }
    }

    /**
     * Extracts the URL again instead of trusting the menu's hasUrl, and shows a toast when none is
     * found.
     */
    private fun openNoteUrlInHttpClient(note: Note) {
        try {
            val url = extractFirstHttpUrl(note.title + "\n" + note.body)
            if (url.isNullOrBlank()) {
                Toast.makeText(
                    host.activity,
                    host.activity.getString(R.string.notes_no_url_for_http_client),
                    Toast.LENGTH_LONG
                ).show()
                return
            }
            // The host opens the HTTP client tab, and this lambda adds the prefill extras (the URL
            // and the GET method) to the intent it launches.
            host.launchStandaloneToolTab("httpClientTab") { intent ->
                intent.putExtra("http_client_prefill_url", url)
                intent.putExtra("http_client_prefill_method", "GET")
            }
            host.sendLog("Notes → HTTP Client: $url", "info")
        } catch (e: Exception) {
            android.util.Log.e(TAG, "openNoteUrlInHttpClient: " + e.message, e)
            com.fendalin.captureapp.console.AppLogger.error(TAG, "openNoteUrlInHttpClient: " + e.message)
            Toast.makeText(
                host.activity,
                host.activity.getString(R.string.error_could_not_switch_tab, e.message ?: ""),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Joins the title and body with a newline only when both are non-blank, then trims. An empty
     * result stops with a toast instead of opening the generator.
     */
    private fun sendNoteToQr(note: Note) {
        try {
            val sb = StringBuilder()
            if (note.title.isNotBlank()) sb.append(note.title)
            if (note.title.isNotBlank() && note.body.isNotBlank()) sb.append("\n")
            if (note.body.isNotBlank()) sb.append(note.body)
            val text = sb.toString().trim()
            if (text.isBlank()) {
                Toast.makeText(host.activity, "Note is empty", Toast.LENGTH_SHORT).show()
                return
            }
            val intent = Intent(host.activity, QrGeneratorActivity::class.java)
            intent.putExtra("ftt_qr_prefill_text", text)
            host.activity.startActivity(intent)
        } catch (e: Exception) {
            android.util.Log.e(TAG, "sendNoteToQr: " + e.message, e)
            Toast.makeText(host.activity, "Could not open QR generator: " + e.message, Toast.LENGTH_SHORT).show()
        }
    }

    private fun shareNote(note: Note) {
        try {
            val sb = StringBuilder()
            // The share text is a "# " heading for the title, then the body, then a "[Category:
            // ...]" line, each included only when non-blank.
            if (note.title.isNotBlank()) { sb.appendLine("# " + note.title) }
            if (note.body.isNotBlank()) sb.appendLine(note.body)
            if (note.category.isNotBlank()) sb.appendLine("[Category: " + note.category + "]")
            val shareText = sb.toString()

            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                // A blank title makes the subject "Note".
                putExtra(Intent.EXTRA_SUBJECT, if (note.title.isNotBlank()) note.title else "Note")
                putExtra(Intent.EXTRA_TEXT, shareText)
            }
            host.activity.startActivity(Intent.createChooser(intent, "Share Note"))
        } catch (e: Exception) {
            android.util.Log.e(TAG, "shareNote: " + e.message, e)
            Toast.makeText(host.activity, "Share failed: " + e.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shows bulk actions in one of two ways. If the activity has a notesBulkToolbar view, it shows
     * or hides that toolbar. If not, it falls back to a list dialog, and only while bulk mode is
     * on with at least one note selected.
     */
    private fun updateNotesBulkToolbar(selectedCount: Int) {
        try {
            val bulkToolbar = host.activity.findViewById<View>(R.id.notesBulkToolbar)
            val countText = bulkToolbar?.findViewById<TextView>(R.id.notesBulkCountText)
            val shareBtn = bulkToolbar?.findViewById<Button>(R.id.notesBulkShareBtn)
            val deleteBtn = bulkToolbar?.findViewById<Button>(R.id.notesBulkDeleteBtn)
            val exportBtn = bulkToolbar?.findViewById<Button>(R.id.notesBulkExportBtn)
            val cancelBtn = bulkToolbar?.findViewById<Button>(R.id.notesBulkCancelBtn)
            val sendAgentComsBtn = bulkToolbar?.findViewById<Button>(R.id.notesBulkSendAgentComsBtn)

            if (bulkToolbar == null) {
                if (!notesAdapter.bulkMode || selectedCount == 0) return
                val options = arrayOf("Share Selected", "Delete Selected", "Export to File", "Send to Agent-Coms", "Cancel")
                AlertDialog.Builder(host.activity)
                    .setTitle("${selectedCount} note(s) selected")
                    .setItems(options) { _, which ->
                        when (which) {
                            0 -> shareSelectedNotes()
                            1 -> deleteSelectedNotes()
                            2 -> exportSelectedNotesToFile()
                            3 -> sendSelectedToAgentComs()
                            4 -> { notesAdapter.bulkMode = false; updateNotesBulkToolbar(0); updateBulkModeButtonState() }
                        }
                    }
                    .setOnDismissListener { /* no-op */ }
                    .show()
                return
            }

            // Listeners are set again on every call, which replaces the earlier ones, and the
            // count label shows the selectedCount passed in.
            if (notesAdapter.bulkMode) {
                bulkToolbar.visibility = View.VISIBLE
                countText?.text = "$selectedCount selected"

                shareBtn?.setOnClickListener { shareSelectedNotes() }
                deleteBtn?.setOnClickListener { deleteSelectedNotes() }
                exportBtn?.setOnClickListener { exportSelectedNotesToFile() }
                sendAgentComsBtn?.setOnClickListener { sendSelectedToAgentComs() }
                // The toolbar's cancel hides it directly instead of calling back into this method,
                // and updates the bulk button label.
                cancelBtn?.setOnClickListener {
                    notesAdapter.bulkMode = false
                    bulkToolbar.visibility = View.GONE
                    updateBulkModeButtonState()
                }
            } else {
                bulkToolbar.visibility = View.GONE
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "updateNotesBulkToolbar: " + e.message, e)
        }
    }

    /**
     * Looks up the button through the activity each time and returns quietly when it is absent.
     * The label follows the adapter's bulkMode.
     */
    internal fun updateBulkModeButtonState() {
        try {
            val btn = host.activity.findViewById<Button>(R.id.notesBulkModeBtn) ?: return
            btn.text = if (notesAdapter.bulkMode) "Bulk On" else "Bulk Off"
        } catch (e: Exception) {
            android.util.Log.e(TAG, "updateBulkModeButtonState: " + e.message, e)
        }
    }

    private fun shareSelectedNotes() {
        try {
            val selected = notesAdapter.getSelectedNotes()
            if (selected.isEmpty()) {
                Toast.makeText(host.activity, "No notes selected", Toast.LENGTH_SHORT).show()
                return
            }
            // Each note becomes a "# " title heading plus its body, with no category line (unlike
            // the single-note share), and notes are separated by a "---" line with blank lines
            // around it.
            val combinedText = selected.joinToString(separator = "\n\n---\n\n") { note ->
                val sb = StringBuilder()
                if (note.title.isNotBlank()) sb.appendLine("# " + note.title)
                if (note.body.isNotBlank()) sb.append(note.body)
                sb.toString()
            }

            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, "${selected.size} Notes from FTT")
                putExtra(Intent.EXTRA_TEXT, combinedText)
            }
            host.activity.startActivity(Intent.createChooser(intent, "Share ${selected.size} note(s)"))
        } catch (e: Exception) {
            android.util.Log.e(TAG, "shareSelectedNotes: " + e.message, e)
            Toast.makeText(host.activity, "Share failed: " + e.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * After confirmation, each selected note is deleted locally. A remote delete is launched for
     * each note only when remote saving is on and the note has a remoteId. If the note being
     * edited is deleted, the inputs are cleared.
     */
    private fun deleteSelectedNotes() {
        try {
            val selected = notesAdapter.getSelectedNotes()
            if (selected.isEmpty()) {
                Toast.makeText(host.activity, "No notes selected", Toast.LENGTH_SHORT).show()
                return
            }
            val dialogBuilder = AlertDialog.Builder(host.activity)
                .setTitle("Delete ${selected.size} note(s)?")
                .setMessage("This will permanently remove the selected notes.")
                .setPositiveButton("Delete All") { _, _ ->
                    selected.forEach { note ->
                        localNotesRepository.deleteNote(note.id)
                        if (notesPreferences.saveRemote() && !note.remoteId.isNullOrBlank()) {
                            host.hostLifecycleScope.launch {
                                deleteNoteRemote(this@NotesTabController, note)
                            }
                        }
                        if (editingNoteId == note.id) {
                            editingNoteId = null
                            clearNoteInputs()
                        }
                    }
                    // After the loop, bulk mode ends and the list reloads once for the whole
                    // batch.
                    notesAdapter.bulkMode = false
                    updateBulkModeButtonState()
                    loadSavedNotes()
                    Toast.makeText(host.activity, "Deleted ${selected.size} note(s)", Toast.LENGTH_SHORT).show()
                }
                .setNegativeButton("Cancel", null)
            dialogBuilder.show()
        } catch (e: Exception) {
            android.util.Log.e(TAG, "deleteSelectedNotes: " + e.message, e)
        }
    }

    /**
     * Builds a text export. The file name is "FTT_Note_" for one note or "FTT_Notes_" for several,
     * plus a yyyyMMdd_HHmmss timestamp, and notes are separated by a line of 40 "=" characters.
     * The content is built before the coroutine starts, so it reflects the notes as passed in.
     */
    private fun exportNotesToFile(notes: List<Note>, exitBulkModeAfter: Boolean = false) {
        try {
            if (notes.isEmpty()) {
                Toast.makeText(host.activity, "No notes to export", Toast.LENGTH_SHORT).show()
                return
            }
            val timestamp = java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.getDefault()).format(java.util.Date())
            val filename = if (notes.size == 1) "FTT_Note_" + timestamp + ".txt" else "FTT_Notes_" + timestamp + ".txt"
            val sep = "=".repeat(40)
            val exportContent = notes.joinToString(separator = "\n\n" + sep + "\n\n") { note ->
                val sb = StringBuilder()
                sb.appendLine("--- Note: " + note.title.ifBlank { "Untitled" } + " ---")
                if (note.category.isNotBlank()) sb.appendLine("Category: " + note.category)
                sb.appendLine("Created: " + note.createdAt)
                // The Edited line appears only when updatedAt is non-blank and differs from
                // createdAt.
                if (note.updatedAt.isNotBlank() && note.updatedAt != note.createdAt) sb.appendLine("Edited: " + note.updatedAt)
                sb.appendLine()
                sb.append(note.body)
                sb.toString()
            }
            // The file is written inside the host's lifecycle scope under cacheDir/notes_export,
            // which mkdirs creates if needed. UI work then switches to Main: leaving bulk mode
            // when asked, a toast with the file path, then the share step.
            host.hostLifecycleScope.launch {
                try {
                    val exportDir = java.io.File(host.activity.cacheDir, "notes_export")
                    exportDir.mkdirs()
                    val file = java.io.File(exportDir, filename)
                    file.writeText(exportContent, Charsets.UTF_8)

                    withContext(Dispatchers.Main) {
                        if (exitBulkModeAfter) {
                            notesAdapter.bulkMode = false
                            updateNotesBulkToolbar(0)
                            updateBulkModeButtonState()
                        }
                        Toast.makeText(host.activity, "Exported: ${filename} (${file.absolutePath})", Toast.LENGTH_LONG).show()
                        shareExportedNotes(this@NotesTabController, exitBulkModeAfter, file, filename)
                    }
                } catch (e: Exception) {
                    // A failed write or share shows only an "Export failed" toast, and bulk mode
                    // stays on.
                    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                        Toast.makeText(host.activity, "Export failed: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "exportNotesToFile: " + e.message, e)
        }
    }

    /**
     * Export from the bulk toolbar leaves bulk mode once the file is written. An empty selection
     * stops in exportNotesToFile with "No notes to export" and bulk mode stays on.
     */
    private fun exportSelectedNotesToFile() {
        val selected = notesAdapter.getSelectedNotes()
        exportNotesToFile(selected, exitBulkModeAfter = true)
    }

    /**
     * Asks for confirmation first. Confirming deletes the note locally, launches a remote delete
     * only when remote saving is on and a remoteId exists, and writes the "Note deleted" log only
     * on the local-only path. The list reloads afterwards in both cases.
     */
    private fun deleteNote(note: Note) {
        try {
            val displayTitle = note.title.ifBlank { "Untitled" }
            AlertDialog.Builder(host.activity)
                .setTitle("Delete note?")
                .setMessage("\"${displayTitle}\" will be removed.")
                .setPositiveButton("Delete") { _, _ ->
                    localNotesRepository.deleteNote(note.id)
                    if (notesPreferences.saveRemote() && !note.remoteId.isNullOrBlank()) {
                        host.hostLifecycleScope.launch {
                            deleteNoteRemote(this@NotesTabController, note)
                        }
                    } else {
                        host.sendLog("Note deleted", "success")
                    }
                    // Clears the inputs when the deleted note is the one being edited, so the
                    // inputs no longer point at a removed id.
                    if (editingNoteId == note.id) {
                        editingNoteId = null
                        clearNoteInputs()
                    }
                    loadSavedNotes()
                }
                .setNegativeButton("Cancel", null)
                .show()
        } catch (e: Exception) { com.fendalin.captureapp.console.AppLogger.error(TAG, "deleteNote: " + e.message) }
    }

    /**
     * Rename uses the same path as Edit: it loads the note into the input fields for changing the
     * title.
     */
    private fun renameNote(note: Note) {
        try {
            onNoteItemClick(note)
        } catch (e: Exception) { com.fendalin.captureapp.console.AppLogger.error(TAG, "renameNote: " + e.message) }
    }
}
