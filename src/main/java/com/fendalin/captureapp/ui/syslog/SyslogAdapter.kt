/*
 * Keeps a capped, scrolling list of log entries for a RecyclerView and draws each one as a row.
 * addEntry appends to the tail of a deque and, at 2000 items, first evicts the head, reporting
 * each removal and insertion separately so the list updates row by row. onBindViewHolder copies an
 * entry's four text fields into the row and colours the priority according to its level. getAll
 * hands out a copy of the current items.
 */
package com.fendalin.captureapp.ui.syslog

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.color.MaterialColors
import com.fendalin.captureapp.R
import kotlin.collections.ArrayDeque

class SyslogAdapter : RecyclerView.Adapter<SyslogAdapter.VH>() {

    /**
     * Once this count is reached, each new entry evicts exactly one old one, so the list never
     * grows past it.
     */
    private val MAX_ENTRIES = 2000
    private val items = ArrayDeque<SyslogEntry>(MAX_ENTRIES)

    fun addEntry(entry: SyslogEntry) {
        // The head is removed and reported before the insert, so index 0 still names the old
        // entry; e.g. with 2000 items the oldest goes, size drops to 1999, and the new entry lands
        // at index 1999.
        if (items.size >= MAX_ENTRIES) { items.removeFirst(); notifyItemRemoved(0) }  // drop oldest logs from the front
        items.addLast(entry)                                // add new logs to the end
        notifyItemInserted(items.size - 1)
    }

    /**
     * Every position disappears at once, so a whole-set change is reported instead of per-item
     * removals.
     */
    fun clear() { items.clear(); notifyDataSetChanged() }

    /**
     * toList makes a new list, so later adds or evictions don't change what the caller holds.
     */
    fun getAll(): List<SyslogEntry> = items.toList()

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        // The !! throws while the holder is being built if the inflated layout lacks this id.
        val time:     TextView = view.findViewById(R.id.syslogItemTime)!!
        val priority: TextView = view.findViewById(R.id.syslogItemPriority)!!
        val tag:      TextView = view.findViewById(R.id.syslogItemTag)!!
        val message:  TextView = view.findViewById(R.id.syslogItemMessage)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        try {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_syslog_entry, parent, false)
            return VH(view)
        } catch (e: Exception) {
            // The failure is logged and then rethrown, so RecyclerView still receives it.
            Log.e("SyslogAdapter", "create: ${e.message}", e)
            throw e
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        try {
            val e = items[position]
            holder.time.text     = e.timestamp
            holder.priority.text = e.priority

            // Grey fallback used when the theme doesn't define the muted colour attribute.
            val muted = MaterialColors.getColor(
                holder.itemView, R.attr.fttColorMuted, 0xFF888888.toInt()
            )
            // The level is uppercased and matched against both logcat letters and syslog names,
            // e.g. "err" gets colorError and "V" falls to muted; the nested call resolves the same
            // attribute with muted as its default, so an unresolved attribute ends up grey.
            holder.priority.setTextColor(
                MaterialColors.getColor(
                    holder.itemView,
                    when (e.priority.uppercase()) {
                        "E", "ERR", "ERROR", "CRIT", "ALERT", "EMERG" ->  com.google.android.material.R.attr.colorError
                        "W", "WARN", "WARNING" -> R.attr.fttColorActionDanger
                        "I", "INFO", "NOTICE"  -> R.attr.fttColorSuccess
                        "D", "DEBUG"           -> R.attr.fttColorInfo
                        else                   -> R.attr.fttColorMuted
                    },
                    MaterialColors.getColor(
                        holder.itemView,
                        when (e.priority.uppercase()) {
                            "E", "ERR", "ERROR", "CRIT", "ALERT", "EMERG" ->  com.google.android.material.R.attr.colorError
                            "W", "WARN", "WARNING" -> R.attr.fttColorActionDanger
                            "I", "INFO", "NOTICE"  -> R.attr.fttColorSuccess
                            "D", "DEBUG"           -> R.attr.fttColorInfo
                            else                   -> R.attr.fttColorMuted
                        },
                        muted
                    )
                )
            )

            holder.tag.text     = e.tag
            holder.message.text = e.message
        } catch (ex: Exception) {
            // Bind errors are only logged, so the row keeps whatever was set before the failure.
            Log.e("SyslogAdapter", "bind: ${ex.message}", ex)
        }
    }

    override fun getItemCount() = items.size
}
