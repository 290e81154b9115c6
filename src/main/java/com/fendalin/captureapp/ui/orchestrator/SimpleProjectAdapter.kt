/*
 * Shows a list of projects in a RecyclerView, with each row giving the project's display name and
 * id. Callers replace the whole list through update. Any inflation or binding failure is logged to
 * Logcat and AppLogger and then rethrown.
 */
package com.fendalin.captureapp.ui.orchestrator

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.data.local.ProjectEntity
import com.fendalin.captureapp.databinding.ItemProjectSimpleBinding

class SimpleProjectAdapter(
    private var items: List<ProjectEntity>
) : RecyclerView.Adapter<SimpleProjectAdapter.VH>() {

    /**
     * Swaps in the caller's list reference without copying it and redraws every row with no
     * diffing. Passing an empty list clears the view.
     */
    fun update(list: List<ProjectEntity>) {
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        try {
            val b = ItemProjectSimpleBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return VH(b)
        } catch (e: Exception) {
            Log.e("SimpleProjectAdapter", "onCreateViewHolder: ${e.message}", e)
            AppLogger.error("SimpleProjectAdapter", "onCreateViewHolder: ${e.message}")
            // Rethrowing after logging means RecyclerView still receives the failure rather than
            // getting a holder that was never inflated.
            throw e
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        try {
            // A position outside the current list returns without binding, so the holder keeps
            // whatever text it showed before.
            val p = items.getOrNull(position) ?: return
            holder.binding.projectName.text = p.displayName
            holder.binding.projectId.text = p.projectId
        } catch (e: Exception) {
            Log.e("SimpleProjectAdapter", "onBindViewHolder position=$position: ${e.message}", e)
            AppLogger.error("SimpleProjectAdapter", "onBindViewHolder: ${e.message}")
            throw e
        }
    }

    override fun getItemCount(): Int = items.size

    class VH(val binding: ItemProjectSimpleBinding) : RecyclerView.ViewHolder(binding.root)
}
