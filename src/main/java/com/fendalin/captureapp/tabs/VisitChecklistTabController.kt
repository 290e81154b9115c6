/*
 * Runs the Visit Checklist tab: bindTabContent builds four repositories and three adapters, wires
 * the buttons, then fills the lists. The chosen site is stored as an id and a name in private
 * SharedPreferences and read again through getters on every use, so callbacks always act on the
 * latest choice. refreshSite hides the site checklist and task sections when no site is set. Each
 * edit writes to its repository and then reloads the whole affected list from it. saveAsNote turns
 * the visit checklist and, when a site is set, its checklist and tasks into note text via
 * buildNoteBody, stores the note and queues it for sync.
 */
package com.fendalin.captureapp.tabs

import android.content.Context
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.fendalin.captureapp.R
import com.fendalin.captureapp.checklist.ChecklistItem
import com.fendalin.captureapp.checklist.ChecklistPresetsRepository
import com.fendalin.captureapp.checklist.SiteChecklistAdapter
import com.fendalin.captureapp.checklist.SiteChecklistItem
import com.fendalin.captureapp.checklist.SiteChecklistRepository
import com.fendalin.captureapp.checklist.VisitChecklistAdapter
import com.fendalin.captureapp.checklist.VisitChecklistRepository
import com.fendalin.captureapp.checklist.VisitTaskEntry
import com.fendalin.captureapp.checklist.VisitTaskListAdapter
import com.fendalin.captureapp.checklist.VisitTaskRepository
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.databinding.BottomSheetVisitSitePickerBinding
import com.fendalin.captureapp.databinding.TabVisitChecklistBinding
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.host.BaseTabController
import com.fendalin.captureapp.location.SavedSitesRepository
import com.fendalin.captureapp.notes.LocalNotesRepository
import com.fendalin.captureapp.notes.Note
import com.fendalin.captureapp.offline.PendingSyncRepository
import com.fendalin.captureapp.ui.ExpandableSectionHelper
import com.fendalin.captureapp.ui.common.FttScrollableListDefaults
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Visit Checklist tab: the visit's checklist (add, check, edit, delete, check / uncheck / clear
 * all, presets, save as note), the site being visited (picked from saved sites or typed in) and,
 * for that site, its own checklist and field tasks.
 */
class VisitChecklistTabController(private val host: AppHost) : BaseTabController(host) {

    companion object {
        private const val TAG = "VisitChecklistTab"
        private const val PREFS_NAME = "visit_checklist_prefs"
        private const val KEY_SITE_ID = "current_site_id"
        private const val KEY_SITE_NAME = "current_site_name"
        /**
         * The spinner in showAddTaskDialog lists these in this order and preselects "Medium".
         */
        internal val PRIORITIES = listOf("Low", "Medium", "High")

        /**
         * Note text of a visit: "[x]"/"[ ]" lines of the checklist, then the site checklist and the
         * open and done tasks when a site is set. Empty sections are left out.
         */
        internal fun buildNoteBody(
            siteName: String?,
            items: List<ChecklistItem>,
            siteItems: List<SiteChecklistItem>,
            tasks: List<VisitTaskEntry>
        ): String = buildString {
            // The site line appears only for a non-blank name, so a site set without a name leaves
            // it out.
            if (!siteName.isNullOrBlank()) appendLine("Site: $siteName")
            if (items.isNotEmpty()) {
                // The header counts checked items against all items; 2 checked out of 5 gives
                // "Checklist (2/5):".
                appendLine("Checklist (${items.count { it.checked }}/${items.size}):")
                items.forEach { appendLine(checkLine(it.checked, it.label, it.completedAt)) }
            }
            if (siteItems.isNotEmpty()) {
                // The blank line goes before the section even when the visit checklist above it
                // was empty; trimEnd at the end removes only trailing blank lines.
                appendLine()
                appendLine("Site checklist (${siteItems.count { it.checked }}/${siteItems.size}):")
                siteItems.forEach {
                    // A required item "Pump" in category "Setup" becomes "Pump [Setup] (required)"
                    // before the box prefix is added.
                    val label = "${it.label} [${it.category}]" + if (it.required) " (required)" else ""
                    appendLine(checkLine(it.checked, label, it.completedAt))
                }
            }
            if (tasks.isNotEmpty()) {
                appendLine()
                appendLine("Tasks:")
                tasks.forEach { t ->
                    val due = if (t.dueTime.isNotBlank()) ", due ${t.dueTime}" else ""
                    appendLine("${if (t.done) "[x]" else "[ ]"} ${t.description} (${t.priority}$due)")
                }
            }
        }.trimEnd()

        /**
         * The completion time is appended only to checked items with a non-null completedAt;
         * checked "Gate" with "10:05" gives "[x] Gate — 10:05".
         */
        private fun checkLine(checked: Boolean, label: String, completedAt: String?): String =
            (if (checked) "[x] " else "[ ] ") + label + if (checked && completedAt != null) " — $completedAt" else ""
    }

