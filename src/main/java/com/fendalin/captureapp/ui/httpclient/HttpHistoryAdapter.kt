/*
 * Displays recorded HTTP requests as rows in a RecyclerView, one row per record. setItems replaces
 * the contents of the shared items list and asks for a full rebind. RecyclerView then sizes the
 * list from getItemCount, inflates rows in onCreateViewHolder and fills them in onBindViewHolder.
 * Each row shows the method, URL, status code, time and duration. The badge and status colors come
 * from theme attributes, with fixed fallback colors used when an attribute is absent. Tapping a
 * row hands its record to the onSelect callback.
 */
package com.fendalin.captureapp.ui.httpclient

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.color.MaterialColors
import com.fendalin.captureapp.R
import com.fendalin.captureapp.databinding.ItemHttpHistoryBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The adapter keeps this list object, and setItems clears and refills it in place, so a list
 * passed in by the caller is changed too.
 */
class HttpHistoryAdapter(
    private val items: MutableList<HttpRequestRecord> = mutableListOf(),
    private val onSelect: (HttpRequestRecord) -> Unit
) : RecyclerView.Adapter<HttpHistoryAdapter.HistoryViewHolder>() {

    inner class HistoryViewHolder(val binding: ItemHttpHistoryBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Shows month/day and 24-hour time to the second, with no year, in the default time zone.
     */
    private val timeFmt = SimpleDateFormat("MM/dd HH:mm:ss", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val binding = ItemHttpHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return HistoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        // Any failure while binding a row is ignored
        try {
            val item = items[position]
            
            holder.binding.historyMethodBadge.text = item.method
            
            // Pick method badge background based on method
            val badgeColor = when (item.method) {
                "GET" -> MaterialColors.getColor(
                    holder.itemView,
                    R.attr.fttColorSuccess,
                    Color.parseColor("#4CAF50")
                )
                "POST" -> MaterialColors.getColor(
                    holder.itemView,
                    R.attr.fttColorInfo,
                    Color.parseColor("#2196F3")
                )
                "PUT" -> MaterialColors.getColor(
                    holder.itemView,
                    R.attr.fttColorActionDanger,
                    Color.parseColor("#FF9800")
                )
                "PATCH" -> MaterialColors.getColor(
                    holder.itemView,
                    com.google.android.material.R.attr.colorSecondary,
                    Color.parseColor("#9C27B0")
                )
                "DELETE" -> MaterialColors.getColor(
                    holder.itemView,
                    com.google.android.material.R.attr.colorError,
                    Color.parseColor("#F44336")
                )
                else -> MaterialColors.getColor(
                    holder.itemView,
                    R.attr.fttColorMuted,
                    Color.GRAY
                )
            }
            // Method matching is exact and case-sensitive, so "get" or "HEAD" falls to the muted
            // gray branch.
            holder.binding.historyMethodBadge.setBackgroundColor(badgeColor)
            
            holder.binding.historyUrl.text = item.url
            // Status color bands: 201 gets the success color, 302 the action-danger color, and 404
            // or 503 the error color; anything below 200, such as 0 or 101, gets the muted one.
            holder.binding.historyStatus.text = item.responseCode.toString()
            
            // Pick status text color based on code threshold
            val statusColor = when (item.responseCode) {
                in 200..299 -> MaterialColors.getColor(
                    holder.itemView,
                    R.attr.fttColorSuccess,
                    Color.parseColor("#4CAF50")
                )
                in 300..399 -> MaterialColors.getColor(
                    holder.itemView,
                    R.attr.fttColorActionDanger,
                    Color.parseColor("#FF9800")
                )
                in 400..Int.MAX_VALUE -> MaterialColors.getColor(
                    holder.itemView,
                    com.google.android.material.R.attr.colorError,
                    Color.parseColor("#F44336")
                )
                else -> MaterialColors.getColor(
                    holder.itemView,
                    R.attr.fttColorMuted,
                    Color.GRAY
                )
            }
            holder.binding.historyStatus.setTextColor(statusColor)
            
            holder.binding.historyTimestamp.text = timeFmt.format(Date(item.timestampMs))
            holder.binding.historyDuration.text = "${item.durationMs}ms"
            
            // Set on every bind, replacing the previous listener, so a recycled row reports the
            // record it shows now.
            holder.itemView.setOnClickListener {
                onSelect(item)
            }
        } catch (e: Exception) {
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * There is no diffing: the whole list is swapped and every row is rebound, and an empty list
     * clears the view.
     */
    fun setItems(list: List<HttpRequestRecord>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }
}
