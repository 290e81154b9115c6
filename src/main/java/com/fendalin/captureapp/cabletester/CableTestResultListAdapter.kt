/*
 * Shows a list of cable test results in a RecyclerView, one row per result with its mode label, a
 * coloured Pass/Fail marker, a formatted time and a summary. The adapter reads rows by position
 * from `items`, and `updateItems` replaces that list and triggers a full rebind. Errors are logged
 * to both Logcat and `AppLogger`. `onCreateViewHolder` rethrows its errors, while binding and
 * updating swallow theirs.
 */
package com.fendalin.captureapp.cabletester

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CableTestResultListAdapter(
    private var items: List<CableTestResult>
) : RecyclerView.Adapter<CableTestResultListAdapter.ViewHolder>() {

    companion object {
        private const val TAG = "CableTestResultAdapter"
        /**
         * One formatter is shared by every adapter instance and used only from `onBindViewHolder`.
         * It gives minute precision on a 24-hour clock, with the default locale captured when the
         * class loads.
         */
        private val DATE_FMT = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    }

    /**
     * Looks up the four row views once per inflated row so that each rebind reuses them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mode: TextView = itemView.findViewById(R.id.itemCableTestMode)
        val passed: TextView = itemView.findViewById(R.id.itemCableTestPassed)
        val timestamp: TextView = itemView.findViewById(R.id.itemCableTestTimestamp)
        val summary: TextView = itemView.findViewById(R.id.itemCableTestSummary)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        try {
            // The row is inflated with attachToRoot false because RecyclerView attaches it itself.
            // Errors are rethrown because a holder must be returned.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_cable_test_result, parent, false)
            return ViewHolder(view)
        } catch (e: Exception) {
            Log.e(TAG, "onCreateViewHolder: ${e.message}", e)
            AppLogger.error("CableTester", "Adapter onCreateViewHolder: ${e.message}")
            throw e
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // A position past the end leaves the holder's earlier contents in place instead of
            // throwing.
            val item = items.getOrNull(position) ?: return
            holder.mode.text = CableTestMode.label(item.mode)
            holder.passed.text = if (item.passed) "Pass" else "Fail"
            // The colour follows the same flag as the text: dark green for a pass and dark red for
            // a fail.
            holder.passed.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    if (item.passed) android.R.color.holo_green_dark else android.R.color.holo_red_dark
                )
            )
            holder.timestamp.text = DATE_FMT.format(Date(item.timestampMillis))
            // An empty summary shows as a dash so that the row never looks blank.
            holder.summary.text = item.summary.ifEmpty { "—" }
        } catch (e: Exception) {
            // A failure here is logged only, so the row may be left partly bound.
            Log.e(TAG, "onBindViewHolder: ${e.message}", e)
            AppLogger.error("CableTester", "Adapter onBindViewHolder: ${e.message}")
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * The list reference is kept without a copy, and `notifyDataSetChanged` makes every visible
     * row rebind against it.
     */
    fun updateItems(newItems: List<CableTestResult>) {
        try {
            items = newItems
            notifyDataSetChanged()
        } catch (e: Exception) {
            Log.e(TAG, "updateItems: ${e.message}", e)
            AppLogger.error("CableTester", "Adapter updateItems: ${e.message}")
        }
    }
}
