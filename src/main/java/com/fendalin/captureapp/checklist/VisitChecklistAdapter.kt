package com.fendalin.captureapp.checklist

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger

/**
 * Shows each checkbox with its label and completion timestamp,
 * plus Edit and Delete buttons on every row.
 */
class VisitChecklistAdapter(
    private var items: MutableList<ChecklistItem>,
    private val onToggle: (ChecklistItem) -> Unit,
    private val onEdit: (ChecklistItem) -> Unit,
    private val onDelete: (ChecklistItem) -> Unit
) : RecyclerView.Adapter<VisitChecklistAdapter.ViewHolder>() {

    /**
     * Updates the list of checklist items and refreshes the view.
     * @param newItems MutableList of ChecklistItem to display.
     */
    fun updateList(newItems: MutableList<ChecklistItem>) {
        // Copies into the existing list rather than swapping the reference.
        items.clear()
        items.addAll(newItems)
        // Rebinds every row, with no per-item change animations.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup,viewType: Int
    ): ViewHolder {
        return try {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_visit_checklist, parent, false)
            ViewHolder(v)
        } catch (e: Exception) {
            Log.e("VisitChecklistAdapter", "onCreateViewHolder: ${e.message}", e)
            AppLogger.error("VisitChecklistAdapter", "onCreateViewHolder: ${e.message}")
            // Rethrown after logging, so a row that cannot be inflated is not skipped.
            throw e
        }
    }

    /**
     * Binds the ChecklistItem data to the view holder.
     * @param holder ViewHolder to bind data to.
     * @param position Position of the item in the list.
     */
    override fun onBindViewHolder(holder: ViewHolder,position: Int) {
        try {
            // A position beyond the list leaves the row as it was.
            val item = items.getOrNull(position) ?: return

            holder.labelText.text = item.label
            // Detach the recycled row's listener so setting the state doesn't toggle another item
            holder.checkBox.setOnCheckedChangeListener(null)
            holder.checkBox.isChecked = item.checked

            // Sets item.checked in place before onToggle, so the callback sees the new state.
            // completedAt is not touched here, so the done-at line only changes when the row is
            // rebound.
            holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
                item.checked = isChecked
                onToggle(item)
            }

            // The timestamp line shows only for checked items that carry a completedAt.
            if (item.checked && item.completedAt != null) {
                holder.doneAtText.visibility = View.VISIBLE
                holder.doneAtText.text = "Done at ${item.completedAt}"
            } else {
                holder.doneAtText.visibility = View.GONE
            }

            // Set on every bind so a recycled row acts on the item it now shows.
            holder.editBtn.setOnClickListener { onEdit(item) }
            holder.deleteBtn.setOnClickListener { onDelete(item) }
        } catch (e: Exception) {
            Log.e("VisitChecklistAdapter", "onBindViewHolder position=$position: ${e.message}", e)
            AppLogger.error("VisitChecklistAdapter", "onBindViewHolder: ${e.message}")
            holder.labelText.text = "—"
            // The placeholder label is set, but the exception still propagates to RecyclerView.
            throw e
        }
    }

    override fun getItemCount() = items.size

    /**
     * Holds references to the views for a checklist item.
     * @param itemView The root view of the item layout.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val labelText: TextView = itemView.findViewById(R.id.itemVisitChecklistLabel)
        val checkBox: CheckBox = itemView.findViewById(R.id.itemVisitChecklistCheckbox)
        val doneAtText: TextView = itemView.findViewById(R.id.itemVisitChecklistDoneAt)
        val editBtn: Button = itemView.findViewById(R.id.itemVisitChecklistEdit)
        val deleteBtn: Button = itemView.findViewById(R.id.itemVisitChecklistDelete)
    }
}
