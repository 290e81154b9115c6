/*
 * Shows webhook history entries as expandable cards in a RecyclerView, with a direction filter and
 * a multi-select mode. The full list lives in items, and filteredItems is worked out from it and
 * the current filter on each access; every position RecyclerView passes in is an index into that
 * filtered view. Selection is kept by entry id in selectedIds, while expansion is stored on each
 * entry through isExpanded. A long press on a header row enters select mode. Taps then either
 * toggle selection or expand and collapse a card, and the two callbacks report the mode and the
 * selected count to the host.
 */
package com.fendalin.captureapp.ui.webhook

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.color.MaterialColors
import com.fendalin.captureapp.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * submitList replaces items with a mutable copy of its argument, and prependEntry inserts into
 * that copy in place.
 */
class WebhookHistoryAdapter(
    private var items: MutableList<WebhookHistoryEntry> = mutableListOf()
) : RecyclerView.Adapter<WebhookHistoryAdapter.VH>() {

    private val TAG = "WebhookHistoryAdapter"

    var onSelectModeChanged:  ((Boolean) -> Unit)? = null
    /**
     * Receives the size of selectedIds, which can include ids of entries hidden by the current
     * filter.
     */
    var onSelectionChanged:   ((Int) -> Unit)?     = null

    var isSelectMode = false
        private set

    /**
     * setFilter leaves this set alone, so selections made under one filter stay selected under
     * another.
     */
    private val selectedIds = mutableSetOf<String>()
    private var filterDirection: String? = null

    /**
     * When a filter is set, each access builds a new list by exact string comparison on direction.
     * When it is null, items itself is returned.
     */
    private val filteredItems: List<WebhookHistoryEntry>
        get() = if (filterDirection != null) items.filter { it.direction == filterDirection } else items

    fun setFilter(direction: String?) {
        filterDirection = direction
        notifyDataSetChanged()
    }

    fun submitList(newItems: List<WebhookHistoryEntry>) {
        try {
            items = newItems.toMutableList()
            // Drops ids whose entries left the list; for example, selected {a, b} with a new list
            // {b, c} becomes {b}.
            selectedIds.retainAll(items.map { it.id }.toSet())
            notifyDataSetChanged()
        } catch (e: Exception) {
            Log.e(TAG, "submitList: ${e.message}", e)
        }
    }

    fun prependEntry(entry: WebhookHistoryEntry) {
        try {
            items.add(0, entry)
            // The new entry is first in both items and filteredItems, so position 0 is right for
            // both. An entry that the filter excludes leaves the visible count unchanged, so
            // nothing is notified.
            if (filterDirection == null || entry.direction == filterDirection) notifyItemInserted(0)
        } catch (e: Exception) {
            Log.e(TAG, "prependEntry: ${e.message}", e)
        }
    }

    override fun getItemCount(): Int = filteredItems.size

    /**
     * Calling this again does nothing, and any existing selection is kept.
     */
    fun enterSelectMode() {
        if (!isSelectMode) {
            isSelectMode = true
            onSelectModeChanged?.invoke(true)
            notifyDataSetChanged()
        }
    }

    /**
     * Fires the callback and clears the selection even when select mode was already off.
     */
    fun exitSelectMode() {
        isSelectMode = false
        selectedIds.clear()
        onSelectModeChanged?.invoke(false)
        notifyDataSetChanged()
    }

    fun selectAll() {
        // Only visible entries are added, and hidden ones already selected stay selected.
        filteredItems.forEach { selectedIds.add(it.id) }
        onSelectionChanged?.invoke(selectedIds.size)
        notifyDataSetChanged()
    }

    /**
     * Returns a copy, so callers cannot change the adapter's selection through it.
     */
    fun getSelectedIds(): Set<String> = selectedIds.toSet()
    fun getSelectedCount(): Int = selectedIds.size

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val card: MaterialCardView = view.findViewById(R.id.historyCard)
        val headerRow: LinearLayout = view.findViewById(R.id.historyHeaderRow)
        val checkbox: CheckBox = view.findViewById(R.id.historyCheckbox)
        val directionBadge: TextView = view.findViewById(R.id.historyDirectionBadge)
        val methodBadge: TextView = view.findViewById(R.id.historyMethodBadge)
        val urlText: TextView = view.findViewById(R.id.historyUrlText)
        val timestampText: TextView = view.findViewById(R.id.historyTimestampText)
        val statusBadge: TextView = view.findViewById(R.id.historyStatusBadge)
        val expandIcon: ImageView = view.findViewById(R.id.historyExpandIcon)
        val expandDivider: View = view.findViewById(R.id.historyExpandDivider)
        val expandArea: LinearLayout = view.findViewById(R.id.historyExpandArea)
        val fullUrlValue: TextView = view.findViewById(R.id.historyFullUrlValue)
        val headersValue: TextView = view.findViewById(R.id.historyHeadersValue)
        val bodyValue: TextView = view.findViewById(R.id.historyBodyValue)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_webhook_history, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        try {
            val entry = filteredItems[position]
            bindEntry(holder, entry)
        } catch (e: Exception) {
            Log.e(TAG, "onBindViewHolder[$position]: ${e.message}", e)
        }
    }

    /**
     * The method is matched case-insensitively, so "post" gets the POST colour. Any theme
     * attribute that cannot be resolved falls back to the muted colour, or to the grey literal.
     */
    private fun httpMethodColor(view: View, method: String): Int {
        val mutedFallback = MaterialColors.getColor(
            view, R.attr.fttColorMuted, 0xFF888888.toInt()
        )
        return when (method.uppercase()) {
            "GET"    -> MaterialColors.getColor(view, R.attr.fttColorInfo, mutedFallback)
            "POST"   -> MaterialColors.getColor(view, R.attr.fttColorSuccess, mutedFallback)
            "PUT"    -> MaterialColors.getColor(view, R.attr.fttColorActionDanger, mutedFallback)
            "DELETE" -> MaterialColors.getColor(view, com.google.android.material.R.attr.colorError, mutedFallback)
            "PATCH"  -> MaterialColors.getColor(view, com.google.android.material.R.attr.colorSecondary, mutedFallback)
            else     -> MaterialColors.getColor(view, R.attr.fttColorMuted, mutedFallback)
        }
    }

    private fun httpDirectionColor(view: View, isReceived: Boolean): Int {
        return if (isReceived)
            MaterialColors.getColor(view, com.google.android.material.R.attr.colorPrimary,
                MaterialColors.getColor(view, R.attr.fttColorInfo, 0xFF888888.toInt()))
        else
            MaterialColors.getColor(view, R.attr.fttColorSuccess,
                MaterialColors.getColor(view, R.attr.fttColorMuted, 0xFF888888.toInt()))
    }

    /**
     * For example, 204 maps to success, 404 to danger, 503 to colorError, and 302 or 0 to muted.
     */
    private fun httpStatusColor(view: View, responseCode: Int): Int {
        return when (responseCode) {
            in 200..299 -> MaterialColors.getColor(view, R.attr.fttColorSuccess,
                MaterialColors.getColor(view, R.attr.fttColorMuted, 0xFF888888.toInt()))
            in 400..499 -> MaterialColors.getColor(view, R.attr.fttColorActionDanger,
                MaterialColors.getColor(view, R.attr.fttColorMuted, 0xFF888888.toInt()))
            in 500..599 -> MaterialColors.getColor(view, com.google.android.material.R.attr.colorError,
                MaterialColors.getColor(view, R.attr.fttColorMuted, 0xFF888888.toInt()))
            else        -> MaterialColors.getColor(view, R.attr.fttColorMuted, 0xFF888888.toInt())
        }
    }

    private fun bindEntry(h: VH, entry: WebhookHistoryEntry) {
        val isReceived = entry.isReceived

        // The label follows isReceived, not the direction string that setFilter compares against.
        h.directionBadge.text = if (isReceived) "RECV" else "SENT"
        h.directionBadge.setBackgroundColor(httpDirectionColor(h.itemView, isReceived))

        h.methodBadge.text = entry.method
        h.methodBadge.setBackgroundColor(httpMethodColor(h.itemView, entry.method))

        h.urlText.text = entry.url.ifBlank { "/" }
        // A stored label wins; otherwise timestampMs is shown as a time of day in the default
        // locale, without a date.
        h.timestampText.text = entry.timestampLabel.ifBlank {
            SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                .format(Date(entry.timestampMs))
        }

        // Plain "sent"/"received" summaries carry no extra information, so no badge is shown
        val statusSummary = entry.statusSummary
        // A blank summary is hidden too, so the badge shows only when there is extra detail to
        // report.
        if (statusSummary.isBlank() || statusSummary == "sent" || statusSummary == "received") {
            h.statusBadge.visibility = View.GONE
        } else {
            h.statusBadge.text = statusSummary
            h.statusBadge.visibility = View.VISIBLE
            h.statusBadge.setBackgroundColor(httpStatusColor(h.itemView, entry.responseCode))
        }

        val expanded = entry.isExpanded
        h.expandIcon.rotation = if (expanded) 180f else 0f
        h.expandDivider.visibility = if (expanded) View.VISIBLE else View.GONE
        h.expandArea.visibility = if (expanded) View.VISIBLE else View.GONE

        // The detail fields are written only when expanded, because the area is hidden otherwise.
        if (expanded) {
            h.fullUrlValue.text = entry.url.ifBlank { "/" }
            h.headersValue.text = entry.headers.ifBlank { "(none)" }
            h.bodyValue.text = entry.body.ifBlank { "(empty)" }
        }

        h.checkbox.visibility = if (isSelectMode) View.VISIBLE else View.GONE
        // The checkbox only displays the state here; toggling goes through the header row's click
        // listener.
        h.checkbox.isChecked = selectedIds.contains(entry.id)

        val selected = selectedIds.contains(entry.id)
        // A stroke of 2 pixels in the primary colour marks a selected card, and 0 removes the
        // outline.
        h.card.strokeWidth = if (selected) 2 else 0
        h.card.strokeColor = if (selected)
            MaterialColors.getColor(h.itemView, com.google.android.material.R.attr.colorPrimary,
                MaterialColors.getColor(h.itemView, R.attr.fttColorInfo, 0xFF888888.toInt()))
        else 0

        // Listeners are set again on every bind so they capture the entry now shown in this
        // recycled holder. The position is looked up at click time because prepends and filter
        // changes shift it.
        h.headerRow.setOnClickListener {
            try {
                if (isSelectMode) {
                    if (selectedIds.contains(entry.id)) selectedIds.remove(entry.id)
                    else selectedIds.add(entry.id)
                    onSelectionChanged?.invoke(selectedIds.size)
                    notifyItemChanged(filteredItems.indexOf(entry))
                } else {
                    entry.isExpanded = !entry.isExpanded
                    notifyItemChanged(filteredItems.indexOf(entry))
                }
            } catch (e: Exception) {
                Log.e(TAG, "headerRow click: ${e.message}", e)
            }
        }

        // In normal mode a long press enters select mode and selects this entry. It returns true,
        // which consumes the press so the click listener does not also toggle the entry.
        // onSelectModeChanged(true) fires before onSelectionChanged(1).
        h.headerRow.setOnLongClickListener {
            try {
                if (!isSelectMode) {
                    enterSelectMode()
                    selectedIds.add(entry.id)
                    onSelectionChanged?.invoke(selectedIds.size)
                    // enterSelectMode has already refreshed every row, but that ran before this
                    // entry was added, so a second refresh is needed to show its checkbox and
                    // stroke.
                    notifyDataSetChanged()
                    true
                } else {
                    // Returning false in select mode leaves the press unhandled.
                    false
                }
            } catch (e: Exception) {
                Log.e(TAG, "headerRow longClick: ${e.message}", e)
                false
            }
        }
    }
}
