package com.fendalin.captureapp.ui.networkprobe

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.databinding.ItemPingResultBinding

/**
 * Rows of a ping run, one per sequence number, appended as they arrive.
 */
class PingResultAdapter : RecyclerView.Adapter<PingResultAdapter.ViewHolder>() {

    private val items = mutableListOf<PingResultItem>()

    class ViewHolder(val binding: ItemPingResultBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemPingResultBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // A position outside the list leaves the recycled row as it was.
            val item = items.getOrNull(position) ?: return
            val b = holder.binding
            b.pingResultIcon.text = if (item.success) "✅" else "❌"
            b.pingResultSeq.text = "seq"
            b.pingResultSeqNum.text = item.seq.toString()
            b.pingResultTarget.text = item.target
            b.pingResultSize.text = if (item.success) "${item.bytes} bytes" else item.note
            b.pingResultTtl.text = if (item.ttl >= 0) "ttl=${item.ttl}" else "—"
            b.pingResultRtt.text = item.formatRtt()
        } catch (e: Exception) {
            Log.e("PingResultAdapter", "onBindViewHolder position=$position: ${e.message}", e)
            AppLogger.error("PingResultAdapter", "onBindViewHolder: ${e.message}")
        }
    }

    override fun getItemCount(): Int = items.size

    fun addResult(item: PingResultItem) {
        items.add(item)
        // Rows are only appended, so the new one is always the last.
        notifyItemInserted(items.size - 1)
    }

    fun clear() {
        // The size is read before clearing, so the removed range covers every old row.
        val count = items.size
        items.clear()
        notifyItemRangeRemoved(0, count)
    }

    /** Replies among the rows, for the run's summary line. */
    fun successCount(): Int = items.count { it.success }
}
