/*
 * Shows app news entries as rows that expand or collapse when tapped. Expansion is tracked as a
 * set of adapter positions. Each bind passes that state to ViewHolder.bind together with a toggle
 * callback, which flips the position in the set and rebinds only that row. updateList swaps the
 * whole list and collapses every row. Errors in updateList and onCreateViewHolder are logged and
 * rethrown, while a bind error is logged and the row's title shows an error string instead.
 */
package com.fendalin.captureapp.home

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.R

/**
 * Adapter for tappable, expandable app update news.
 */
class AppNewsAdapter(
    private var items: List<AppNewsItem>
) : RecyclerView.Adapter<AppNewsAdapter.ViewHolder>() {

    /**
     * Keyed by position rather than by item, so these entries only stay valid while the list is
     * unchanged.
     */
    private val expandedPositions = mutableSetOf<Int>()

    fun updateList(newItems: List<AppNewsItem>) {
        try {
            items = newItems
            // After a swap the old positions would point at different items, so all rows start
            // collapsed.
            expandedPositions.clear()
            notifyDataSetChanged()
        } catch (e: Exception) {
            Log.e("AppNewsAdapter", "updateList: ${e.message}", e)
            throw e
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        try {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_app_news, parent, false)
            return ViewHolder(v)
        } catch (e: Exception) {
            Log.e("AppNewsAdapter", "onCreateViewHolder: ${e.message}", e)
            throw e
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // A position past the end leaves the holder showing whatever it last held.
            val item = items.getOrNull(position) ?: return
            val isExpanded = position in expandedPositions
            holder.bind(item, isExpanded) {
                // Checks the set when the tap happens rather than reusing the isExpanded captured
                // at bind time.
                if (position in expandedPositions) expandedPositions.remove(position) else expandedPositions.add(position)
                notifyItemChanged(position)
            }
        } catch (e: Exception) {
            Log.e("AppNewsAdapter", "onBindViewHolder position=$position: ${e.message}", e)
            holder.itemView.findViewById<android.widget.TextView>(R.id.itemAppNewsTitle)?.text =
                holder.itemView.context.getString(R.string.error_loading_item)
        }
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleText: TextView = itemView.findViewById(R.id.itemAppNewsTitle)
        private val dateText: TextView = itemView.findViewById(R.id.itemAppNewsDate)
        private val bodySnippet: TextView = itemView.findViewById(R.id.itemAppNewsBodySnippet)
        private val bodyFull: TextView = itemView.findViewById(R.id.itemAppNewsBodyFull)
        private val expandHint: TextView = itemView.findViewById(R.id.itemAppNewsExpandHint)

        fun bind(item: AppNewsItem, isExpanded: Boolean, onToggle: () -> Unit) {
            titleText.text = item.title.ifBlank { "Update" }
            dateText.text = item.date.ifBlank { "—" }
            // Newlines become spaces before the cut. A 150-character body shows its first 100
            // characters plus "…", while one of exactly 100 characters gets no ellipsis.
            val snippet = item.body.replace("\n", " ").take(100) + if (item.body.length > 100) "…" else ""
            bodySnippet.text = snippet.ifBlank { "—" }
            bodySnippet.visibility = if (isExpanded) View.GONE else View.VISIBLE
            bodyFull.text = item.body.ifBlank { "—" }
            bodyFull.visibility = if (isExpanded) View.VISIBLE else View.GONE
            expandHint.text = if (isExpanded) "Tap to collapse" else "Tap to expand"
            // Set again on every bind because recycled holders would otherwise keep another row's
            // toggle.
            itemView.setOnClickListener { onToggle() }
        }
    }
}
