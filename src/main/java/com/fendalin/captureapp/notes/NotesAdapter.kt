/*
 * Renders a RecyclerView list of notes, where each row shows a title, relative save and edit
 * times, either a one-line snippet or the full body, tag chips, a status line and per-note action
 * buttons. The adapter keeps two sets of note ids, one for expanded rows and one for selected
 * rows. onBindViewHolder reads both sets and passes toggle lambdas into ViewHolder.bind; those
 * lambdas change a set and rebind only that row. bulkMode switches every row between two
 * behaviours: tap-to-expand with the action grid shown, or tap-to-select with a checkbox shown.
 * DiffCallback lets submitList match rows by id and rebind only the notes whose contents changed.
 */
package com.fendalin.captureapp.notes

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.color.MaterialColors
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.ui.common.FttScrollableListHost
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Adapter for the Notes list. Local-first: note title, snippet, created/edited time, and sync indicator.
 * Supports tap (expand/collapse to show full body), long-press ([onNoteLongClick]) and an edit button ([onNoteClick]).
 * When bulkMode, items show checkboxes and selection is toggled in-place.
 * Exposes per-note [onNoteShare], [onNoteExport], [onNoteDelete] callbacks; used by the action grid outside bulk mode.
 */
class NotesAdapter(
    private val onNoteClick: (Note) -> Unit,
    private val onNoteLongClick: (Note) -> Boolean,
    private val onNoteShare: ((Note) -> Unit)? = null,
    private val onNoteExport: ((Note) -> Unit)? = null,
    private val onNoteDelete: ((Note) -> Unit)? = null,
    private val onBulkSelectionChanged: ((Int) -> Unit)? = null
) : ListAdapter<Note, NotesAdapter.ViewHolder>(DiffCallback()) {

    companion object {
        private const val TAG = "NotesAdapter"

        /** Bind this adapter to a RecyclerView and configure empty state. */
        fun applyTo(rv: RecyclerView, adapter: NotesAdapter, emptyView: View? = null) {
            // Hands the adapter and the optional empty view to the shared list host helper, then
            // attaches the adapter to rv.
            FttScrollableListHost.bindEmptyState(rv, emptyView, adapter)
            rv.adapter = adapter
        }
    }

    /**
     * Ids of notes showing their full body. The set is keyed by id rather than position, so
     * expansion stays with a note when submitList reorders the list.
     */
    private val expandedIds = mutableSetOf<String>()
    /**
     * Ids ticked in bulk mode. getSelectedNotes filters currentList by this set, so it returns
     * only notes that are still in the list, in list order.
     */
    private val selectedIds = mutableSetOf<String>()
    var bulkMode: Boolean = false
        set(value) {
            // The full rebind lets every row switch between checkbox and action grid. Leaving bulk
            // mode drops the selection without calling onBulkSelectionChanged.
            field = value
            notifyDataSetChanged()
            if (!value) selectedIds.clear()
        }

    fun getSelectedNotes(): List<Note> = currentList.filter { it.id in selectedIds }

    fun selectAll() {
        // Adds every id in the current list and reports the resulting set size to the selection
        // callback.
        selectedIds.addAll(currentList.map { it.id })
        notifyDataSetChanged()
        onBulkSelectionChanged?.invoke(selectedIds.size)
    }

    fun clearSelection() {
        selectedIds.clear()
        notifyDataSetChanged()
        onBulkSelectionChanged?.invoke(0)
    }

    fun expandAll() {
        expandedIds.addAll(currentList.map { it.id })
        notifyDataSetChanged()
    }

    fun collapseAll() {
        expandedIds.clear()
        notifyDataSetChanged()
    }

    /**
     * An empty list yields false. For example, with 3 notes of which 2 are expanded, containsAll
     * fails and the result is false.
     */
    fun isAllExpanded(): Boolean = currentList.isNotEmpty() && expandedIds.containsAll(currentList.map { it.id })

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        try {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_note, parent, false)
            return ViewHolder(view)
        } catch (e: Exception) {
            Log.e(TAG, "onCreateViewHolder: ${e.message}", e)
            AppLogger.error("NotesAdapter", "onCreateViewHolder: ${e.message}")
            throw e
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val note = getItem(position)
            // The toggle lambdas read holder.bindingAdapterPosition at click time rather than the
            // position passed in, because the row may have moved since it was bound. They skip the
            // notify when the holder has no position.
            holder.bind(
                note = note,
                expanded = expandedIds.contains(note.id),
                bulkMode = bulkMode,
                selected = selectedIds.contains(note.id),
                onNoteClick = onNoteClick,
                onNoteLongClick = onNoteLongClick,
                onNoteShare = onNoteShare,
                onNoteExport = onNoteExport,
                onNoteDelete = onNoteDelete,
                onToggleExpand = { id ->
                    if (expandedIds.contains(id)) expandedIds.remove(id) else expandedIds.add(id)
                    val pos = holder.bindingAdapterPosition
                    if (pos != RecyclerView.NO_POSITION) notifyItemChanged(pos)
                },
                onToggleSelect = { id ->
                    if (selectedIds.contains(id)) selectedIds.remove(id) else selectedIds.add(id)
                    val pos = holder.bindingAdapterPosition
                    if (pos != RecyclerView.NO_POSITION) notifyItemChanged(pos)
                    onBulkSelectionChanged?.invoke(selectedIds.size)
                }
            )
        } catch (e: Exception) {
            // The error is not rethrown. Title and snippet get a dash so the row does not keep the
            // text of a previously bound note in those two fields.
            Log.e(TAG, "onBindViewHolder position=$position: ${e.message}", e)
            AppLogger.error("NotesAdapter", "onBindViewHolder: ${e.message}")
            holder.itemView.findViewById<TextView>(R.id.itemNoteTitle)?.text = "—"
            holder.itemView.findViewById<TextView>(R.id.itemNoteSnippet)?.text = "—"
        }
    }

    /**
     * Looks up every view once per holder. Nullable fields are views the layout may omit, and
     * every use of them is null-safe.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleText: TextView = itemView.findViewById(R.id.itemNoteTitle)
        private val pinIndicator: TextView? = itemView.findViewById(R.id.itemNotePinIndicator)
        private val createdText: TextView = itemView.findViewById(R.id.itemNoteCreated)
        private val editedText: TextView = itemView.findViewById(R.id.itemNoteEdited)
        private val snippetText: TextView = itemView.findViewById(R.id.itemNoteSnippet)
        private val bodyFullText: TextView = itemView.findViewById(R.id.itemNoteBodyFull)
        private val tagsContainer: android.widget.LinearLayout? = itemView.findViewById(R.id.itemNoteTagsContainer)
        private val statusText: TextView = itemView.findViewById(R.id.itemNoteStatus)
        private val syncBadge: TextView? = itemView.findViewById(R.id.itemNoteSyncBadge)
        private val syncedIcon: TextView = itemView.findViewById(R.id.itemNoteSyncedIcon)
        private val expandHint: TextView = itemView.findViewById(R.id.itemNoteExpandHint)
        private val actionsGrid: View? = itemView.findViewById(R.id.itemNoteActionsGrid)
        private val shareBtn: android.widget.Button? = itemView.findViewById(R.id.itemNoteShareBtn)
        private val exportBtn: android.widget.Button? = itemView.findViewById(R.id.itemNoteExportBtn)
        private val deleteBtn: android.widget.Button? = itemView.findViewById(R.id.itemNoteDeleteBtn)
        private val editBtn: android.widget.Button? = itemView.findViewById(R.id.itemNoteEditBtn)
        private val selectCheckbox: android.widget.CheckBox? = itemView.findViewById(R.id.itemNoteSelectCheckbox)

        /**
         * Every view and listener is set again on each call because holders are recycled. Anything
         * left unset would keep the values of the note bound before.
         */
        fun bind(
            note: Note,
            expanded: Boolean,
            bulkMode: Boolean,
            selected: Boolean,
            onNoteClick: (Note) -> Unit,
            onNoteLongClick: (Note) -> Boolean,
            onNoteShare: ((Note) -> Unit)?,
            onNoteExport: ((Note) -> Unit)?,
            onNoteDelete: ((Note) -> Unit)?,
            onToggleExpand: (String) -> Unit,
            onToggleSelect: (String) -> Unit
        ) {
            // A title that is empty or only whitespace is shown as "Untitled".
            titleText.text = note.title.ifBlank { "Untitled" }

            // Pin indicator
            pinIndicator?.visibility = if (note.pinned) View.VISIBLE else View.GONE

            // Local-first: created time (original save moment) and edited time only when changed
            createdText.text = "Saved: ${formatRelativeTime(note.createdAt)}"
            // Compares the raw strings, so an update stored in a different format from createdAt
            // shows the second line even for the same moment.
            editedText.visibility = if (note.updatedAt.isNotBlank() && note.updatedAt != note.createdAt) View.VISIBLE else View.GONE
            editedText.text = "Synced: ${formatRelativeTime(note.updatedAt)}"

            // Snippet (when collapsed): first 120 characters on one line
            val bodyPreview = note.body.replace("\n", " ").take(120).let { if (note.body.length > 120) "$it…" else it }
            snippetText.text = bodyPreview.ifBlank { "—" }
            snippetText.visibility = if (!expanded) View.VISIBLE else View.GONE

            // Full body (when expanded)
            val bodyFull = note.body.ifBlank { "—" }
            bodyFullText.text = bodyFull
            bodyFullText.visibility = if (expanded) View.VISIBLE else View.GONE

            // Render tags as chips
            tagsContainer?.removeAllViews()
            // Checking tagsContainer for null here lets the loop below use it without safe calls.
            if (note.tags.isNotEmpty() && tagsContainer != null) {
                tagsContainer.visibility = View.VISIBLE
                for (tag in note.tags) {
                    val chip = TextView(itemView.context)
                    chip.text = tag
                    chip.textSize = 11f
                    chip.setPadding(12, 4, 12, 4)
                    // Falls back to white when the theme has no colorOnPrimary. Padding and
                    // margins are raw pixels, not dp.
                    chip.setTextColor(MaterialColors.getColor(chip, com.google.android.material.R.attr.colorOnPrimary, Color.WHITE))
                    chip.setBackgroundResource(R.drawable.ftt_tag_chip_bg)
                    val params = android.widget.LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    params.setMargins(0, 0, 8, 0)
                    chip.layoutParams = params
                    tagsContainer.addView(chip)
                }
            } else {
                tagsContainer?.visibility = View.GONE
            }

            // Status: local save proof
            val remote = note.remoteId?.trim()?.takeIf { it.isNotEmpty() && it != "null" }
            // A remote id equal to the local id is not counted as assigned.
            val hasRemote = remote != null && remote != note.id
            // isSynced takes precedence over a remote id.
            statusText.text = when {
                note.isSynced -> "Saved locally · Synced to server"
                hasRemote -> "Saved locally · Remote ID assigned"
                else -> "Local only"
            }
            if (note.category.isNotBlank()) {
                statusText.text = "${statusText.text}  ·  ${note.category}"
            }

            // Agent-coms display (if the note was sent to agent-coms)
            if (note.agentComsSent) {
                // Known sources are matched case-insensitively, so "QUICK_ADD" shows as "Quick
                // Add". Other values show unchanged, and null shows as "Unknown".
                val sourceDisplay = when (note.agentComsSource?.lowercase()) {
                    "quick_add" -> "Quick Add"
                    "quick_note" -> "Quick Note"
                    else -> note.agentComsSource ?: "Unknown"
                }
                // Shows at most the first 12 characters of the item id, or "n/a" when it is null
                // or blank.
                val itemIdDisplay = note.agentComsItemId?.takeIf { it.isNotBlank() }?.take(12) ?: "n/a"
                statusText.text = "${statusText.text}  ·  Agent-Coms: $sourceDisplay  ·  ID: $itemIdDisplay"
            }

            // Badge
            syncBadge?.text = if (note.isSynced) "Synced" else "Local only"
            syncBadge?.setBackgroundResource(
                if (note.isSynced) R.drawable.ftt_badge_synced_bg
                else R.drawable.ftt_badge_local_bg
            )

            // Synced icon
            syncedIcon.visibility = if (note.isSynced) View.VISIBLE else View.GONE

            expandHint.text = if (expanded) "Tap to collapse" else "Tap to expand"

            // Action grid visibility and button listeners
            val showActions = !bulkMode
            actionsGrid?.visibility = if (showActions) View.VISIBLE else View.GONE
            shareBtn?.setOnClickListener { if (showActions && onNoteShare != null) onNoteShare(note) }
            exportBtn?.setOnClickListener { if (showActions && onNoteExport != null) onNoteExport(note) }
            deleteBtn?.setOnClickListener { if (showActions && onNoteDelete != null) onNoteDelete(note) }
            // Edit invokes onNoteClick outside bulk mode.
            editBtn?.setOnClickListener { if (showActions) onNoteClick(note) }

            // Bulk checkbox; the old listener is cleared first so setting the state does not fire it
            selectCheckbox?.visibility = if (bulkMode) View.VISIBLE else View.GONE
            selectCheckbox?.setOnCheckedChangeListener(null)
            selectCheckbox?.isChecked = selected
            selectCheckbox?.setOnCheckedChangeListener { _, _ -> onToggleSelect(note.id) }

            if (bulkMode) {
                // In bulk mode a row tap toggles selection, and a long press is consumed so
                // onNoteLongClick is not called.
                itemView.setOnClickListener { onToggleSelect(note.id) }
                itemView.setOnLongClickListener { true }
            } else {
                itemView.setOnClickListener { onToggleExpand(note.id) }
                itemView.setOnLongClickListener { onNoteLongClick(note) }
            }
        }

        /**
         * Accepts epoch seconds or "yyyy-MM-dd HH:mm:ss", read in the device's default time zone.
         * Text that fails to parse falls through to the outer catch and is returned unchanged.
         */
        private fun formatRelativeTime(dateString: String): String {
            if (dateString.isBlank()) return "—"
            return try {
                val timestamp = try {
                    // Epoch seconds
                    dateString.toLong() * 1000
                } catch (e: NumberFormatException) {
                    // Date-time string
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    val date = sdf.parse(dateString) ?: return dateString
                    date.time
                }
                val now = System.currentTimeMillis()
                // Each step uses integer division, which truncates. For example, 90 minutes gives
                // 5400 seconds, then 90 minutes, then 1 hour, so the text is "1h ago". A timestamp
                // in the future gives a negative difference and reads "just now".
                val diffSeconds = (now - timestamp) / 1000
                val diffMinutes = diffSeconds / 60
                val diffHours = diffMinutes / 60
                val diffDays = diffHours / 24

                when {
                    diffSeconds < 60 -> "just now"
                    diffMinutes < 60 -> "${diffMinutes}m ago"
                    diffHours < 24 -> "${diffHours}h ago"
                    diffDays < 7 -> "${diffDays}d ago"
                    else -> {
                        // Seven days or more shows month and day with no year, such as "Mar 5".
                        val sdf = SimpleDateFormat("MMM d", Locale.US)
                        sdf.format(Date(timestamp))
                    }
                }
            } catch (e: Exception) {
                dateString
            }
        }
    }

    /**
     * Rows are matched by id, and a row is rebound only when the Note objects are unequal under
     * ==. Expanded and selected state survive either way because both sets are keyed by id.
     */
    private class DiffCallback : DiffUtil.ItemCallback<Note>() {
        override fun areItemsTheSame(oldItem: Note, newItem: Note): Boolean = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: Note, newItem: Note): Boolean = oldItem == newItem
    }
}
