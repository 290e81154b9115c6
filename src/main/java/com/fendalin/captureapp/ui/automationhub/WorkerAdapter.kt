/*
 * Shows worker status rows in a RecyclerView and tracks one selected worker by id. The list is
 * replaced wholesale through update, while selection can move by setSelected or by tapping a row.
 * Each bind fills in the name and status, colours the status by whether the worker is online, and
 * highlights the selected row. Tapping a row redraws only the old and new rows and then calls
 * onSelect. Exceptions in update, selection and binding are logged rather than rethrown.
 */
package com.fendalin.captureapp.ui.automationhub

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.color.MaterialColors
import com.fendalin.captureapp.R

class WorkerAdapter(
    private val onSelect: (WorkerStatusItem) -> Unit,
) : RecyclerView.Adapter<WorkerAdapter.VH>() {

    private val items = mutableListOf<WorkerStatusItem>()
    /**
     * "" means no selection, because no row id is expected to match it.
     */
    private var selectedId = ""

    /**
     * Replaces all rows and redraws everything. The selection is kept unless a new id is passed.
     */
    fun update(list: List<WorkerStatusItem>, newSelectedId: String = selectedId) {
        try {
            selectedId = newSelectedId
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        } catch (e: Exception) {
            Log.e("WorkerAdapter", "update: ${e.message}", e)
        }
    }

    fun setSelected(id: String) {
        try {
            // When the id has not changed, nothing is redrawn. Otherwise only the previously
            // selected row and the newly selected row are refreshed. An id that is not in the list
            // still becomes the selection but redraws nothing.
            if (id == selectedId) return
            val oldPos = items.indexOfFirst { it.id == selectedId }
            val newPos = items.indexOfFirst { it.id == id }
            selectedId = id
            if (oldPos >= 0) notifyItemChanged(oldPos)
            if (newPos >= 0) notifyItemChanged(newPos)
        } catch (e: Exception) {
            Log.e("WorkerAdapter", "setSelected: ${e.message}", e)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return try {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_worker_status, parent, false)
            VH(v)
        } catch (e: Exception) {
            Log.e("WorkerAdapter", "create: ${e.message}", e)
            throw e
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        try {
            val w = items[position]
            // A blank-free name is shown, and the id is used when the name is empty.
            holder.name.text = w.name.ifEmpty { w.id }
            // The workflow name is cut to 30 characters. For example, status "idle" with a
            // 40-character workflow shows "idle — " followed by its first 30 characters.
            holder.status.text = if (w.currentWorkflow.isNotBlank()) {
                "${w.status} — ${w.currentWorkflow.take(30)}"
            } else {
                w.status
            }
            // Theme colours fall back in a chain. Success and error fall back to muted, and muted
            // falls back to opaque grey.
            val colorMuted = MaterialColors.getColor(holder.itemView, R.attr.fttColorMuted, 0xFF888888.toInt())
            val colorSuccess = MaterialColors.getColor(holder.itemView, R.attr.fttColorSuccess, colorMuted)
            val colorError = MaterialColors.getColor(holder.itemView, com.google.android.material.R.attr.colorError, colorMuted)
            val statusColor = if (w.isOnline()) colorSuccess else colorError
            holder.status.setTextColor(statusColor)
            holder.statusDot.setBackgroundColor(statusColor)

            // Unselected rows are reset to 0 (transparent) because views are recycled. The
            // selected row uses the inset colour, then the input surface colour, then 0.
            holder.itemView.setBackgroundColor(
                if (w.id == selectedId) MaterialColors.getColor(
                    holder.itemView,
                    R.attr.fttColorInset,
                    MaterialColors.getColor(holder.itemView, R.attr.fttColorInputSurface, 0),
                ) else 0,
            )
            // The tap updates the selection itself, redraws the previously selected row and this
            // row's bound position, and then notifies the caller.
            holder.itemView.setOnClickListener {
                val prev = selectedId
                selectedId = w.id
                val prevPos = items.indexOfFirst { it.id == prev }
                if (prevPos >= 0) notifyItemChanged(prevPos)
                notifyItemChanged(position)
                onSelect(w)
            }
        } catch (e: Exception) {
            Log.e("WorkerAdapter", "bind: ${e.message}", e)
        }
    }

    override fun getItemCount() = items.size

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each view must exist in the item layout; a missing id throws when the holder is created.
         */
        val name: TextView = view.findViewById(R.id.workerItemName)!!
        val status: TextView = view.findViewById(R.id.workerItemStatus)!!
        val statusDot: View = view.findViewById(R.id.workerItemDot)!!
    }
}
