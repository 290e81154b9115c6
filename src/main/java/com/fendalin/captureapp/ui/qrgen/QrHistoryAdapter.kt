/*
 * Lists stored QR history entries in a RecyclerView and hands a tapped entry to onSelect; setItems
 * replaces the whole backing list and redraws every row, and onBindViewHolder fills each row from
 * the entry at its position.
 */
package com.fendalin.captureapp.ui.qrgen

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.databinding.ItemQrHistoryBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.text.take

class QrHistoryAdapter(
    private val items: MutableList<QrHistoryRepository.QrHistoryItem> = mutableListOf(),
    private val onSelect: (QrHistoryRepository.QrHistoryItem) -> Unit,
) : RecyclerView.Adapter<QrHistoryAdapter.HistoryViewHolder>() {

    /**
     * Month and day with 24-hour time and no year, written in the device's default locale.
     */
    private val timeFmt = SimpleDateFormat("MM/dd HH:mm", Locale.getDefault())

    inner class HistoryViewHolder(val binding: ItemQrHistoryBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val binding = ItemQrHistoryBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return HistoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        try {
            val item = items[position]
            holder.binding.qrHistoryTypeBadge.text = item.type
            // Only the first 80 characters are shown; the click listener still passes the full
            // item to onSelect.
            holder.binding.qrHistoryContent.text = item.content.take(80)
            holder.binding.qrHistoryTimestamp.text = timeFmt.format(Date(item.timestampMs))
            // The listener is set again on every bind, so a recycled row selects the item it now
            // shows, not an earlier one.
            holder.itemView.setOnClickListener { onSelect(item) }
        } catch (_: Exception) {}
    }

    override fun getItemCount() = items.size

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(list: List<QrHistoryRepository.QrHistoryItem>) {
        // The entries are copied into the adapter's own list, so later changes to the caller's
        // list don't appear until setItems runs again.
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }
}
