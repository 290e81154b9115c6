/*
 * Shows a list of SiteChecklistItem values as item_site_checklist rows: checkbox, label, category,
 * a required badge and a completion time. Checkbox changes and edit or delete taps go to the
 * callbacks given to the constructor, and the adapter never changes an item itself. To show
 * changes, the caller passes a new list to updateList, which swaps the reference and redraws every
 * row. Any exception while binding a row is logged through AppLogger, and that row keeps whatever
 * fields were set before the failure.
 */
package com.fendalin.captureapp.checklist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger

class SiteChecklistAdapter(
    private var items: List<SiteChecklistItem>,
    private val onToggle: (SiteChecklistItem) -> Unit,
    private val onEdit: (SiteChecklistItem) -> Unit,
    private val onDelete: (SiteChecklistItem) -> Unit
) : RecyclerView.Adapter<SiteChecklistAdapter.VH>() {

    companion object {
        private const val TAG = "SiteChecklistAdapter"
    }

    /**
     * Looks up each row's child views once, when the holder is created, so binding does not search
     * the view tree again.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val checkBox: CheckBox = view.findViewById(R.id.siteChecklistItemCheck)
        val labelText: TextView = view.findViewById(R.id.siteChecklistItemLabel)
        val categoryText: TextView = view.findViewById(R.id.siteChecklistItemCategory)
        val requiredBadge: TextView = view.findViewById(R.id.siteChecklistItemRequired)
        val completedAtText: TextView = view.findViewById(R.id.siteChecklistItemCompletedAt)
        val editBtn: ImageButton = view.findViewById(R.id.siteChecklistItemEditBtn)
        val deleteBtn: ImageButton = view.findViewById(R.id.siteChecklistItemDeleteBtn)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_site_checklist, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        try {
            val item = items[position]
            // The listener is cleared before isChecked is set. Otherwise a recycled row would run
            // the previous item's listener and call onToggle for the wrong item during binding.
            holder.checkBox.setOnCheckedChangeListener(null)
            holder.checkBox.isChecked = item.checked
            holder.labelText.text = item.label
            holder.categoryText.text = item.category
            holder.requiredBadge.visibility = if (item.required) View.VISIBLE else View.GONE
            // The "Done:" text shows only when the item is checked and has a completedAt. A
            // checked item with a null completedAt shows no time, and the view is hidden.
            holder.completedAtText.text = if (item.checked && item.completedAt != null) {
                "Done: ${item.completedAt}"
            } else {
                ""
            }
            holder.completedAtText.visibility = if (item.checked && item.completedAt != null) View.VISIBLE else View.GONE

            // The new checked value is ignored. onToggle receives the item captured at bind time,
            // and the caller decides the new state and then calls updateList.
            holder.checkBox.setOnCheckedChangeListener { _, _ -> onToggle(item) }
            holder.editBtn.setOnClickListener { onEdit(item) }
            holder.deleteBtn.setOnClickListener { onDelete(item) }
        } catch (e: Exception) {
            AppLogger.error(TAG, "onBindViewHolder: ${e.message}")
        }
    }

    override fun getItemCount() = items.size

    fun updateList(newItems: List<SiteChecklistItem>) {
        items = newItems
        // Every row is rebound with no item-level diff, so an update to a long list redraws all
        // visible rows.
        notifyDataSetChanged()
    }
}
