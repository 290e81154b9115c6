/*
 * Shows a list of requests in a RecyclerView, with each row giving the title and a "status •
 * project" line. An optional callback reports row taps. The list is replaced wholesale through
 * update, and inflation or binding failures are logged to Logcat and AppLogger before being
 * rethrown.
 */
package com.fendalin.captureapp.ui.orchestrator

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.data.local.RequestEntity
import com.fendalin.captureapp.databinding.ItemRequestSimpleBinding

class SimpleRequestAdapter(
    private var items: List<RequestEntity>,
    private val onItemClick: ((RequestEntity) -> Unit)? = null
) : RecyclerView.Adapter<SimpleRequestAdapter.VH>() {

    fun update(list: List<RequestEntity>) {
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        try {
            val b = ItemRequestSimpleBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return VH(b)
        } catch (e: Exception) {
            Log.e("SimpleRequestAdapter", "onCreateViewHolder: ${e.message}", e)
            AppLogger.error("SimpleRequestAdapter", "onCreateViewHolder: ${e.message}")
            throw e
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        try {
            // An out-of-range position skips binding entirely, so that holder's text and click
            // listener stay as they were.
            val r = items.getOrNull(position) ?: return
            holder.binding.requestTitle.text = r.title
            holder.binding.requestStatus.text = "${r.status} \u2022 ${r.projectId}"
            // The listener is set again on every bind and captures this item, so a recycled holder
            // reports the request it currently shows.
            holder.binding.root.setOnClickListener { onItemClick?.invoke(r) }
        } catch (e: Exception) {
            Log.e("SimpleRequestAdapter", "onBindViewHolder position=$position: ${e.message}", e)
            AppLogger.error("SimpleRequestAdapter", "onBindViewHolder: ${e.message}")
            throw e
        }
    }

    override fun getItemCount(): Int = items.size

    class VH(val binding: ItemRequestSimpleBinding) : RecyclerView.ViewHolder(binding.root)
}