    /**
     * These are set only in bindTabContent; the refresh methods read them, so they must not run
     * before a successful bind.
     */
    private lateinit var binding: TabVisitChecklistBinding
    private lateinit var checklistRepo: VisitChecklistRepository
    private lateinit var presetsRepo: ChecklistPresetsRepository
    private lateinit var siteChecklistRepo: SiteChecklistRepository
    private lateinit var taskRepo: VisitTaskRepository
    private lateinit var checklistAdapter: VisitChecklistAdapter
    private lateinit var siteChecklistAdapter: SiteChecklistAdapter
    private lateinit var taskAdapter: VisitTaskListAdapter

    /**
     * Lazy, so the preferences file is opened on first use through the host activity.
     */
    private val prefs by lazy { host.activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }
    /**
     * A blank stored id counts the same as no site, which hides the site sections.
     */
    private val currentSiteId: String? get() = prefs.getString(KEY_SITE_ID, null)?.takeIf { it.isNotBlank() }
    /**
     * Not blank-filtered; refreshSite shows the id when this is null.
     */
    private val currentSiteName: String? get() = prefs.getString(KEY_SITE_NAME, null)

    override fun bindTabContent(tabView: View) {
        try {
            binding = TabVisitChecklistBinding.bind(tabView)
            val ctx = host.activity
            checklistRepo = VisitChecklistRepository(ctx)
            presetsRepo = ChecklistPresetsRepository(ctx)
            siteChecklistRepo = SiteChecklistRepository(ctx)
            taskRepo = VisitTaskRepository(ctx)

            // This onToggle writes item.checked as handed over, while the site and task toggles
            // below write the negation of the value they get.
            checklistAdapter = VisitChecklistAdapter(
                mutableListOf(),
                onToggle = { item -> checklistRepo.setChecked(item.id, item.checked); refreshChecklist() },
                onEdit = { item -> askText("Edit item", item.label) { checklistRepo.updateLabel(item.id, it); refreshChecklist() } },
                onDelete = { item -> checklistRepo.delete(item.id); refreshChecklist() }
            )
            FttScrollableListDefaults.applyStandardList(binding.visitChecklistRecyclerView)
            binding.visitChecklistRecyclerView.adapter = checklistAdapter

            // The site id is read at click time; with no site the write is skipped and only the
            // reload runs.
            siteChecklistAdapter = SiteChecklistAdapter(
                emptyList(),
                onToggle = { item -> currentSiteId?.let { siteChecklistRepo.setChecked(it, item.id, !item.checked) }; refreshSite() },
                onEdit = { item -> showSiteItemDialog(item) },
                onDelete = { item -> currentSiteId?.let { siteChecklistRepo.deleteItem(it, item.id) }; refreshSite() }
            )
            FttScrollableListDefaults.applyStandardList(binding.visitSiteChecklistRecyclerView)
            binding.visitSiteChecklistRecyclerView.adapter = siteChecklistAdapter

            // Tasks follow the same pattern: done is flipped and stored under the current site,
            // then both site lists reload.
            taskAdapter = VisitTaskListAdapter(
                emptyList(),
                onToggleDone = { task -> currentSiteId?.let { taskRepo.setDone(it, task.id, !task.done) }; refreshSite() },
                onDelete = { task -> currentSiteId?.let { taskRepo.delete(it, task.id) }; refreshSite() }
            )
            FttScrollableListDefaults.applyStandardList(binding.visitTaskRecyclerView)
            binding.visitTaskRecyclerView.adapter = taskAdapter

            binding.visitChecklistAddBtn.setOnClickListener { addItem() }
            binding.visitChecklistCheckAllBtn.setOnClickListener { setAllChecked(true) }
            binding.visitChecklistUncheckAllBtn.setOnClickListener { setAllChecked(false) }
            binding.visitChecklistClearAllBtn.setOnClickListener { confirmClearAll() }
            binding.visitChecklistSavePresetBtn.setOnClickListener { savePreset() }
            binding.visitChecklistLoadPresetBtn.setOnClickListener { loadPreset() }
            binding.visitChecklistSaveAsNoteBtn.setOnClickListener { saveAsNote() }
            binding.visitChecklistSitePickerBtn.setOnClickListener { showSitePicker() }
            binding.visitSiteChecklistAddItemBtn.setOnClickListener { showSiteItemDialog(null) }
            binding.visitAddTaskBtn.setOnClickListener { showAddTaskDialog() }

            // The section collapse reuses the site timer's expand and collapse strings for its
            // toggle labels.
            ExpandableSectionHelper.bindExpandCollapse(ctx, "visit_checklist_section", binding.visitChecklistSectionContent,
                binding.visitChecklistSectionHeader, binding.visitChecklistToggle,
                ctx.getString(R.string.site_timer_expand), ctx.getString(R.string.site_timer_collapse))
            // The tags are set before ExpandableSectionHelper.bind so it can find the height
            // buttons.
            binding.visitChecklistHeightInc.tag = "inc"
            binding.visitChecklistHeightDec.tag = "dec"
            ExpandableSectionHelper.bind(ctx, "visit_checklist", binding.visitChecklistScrollContainer,
                binding.visitChecklistModeToggle, binding.visitChecklistHeightControls, binding.visitChecklistHeightLabel)

            refreshChecklist()
            refreshSite()
        } catch (e: Exception) {
            AppLogger.error(TAG, "bind: ${e.message}")
            // A failed setup opens the host's crash screen, not just a log entry.
            host.showCrashScreen(e, "Visit Checklist Tab Setup")
        }
    }

