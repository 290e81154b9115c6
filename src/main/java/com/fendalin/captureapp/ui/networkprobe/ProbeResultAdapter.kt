/*
 * Shows network probe output in a RecyclerView, one text row per line, and colors each row by what
 * its text says. Callers append lines with addResult and empty the list with clear. Each of these
 * tells the RecyclerView exactly which rows changed. onBindViewHolder looks up the colors from
 * theme attributes and picks one by matching prefixes and substrings of the line.
 */
package com.fendalin.captureapp.ui.networkprobe

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.color.MaterialColors
import com.fendalin.captureapp.R
import com.fendalin.captureapp.databinding.ItemProbeResultBinding

class ProbeResultAdapter : RecyclerView.Adapter<ProbeResultAdapter.ResultViewHolder>() {

    private val items = mutableListOf<ProbeResult>()

    inner class ResultViewHolder(val binding: ItemProbeResultBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
        val binding = ItemProbeResultBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ResultViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
        try {
            val item = items[position]
            holder.binding.probeResultText.text = item.text

            // Each color comes from a theme attribute and falls back to a color resolved earlier
            // when the theme lacks that attribute. colorMuted can fall back through onSurface,
            // info, success and secondary, and finally to 0.
            val colorSuccess = MaterialColors.getColor(
                holder.binding.root, R.attr.fttColorSuccess,
                MaterialColors.getColor(holder.binding.root, com.google.android.material.R.attr.colorSecondary, 0)
            )
            val colorError = MaterialColors.getColor(
                holder.binding.root, com.google.android.material.R.attr.colorError, colorSuccess
            )
            val colorWarning = MaterialColors.getColor(
                holder.binding.root, R.attr.fttColorActionRefresh, colorError
            )
            val colorInfo = MaterialColors.getColor(
                holder.binding.root, R.attr.fttColorInfo, colorSuccess
            )
            val colorDefault = MaterialColors.getColor(
                holder.binding.root, com.google.android.material.R.attr.colorOnSurface, colorInfo
            )
            val colorMuted = MaterialColors.getColor(
                holder.binding.root, R.attr.fttColorMuted, colorDefault
            )

            // The branches are tested in order and the first match wins. "[ERROR] Reply from x"
            // gets the error color, and "--- timed out" gets the warning color rather than muted.
            val color = when {
                item.text.startsWith("[OPEN]") -> colorSuccess
                item.text.startsWith("[CLOSED]") || item.text.startsWith("[ERROR]") -> colorError
                item.text.contains("timed out") -> colorWarning
                item.text.contains("Reply from") || item.text.contains("destination reached") -> colorSuccess
                item.text.startsWith("---") -> colorMuted
                item.text.startsWith("traceroute") || item.text.startsWith("PING") ||
                        item.text.startsWith("Port scan") -> colorDefault
                item.text.contains("Scan complete") -> colorInfo
                else -> colorMuted
            }
            holder.binding.probeResultText.setTextColor(color)
        } catch (e: Exception) {
            // If binding fails, the row still shows its text, or an empty string when the position
            // is out of range, but it keeps whatever color the reused view last had.
            holder.binding.probeResultText.text = items.getOrNull(position)?.text ?: ""
        }
    }

    override fun getItemCount() = items.size

    fun addResult(text: String) {
        items.add(ProbeResult(text))
        // The new item is always last, so its index is size - 1; for example, the third result is
        // inserted at position 2.
        notifyItemInserted(items.size - 1)
    }

    fun clear() {
        // The size is read before clearing so that the removal covers every old row. With an empty
        // list this reports a removal of zero rows.
        val count = items.size
        items.clear()
        notifyItemRangeRemoved(0, count)
    }
}
