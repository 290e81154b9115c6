/*
 * Binds milestones to rows, each showing its name, "at" plus formatHms of its offset, and edit and
 * delete buttons. The buttons hand the row's own entry back to the caller. The adapter copies the
 * list it is given and redraws every row on updateList. A milestone whose fired flag is set gets a
 * check mark before its name.
 */
package com.fendalin.captureapp.timer

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.databinding.ItemMilestoneBinding

/** Named milestones of the Site Timer with their trigger time, an edit and a delete button. */
class MilestoneListAdapter(
    milestones: List<MilestoneEntry>,
    private val onEdit: (MilestoneEntry) -> Unit,
    private val onDelete: (MilestoneEntry) -> Unit
) : RecyclerView.Adapter<MilestoneListAdapter.ViewHolder>() {

    /**
     * This is a copy of the list passed in, so the rows change only through updateList.
     */
    private var items: List<MilestoneEntry> = milestones.toList()

    class ViewHolder(val binding: ItemMilestoneBinding) : RecyclerView.ViewHolder(binding.root)

    fun updateList(newItems: List<MilestoneEntry>) {
        items = newItems.toList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemMilestoneBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val m = items[position]
            // MilestoneRepository.getAll never sets fired, so entries freshly loaded from storage
            // show no check mark.
            holder.binding.milestoneItemName.text = if (m.fired) "✓ ${m.name}" else m.name
            holder.binding.milestoneItemTime.text = "at ${formatHms(m.offsetMs)}"
            // Listeners are set again on every bind, so a recycled row edits or deletes the
            // milestone it now shows. The callback receives the entry itself, not its position.
            holder.binding.milestoneItemEditBtn.setOnClickListener { onEdit(m) }
            holder.binding.milestoneItemDeleteBtn.setOnClickListener { onDelete(m) }
        } catch (e: Exception) {
            // A failing row is logged and left as it was, so the rest of the list still binds.
            Log.e("MilestoneListAdapter", "onBindViewHolder position=$position: ${e.message}", e)
            AppLogger.error("MilestoneListAdapter", "onBindViewHolder: ${e.message}")
        }
    }
}