    override fun onTabSelected() {
        try {
            // Guards the lateinit fields, which are unset until the tab is bound.
            if (!isBound) return
            refreshChecklist()
            refreshSite()
        } catch (e: Exception) {
            AppLogger.error(TAG, "onTabSelected: ${e.message}")
        }
    }

    private fun refreshChecklist() {
        checklistAdapter.updateList(checklistRepo.load())
    }

    /** Shows the current site and its checklist and tasks; both sections hide without a site. */
    private fun refreshSite() {
        val siteId = currentSiteId
        // Falls back to the id when no name was stored.
        binding.visitChecklistCurrentSiteLabel.text = if (siteId == null) "No site selected" else "Site: ${currentSiteName ?: siteId}"
        val v = if (siteId == null) View.GONE else View.VISIBLE
        binding.visitSiteChecklistSection.visibility = v
        binding.visitTaskSection.visibility = v
        // With no site, the hidden adapters keep their old contents because the reloads below are
        // skipped.
        if (siteId == null) return
        siteChecklistAdapter.updateList(siteChecklistRepo.loadForSite(siteId))
        val tasks = taskRepo.loadForSite(siteId)
        taskAdapter.updateList(tasks)
        val open = tasks.count { !it.done }
        // Three tasks with one done give "2 open / 3".
        binding.visitTaskBadge.text = if (tasks.isEmpty()) "No tasks" else "$open open / ${tasks.size}"
    }

    private fun addItem() {
        // The input is trimmed; an empty result shows a toast and leaves the field as it is.
        val label = binding.visitChecklistItemInput.text?.toString()?.trim().orEmpty()
        if (label.isEmpty()) {
            Toast.makeText(host.activity, "Enter an item", Toast.LENGTH_SHORT).show()
            return
        }
        checklistRepo.addItem(label)
        binding.visitChecklistItemInput.setText("")
        refreshChecklist()
    }

    private fun setAllChecked(checked: Boolean) {
        // Only items whose state differs are written, one setChecked each, followed by a single
        // reload.
        checklistRepo.load().filter { it.checked != checked }.forEach { checklistRepo.setChecked(it.id, checked) }
        refreshChecklist()
    }

