package com.fendalin.captureapp.ui.automationhub

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fendalin.captureapp.databinding.ItemWorkflowItemBinding

/**
 * Workflows of the server; each row's Run button hands its workflow to onRun.
 */
class WorkflowAdapter(
    private val onRun: (WorkflowItem) -> Unit,
) : RecyclerView.Adapter<WorkflowAdapter.VH>() {

    private val items = mutableListOf<WorkflowItem>()

    inner class VH(val binding: ItemWorkflowItemBinding) : RecyclerView.ViewHolder(binding.root)

    /** Replaces the whole list; every row is redrawn. */
    fun update(list: List<WorkflowItem>) {
        try {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        } catch (e: Exception) {
            Log.e("WorkflowAdapter", "update: ${e.message}", e)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemWorkflowItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        try {
            val wf = items[position]
            // The name falls back to the file name when the server gave none.
            holder.binding.workflowItemName.text = wf.name.ifEmpty { wf.filename }
            holder.binding.workflowItemFile.text = "${wf.scope}/${wf.filename}"
            holder.binding.workflowItemRun.setOnClickListener { onRun(wf) }
        } catch (e: Exception) {
            Log.e("WorkflowAdapter", "bind: ${e.message}", e)
        }
    }

    override fun getItemCount(): Int = items.size
}
