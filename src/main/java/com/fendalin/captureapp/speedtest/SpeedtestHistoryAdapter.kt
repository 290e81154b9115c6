/*
 * Shows speedtest history in a RecyclerView, one row per result, with a summary line and a short
 * time stamp. The adapter holds a list reference that setItems swaps out, followed by a full
 * refresh. Inflation errors are logged and rethrown so RecyclerView still sees the failure.
 * Binding errors are only logged, leaving the row with whatever text it showed before.
 */
package com.fendalin.captureapp.speedtest

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendalin.captureapp.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private const val TAG = "SpeedtestHistoryAdapter"

class SpeedtestHistoryAdapter(private var items: List<SpeedtestResult> = emptyList()) :
    RecyclerView.Adapter<SpeedtestHistoryAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val line: TextView = itemView.findViewById(R.id.speedtest_history_line)
        val time: TextView = itemView.findViewById(R.id.speedtest_history_time)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        try {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_speedtest_history, parent, false)
            return ViewHolder(v)
        } catch (e: Exception) {
            Log.e(TAG, "onCreateViewHolder failed", e)
            throw e
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // A position past the end of the list leaves the holder untouched instead of throwing.
            val item = items.getOrNull(position) ?: return
            holder.line.text = item.toDisplayLine()
            // Builds a new formatter on every bind; for example, 14:05 on 3 March shows as "03/03
            // 14:05", with no year.
            holder.time.text = SimpleDateFormat("MM/dd HH:mm", Locale.getDefault()).format(Date(item.timestampMs))
        } catch (e: Exception) {
            Log.e(TAG, "onBindViewHolder failed", e)
        }
    }

    override fun getItemCount(): Int = items.size

    fun setItems(newItems: List<SpeedtestResult>) {
        items = newItems
        // Every row is redrawn because no diff between the old and new lists is computed.
        notifyDataSetChanged()
    }
}
