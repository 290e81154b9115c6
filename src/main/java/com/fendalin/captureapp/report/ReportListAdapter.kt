/*
 * Shows ReportItem rows in a RecyclerView. Each row gets the title, a type and creation-time line,
 * the description, and a response block that appears only when the admin response has visible
 * text. updateList swaps the whole list, and getItemCount and onBindViewHolder both read that same
 * field. Inflation and binding errors go to Logcat and AppLogger, then are rethrown.
 */
package com.fendalin.captureapp.report

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger

class ReportListAdapter(private var items: List<ReportItem>) : RecyclerView.Adapter<ReportListAdapter.ViewHolder>() {

    /**
     * The new list replaces the reference with no diffing, so the full-refresh notify is what
     * makes every visible row rebind.
     */
    fun updateList(newItems: List<ReportItem>) {
        items = newItems
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleText: TextView = itemView.findViewById(R.id.itemReportTitle)
        val metaText: TextView = itemView.findViewById(R.id.itemReportMeta)
        val descriptionText: TextView = itemView.findViewById(R.id.itemReportDescription)
        val responseLabel: TextView = itemView.findViewById(R.id.itemReportResponseLabel)
        val responseText: TextView = itemView.findViewById(R.id.itemReportResponse)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return try {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_report, parent, false)
            ViewHolder(v)
        } catch (e: Exception) {
            Log.e("ReportListAdapter", "onCreateViewHolder: ${e.message}", e)
            AppLogger.error("ReportListAdapter", "onCreateViewHolder: ${e.message}")
            throw e
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // An out-of-range position returns early, leaving a recycled row with whatever text it
            // last showed.
            val r = items.getOrNull(position) ?: return
            holder.titleText.text = r.title
            holder.metaText.text = "${r.type} · ${r.createdAt}"
            holder.descriptionText.text = r.description
            // Both branches set visibility because holders are reused; a response of "  " is blank
            // and hides the block just as null does.
            if (!r.adminResponse.isNullOrBlank()) {
                holder.responseLabel.visibility = android.view.View.VISIBLE
                holder.responseText.visibility = android.view.View.VISIBLE
                holder.responseText.text = r.adminResponse
            } else {
                holder.responseLabel.visibility = android.view.View.GONE
                holder.responseText.visibility = android.view.View.GONE
            }
        } catch (e: Exception) {
            Log.e("ReportListAdapter", "onBindViewHolder position=$position: ${e.message}", e)
            AppLogger.error("ReportListAdapter", "onBindViewHolder: ${e.message}")
            throw e
        }
    }

    override fun getItemCount(): Int = items.size
}
