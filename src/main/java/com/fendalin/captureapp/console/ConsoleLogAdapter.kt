/*
 * Shows AppLogger entries in a RecyclerView with a level filter, a keyword search and expandable
 * detail rows. An unfiltered copy of the entries sits beside the list that is actually shown.
 * setFilter, setTagKeyword and updateLogs rebuild the shown list through reapplyFilter.
 * appendEntry tests a single new entry against the same rules and adds it at the end. Every change
 * reports the total and shown counts through onCountChanged.
 */
package com.fendalin.captureapp.console

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.color.MaterialColors
import com.fendalin.captureapp.R

/**
 * entries seeds both lists unfiltered; isVerbose is read on every bind, so toggling it only
 * affects rows bound afterwards.
 */
class ConsoleLogAdapter(
    entries: List<AppLogger.LogEntry> = emptyList(),
    private val isVerbose: () -> Boolean = { false }
) : RecyclerView.Adapter<ConsoleLogAdapter.ViewHolder>() {

    companion object {
        private const val TAG = "ConsoleLogAdapter"
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val timeText: TextView = itemView.findViewById(R.id.itemConsoleTime)
        val levelText: TextView = itemView.findViewById(R.id.itemConsoleLevel)
        val tagText: TextView = itemView.findViewById(R.id.itemConsoleTag)
        val msgText: TextView = itemView.findViewById(R.id.itemConsoleMessage)
        val expandHint: TextView = itemView.findViewById(R.id.itemConsoleExpandHint)
        val detailText: TextView = itemView.findViewById(R.id.itemConsoleDetail)
    }

    /** 完整 log 清單（未過濾） */
    private val allEntries = ArrayList(entries)
    /** 目前顯示的 log 清單（套用層級與關鍵字過濾後） */
    private val filteredEntries = ArrayList(entries)
    // Null or empty means no level filter; otherwise it is compared to LogEntry.level
    // case-insensitively.
    private var currentFilter: String? = null
    // Raw search text, lowercased and trimmed at each use, so "  Net " matches the tag "network".
    private var tagKeyword = ""
    // Indexes into filteredEntries, not allEntries, for the rows whose detail is currently shown.
    private val expandedPositions = mutableSetOf<Int>()

    /** 計數變動回呼（allCount, filteredCount） */
    var onCountChanged: ((allCount: Int, filteredCount: Int) -> Unit)? = null

    /** 根據 log 等級取得顯示色：INFO=onSurface, WARN=fttColorActionDanger, ERROR=colorError, DEBUG=fttColorMuted */
    private fun levelColor(view: View, level: String): Int {
        val muted = MaterialColors.getColor(view, R.attr.fttColorMuted, 0xFF9E9E9E.toInt())
        // The match here ignores case, while the bold weight and error background in
        // onBindViewHolder test for exactly "ERROR".
        return when (level.uppercase()) {
            "INFO" -> MaterialColors.getColor(view, com.google.android.material.R.attr.colorOnSurface, muted)
            "WARN" -> MaterialColors.getColor(view, R.attr.fttColorActionDanger, muted)
            "ERROR" -> MaterialColors.getColor(view, com.google.android.material.R.attr.colorError, muted)
            "DEBUG" -> MaterialColors.getColor(view, R.attr.fttColorMuted, muted)
            else -> MaterialColors.getColor(view, com.google.android.material.R.attr.colorOnSurface, muted)
        }
    }

    /** 重新套用層級與關鍵字篩選（filter 條件变化時呼叫） */
    private fun reapplyFilter() {
        filteredEntries.clear()
        val f = currentFilter
        val kw = tagKeyword.lowercase().trim()
        filteredEntries.addAll(allEntries.filter { entry ->
            val levelOk = f.isNullOrEmpty() || entry.level.equals(f, ignoreCase = true)
            val kwOk = kw.isEmpty() ||
                    entry.tag.lowercase().contains(kw) ||
                    entry.message.lowercase().contains(kw) ||
                    entry.detail?.lowercase()?.contains(kw) == true
            levelOk && kwOk
        })
        // Stored positions refer to the old filtered order, so every rebuild collapses all rows
        // instead of remapping them.
        expandedPositions.clear()
        notifyDataSetChanged()
        // Fires after every rebuild, even when neither count changed.
        onCountChanged?.invoke(allEntries.size, filteredEntries.size)
    }

    /** 設定層級過濾：null=全部, "INFO"=只看INFO, "ERROR"=只看錯誤 等 */
    fun setFilter(level: String?) {
        currentFilter = level
        reapplyFilter()
    }

    /** 設定 tag / message / detail 關鍵字搜尋 */
    fun setTagKeyword(keyword: String) {
        tagKeyword = keyword
        reapplyFilter()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        try {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_console_log, parent, false)
            return ViewHolder(view)
        } catch (e: Exception) {
            Log.e(TAG, "onCreateViewHolder: " + e.message, e)
            AppLogger.error(TAG, "onCreateViewHolder: " + e.message)
            throw e
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // A position past the end returns early and leaves the row as it was last bound.
            val e = filteredEntries.getOrNull(position) ?: return
            holder.timeText.text = e.timestamp
            holder.levelText.text = e.level
            holder.tagText.text = "[${e.tag}]"
            holder.msgText.text = e.message

            // 層級色彩（依主題屬性）
            val lColor = levelColor(holder.levelText, e.level)
            holder.levelText.setTextColor(lColor)
            // Typeface is set back to NORMAL for other levels because recycled views keep the
            // previous row's style.
            holder.levelText.setTypeface(null, if (e.level == "ERROR") android.graphics.Typeface.BOLD else android.graphics.Typeface.NORMAL)

            // 檢視細節：有 detail 且開關開啟時顯示細節按鈕
            val hasDetail = !e.detail.isNullOrBlank() && isVerbose()
            if (hasDetail) {
                holder.expandHint.visibility = View.VISIBLE
                holder.expandHint.text = if (position in expandedPositions) "^" else "v"
                holder.detailText.visibility = if (position in expandedPositions) View.VISIBLE else View.GONE
                holder.detailText.text = e.detail

                // The listener toggles this position in expandedPositions, updates the holder
                // directly, and then requests a rebind.
                holder.itemView.setOnClickListener {
                    if (position in expandedPositions) {
                        expandedPositions.remove(position)
                    } else {
                        expandedPositions.add(position)
                    }
                    holder.expandHint.text = if (position in expandedPositions) "^" else "v"
                    holder.detailText.visibility = if (position in expandedPositions) View.VISIBLE else View.GONE
                    notifyItemChanged(position)
                }
            } else {
                holder.expandHint.visibility = View.GONE
                holder.detailText.visibility = View.GONE
                // Clearing the listener stops a recycled holder from toggling a position it no
                // longer shows.
                holder.itemView.setOnClickListener(null)
            }

            // ERROR 背景（主題适配：errorContainer或透明）
            holder.itemView.setBackgroundColor(
                if (e.level == "ERROR")
                    MaterialColors.getColor(holder.itemView, com.google.android.material.R.attr.colorErrorContainer,
                        MaterialColors.getColor(holder.itemView, R.attr.fttColorInset, Color.TRANSPARENT))
                else Color.TRANSPARENT
            )
        } catch (e: Exception) {
            Log.e(TAG, "onBindViewHolder position=$position: " + e.message, e)
            AppLogger.error(TAG, "onBindViewHolder: " + e.message)
            // Bind errors go to logcat and to AppLogger, and the row shows a dash in place of its
            // message.
            holder.msgText.text = "—"
        }
    }

    override fun getItemCount(): Int = filteredEntries.size

    /** 全量更新 log 清單 */
    fun updateLogs(newEntries: List<AppLogger.LogEntry>) {
        try {
            allEntries.clear()
            allEntries.addAll(newEntries)
            // 重新套用過濾（會先 clear filteredEntries 再從 allEntries 重建），再觸發 notifyDataSetChanged
            reapplyFilter()
        } catch (e: Exception) {
            Log.e(TAG, "updateLogs: " + e.message, e)
            AppLogger.error(TAG, "updateLogs: " + e.message)
            throw e
        }
    }

    /**
     * 即時回呼用的增量新增：只追加一條 log 到 adapter 末尾。
     * 若該 entry 不符合目前層級或關鍵字過濾，仍會寫入 allEntries 並更新計數，但不加進 filteredEntries。
     */
    fun appendEntry(entry: AppLogger.LogEntry) {
        try {
            // Kept in allEntries even when filtered out, so a later filter change can reveal it.
            allEntries.add(entry)
            val f = currentFilter
            val kw = tagKeyword.lowercase().trim()
            val kwOk = kw.isEmpty() ||
                    entry.tag.lowercase().contains(kw) ||
                    entry.message.lowercase().contains(kw) ||
                    entry.detail?.lowercase()?.contains(kw) == true
            // Uses the same rules as reapplyFilter; a passing entry goes at the end, so existing
            // positions and expanded rows stay valid.
            if ((f.isNullOrEmpty() || entry.level.equals(f, ignoreCase = true)) && kwOk) {
                // The size before the add is the new row's index: with 5 rows shown, the entry
                // lands at index 5.
                val insertedPosition = filteredEntries.size
                filteredEntries.add(entry)
                notifyItemInserted(insertedPosition)
                onCountChanged?.invoke(allEntries.size, filteredEntries.size)
            } else {
                // The total grows by one while the shown count stays the same.
                onCountChanged?.invoke(allEntries.size, filteredEntries.size)
            }
        } catch (e: Exception) {
            Log.e(TAG, "appendEntry: " + e.message, e)
            AppLogger.error(TAG, "appendEntry: " + e.message)
            throw e
        }
    }
}
