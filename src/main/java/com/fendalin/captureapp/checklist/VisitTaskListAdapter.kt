/*
 * Binds a list of visit tasks to rows of the item_visit_task layout, showing a done checkbox, the
 * description, the priority and an optional due line. Checkbox and delete taps are passed to the
 * caller's callbacks together with the row's entry; the adapter never changes the entries itself.
 * The caller applies the change and hands back a fresh list through updateList, which redraws
 * every row.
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

class VisitTaskListAdapter(
    private var items: List<VisitTaskEntry>,
    private val onToggleDone: (VisitTaskEntry) -> Unit,
    private val onDelete: (VisitTaskEntry) -> Unit
) : RecyclerView.Adapter<VisitTaskListAdapter.VH>() {

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val doneCheck: CheckBox = view.findViewById(R.id.visitTaskItemDone)
        val descText: TextView = view.findViewById(R.id.visitTaskItemDesc)
        val priorityText: TextView = view.findViewById(R.id.visitTaskItemPriority)
        val dueText: TextView = view.findViewById(R.id.visitTaskItemDue)
        val deleteBtn: ImageButton = view.findViewById(R.id.visitTaskItemDeleteBtn)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_visit_task, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        try {
            val item = items[position]
            // The old listener is removed first because holders are recycled; otherwise setting
            // isChecked below would fire onToggleDone for whichever entry this holder showed
            // before.
            holder.doneCheck.setOnCheckedChangeListener(null)
            holder.doneCheck.isChecked = item.done
            holder.descText.text = item.description
            holder.priorityText.text = item.priority
            // An empty dueTime hides the line entirely, while "14:00" shows "Due: 14:00".
            holder.dueText.text = if (item.dueTime.isNotEmpty()) "Due: ${item.dueTime}" else ""
            holder.dueText.visibility = if (item.dueTime.isEmpty()) View.GONE else View.VISIBLE

            // The new checked state is ignored; the callback receives the entry as it was bound,
            // so the receiver must work out the new state, for example from !item.done.
            holder.doneCheck.setOnCheckedChangeListener { _, _ ->
                onToggleDone(item)
            }
            holder.deleteBtn.setOnClickListener { onDelete(item) }
        } catch (e: Exception) {
            // A failure is only logged, so the row may stay partly bound with the previous item's
            // values.
            AppLogger.error(TAG, "onBindViewHolder: ${e.message}")
        }
    }

    override fun getItemCount(): Int = items.size

    fun updateList(newItems: List<VisitTaskEntry>) {
        items = newItems
        // There is no diffing, so every visible row is rebound on each update.
        notifyDataSetChanged()
    }

    companion object {
        private const val TAG = "VisitTaskListAdapter"
    }
}