    private fun confirmClearAll() {
        AlertDialog.Builder(host.activity)
            .setTitle("Clear checklist?")
            .setMessage("All items of the visit checklist will be removed.")
            .setPositiveButton("Clear") { _, _ -> checklistRepo.clearAll(); refreshChecklist() }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun savePreset() {
        // Only labels go into a preset; checked states and completion times are dropped.
        val labels = checklistRepo.load().map { it.label }
        if (labels.isEmpty()) {
            Toast.makeText(host.activity, "The checklist is empty", Toast.LENGTH_SHORT).show()
            return
        }
        // The current site name is offered as the default preset name; askText skips a blank name.
        askText("Preset name", currentSiteName.orEmpty()) { name ->
            presetsRepo.addPreset(name, labels)
            Toast.makeText(host.activity, "Preset \"$name\" saved", Toast.LENGTH_SHORT).show()
        }
    }

    /** Picks a preset, then replaces the checklist with its items or appends them. */
    private fun loadPreset() {
        // Presets are read once here, and the picker's index refers to this list.
        val presets = presetsRepo.load()
        if (presets.isEmpty()) {
            Toast.makeText(host.activity, "No presets saved yet", Toast.LENGTH_SHORT).show()
            return
        }
        AlertDialog.Builder(host.activity)
            .setTitle("Load preset")
            .setItems(presets.map { "${it.name} (${it.labels.size})" }.toTypedArray()) { _, which ->
                val preset = presets[which]
                AlertDialog.Builder(host.activity)
                    .setTitle(preset.name)
                    .setPositiveButton("Replace") { _, _ ->
                        checklistRepo.clearAll()
                        // Each label is added separately, and the list reloads once afterwards.
                        preset.labels.forEach { checklistRepo.addItem(it) }
                        refreshChecklist()
                    }
                    .setNeutralButton("Append") { _, _ ->
                        preset.labels.forEach { checklistRepo.addItem(it) }
                        refreshChecklist()
                    }
                    .setNegativeButton("Delete preset") { _, _ -> presetsRepo.deletePreset(preset.name) }
                    .show()
            }
            .show()
    }

    private fun saveAsNote() {
        val items = checklistRepo.load()
        val siteId = currentSiteId
        // Without a site, the site checklist and tasks are empty lists, so only the visit
        // checklist can fill the note.
        val siteItems = siteId?.let { siteChecklistRepo.loadForSite(it) } ?: emptyList()
        val tasks = siteId?.let { taskRepo.loadForSite(it) } ?: emptyList()
        // A note is written as long as any one of the three lists has content.
        if (items.isEmpty() && siteItems.isEmpty() && tasks.isEmpty()) {
            Toast.makeText(host.activity, "Nothing to save", Toast.LENGTH_SHORT).show()
            return
        }
        // Locale.US keeps the digits and layout fixed; the same string is passed to Note twice.
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        // Without a site name, the title uses the first ten characters, the yyyy-MM-dd part of the
        // timestamp.
        val title = "Visit checklist – " + (currentSiteName ?: now.substring(0, 10))
        val note = Note(LocalNotesRepository.generateId(), title, buildNoteBody(currentSiteName, items, siteItems, tasks), "Visit", now, now)
        if (LocalNotesRepository(host.activity).addNote(note)) {
            // The note is queued for sync only when addNote returned true.
            PendingSyncRepository(host.activity).addPending(note.id)
            Toast.makeText(host.activity, "Saved as note", Toast.LENGTH_SHORT).show()
            host.sendLog("Visit checklist saved as note", "info")
        } else {
            Toast.makeText(host.activity, "Failed to save note", Toast.LENGTH_SHORT).show()
        }
    }

    // ── Site ────────────────────────────────────────────────────────────────

    private fun setCurrentSite(id: String?, name: String?) {
        // A null id or name removes that key; apply updates the in-memory values at once, so
        // refreshSite already reads the new site.
        prefs.edit().putString(KEY_SITE_ID, id).putString(KEY_SITE_NAME, name).apply()
        refreshSite()
    }

    private fun showSitePicker() {
        val ctx = host.activity
        val dialog = BottomSheetDialog(ctx)
        val b = BottomSheetVisitSitePickerBinding.inflate(ctx.layoutInflater)
        dialog.setContentView(b.root)
        val sites = SavedSitesRepository(ctx).getAll()
        b.visitSitePickerEmptyText.text = if (sites.isEmpty()) "No saved sites. Save one in the Location tab or add one by name." else ""
        b.visitSitePickerEmptyText.visibility = if (sites.isEmpty()) View.VISIBLE else View.GONE
        // The "No site" choice is offered only while a site is set.
        if (currentSiteId != null) {
            b.visitSitePickerListContainer.addView(Button(ctx).apply {
                text = "No site"
                isAllCaps = false
                setOnClickListener { setCurrentSite(null, null); dialog.dismiss() }
            })
        }
        sites.forEach { site ->
            b.visitSitePickerListContainer.addView(Button(ctx).apply {
                // The category is appended after a middle dot only when it is not blank.
                text = if (site.category.isNotBlank()) "${site.name} · ${site.category}" else site.name
                isAllCaps = false
                setOnClickListener { setCurrentSite(site.id, site.name); dialog.dismiss() }
            })
        }
        b.visitSitePickerAddManualBtn.setOnClickListener {
            dialog.dismiss()
            // Each manual entry gets a new id, "manual_" plus the UUID without dashes, so typing
            // the same name again starts a site with empty checklist and tasks.
            askText("Site name", "") { name -> setCurrentSite("manual_" + UUID.randomUUID().toString().replace("-", ""), name) }
        }
        b.visitSitePickerCancelBtn.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /** Add ([existing] null) or edit an item of the current site's checklist. */
    private fun showSiteItemDialog(existing: SiteChecklistItem?) {
        // Without a current site the dialog does not open.
        val siteId = currentSiteId ?: return
        val ctx = host.activity
        val label = EditText(ctx).apply { hint = "Item"; setText(existing?.label ?: "") }
        // "Setup" is both the default shown in the field and the value stored when the field is
        // left empty on save.
        val category = EditText(ctx).apply { hint = "Category"; setText(existing?.category ?: "Setup") }
        val required = CheckBox(ctx).apply { text = "Required"; isChecked = existing?.required == true }
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 16, 48, 0)
            addView(label); addView(category); addView(required)
        }
        AlertDialog.Builder(ctx)
            .setTitle(if (existing == null) "Add site item" else "Edit site item")
            .setView(layout)
            .setPositiveButton("Save") { _, _ ->
                val l = label.text?.toString()?.trim().orEmpty()
                // An empty label closes the dialog without saving and without a message.
                if (l.isEmpty()) return@setPositiveButton
                val c = category.text?.toString()?.trim().orEmpty().ifEmpty { "Setup" }
                // A null existing adds a new item; otherwise the item is updated by its id under
                // the current site.
                if (existing == null) siteChecklistRepo.addItem(siteId, l, c, required.isChecked)
                else siteChecklistRepo.updateItem(siteId, existing.id, l, c, required.isChecked)
                refreshSite()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun showAddTaskDialog() {
        val siteId = currentSiteId ?: return
        val ctx = host.activity
        val desc = EditText(ctx).apply { hint = "Task" }
        val priority = Spinner(ctx).apply {
            adapter = ArrayAdapter(ctx, android.R.layout.simple_spinner_dropdown_item, PRIORITIES)
            // indexOf gives 1, the position of "Medium" in PRIORITIES.
            setSelection(PRIORITIES.indexOf("Medium"))
        }
        val due = EditText(ctx).apply { hint = "Due (e.g. 14:30)" }
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 16, 48, 0)
            addView(desc); addView(priority); addView(due)
        }
        AlertDialog.Builder(ctx)
            .setTitle("Add task")
            .setView(layout)
            .setPositiveButton("Add") { _, _ ->
                val d = desc.text?.toString()?.trim().orEmpty()
                if (d.isEmpty()) return@setPositiveButton
                // The cast falls back to "Medium" if nothing is selected, and the due text is
                // stored as typed, with no trimming or checking.
                taskRepo.add(siteId, d, priority.selectedItem as? String ?: "Medium", due.text?.toString().orEmpty())
                refreshSite()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * onOk runs only with trimmed, non-empty text; Cancel or a blank entry does nothing.
     */
    private fun askText(title: String, initial: String, onOk: (String) -> Unit) {
        val input = EditText(host.activity).apply { setText(initial) }
        AlertDialog.Builder(host.activity)
            .setTitle(title)
            .setView(input)
            .setPositiveButton("OK") { _, _ -> input.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }?.let(onOk) }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
