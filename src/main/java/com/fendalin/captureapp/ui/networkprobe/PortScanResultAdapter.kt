/*
 * Feeds port-scan results into a RecyclerView, keeping every result in one list and showing a
 * filtered copy in another. addResult appends to the full list and, unless the live-only flag is
 * on and the status isn't "OPEN", also appends to the shown list with a single insert
 * notification. setLiveOnlyFilter rebuilds the shown list from the full one, so hidden CLOSED or
 * FILTERED results reappear when the flag is turned off. Binding and item count read only the
 * shown list, and the lists are changed without locking, so calls belong on the thread that owns
 * the RecyclerView.
 */
package com.fendalin.captureapp.ui.networkprobe

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.color.MaterialColors
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger

class PortScanResultAdapter : RecyclerView.Adapter<PortScanResultAdapter.ViewHolder>() {

    /** Lista completa — include chiuse/filtrate */
    private val allItems = mutableListOf<PortScanResult>()

    /** Lista visibile nella UI (filtrata secondo [liveOnly]) */
    private val displayedItems = mutableListOf<PortScanResult>()

    /**
     * Starts off, so every result is shown until setLiveOnlyFilter(true) is called.
     */
    private var liveOnly: Boolean = false

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val statusText: TextView = itemView.findViewById(R.id.portScanResultStatus)
        private val portText: TextView = itemView.findViewById(R.id.portScanResultPort)
        private val serviceText: TextView = itemView.findViewById(R.id.portScanResultService)
        private val ipText: TextView = itemView.findViewById(R.id.portScanResultIp)
        private val rttText: TextView = itemView.findViewById(R.id.portScanResultRtt)

        fun bind(item: PortScanResult) {
            try {
                statusText.text = item.status
                portText.text = item.port.toString()
                serviceText.text = item.serviceName
                ipText.text = item.ip
                // Negative times render as a dash, so 0 shows "0ms" while -1 shows "—".
                rttText.text = if (item.responseTimeMs >= 0) "${item.responseTimeMs}ms" else "—"

                // Each color falls back when the theme lacks its attribute: success falls back to
                // colorSecondary and then transparent, error falls back to success, and warning
                // and muted fall back to error.
                val successColor = MaterialColors.getColor(
                    itemView,
                    R.attr.fttColorSuccess,
                    MaterialColors.getColor(itemView, com.google.android.material.R.attr.colorSecondary, android.graphics.Color.TRANSPARENT)
                )
                val errorColor = MaterialColors.getColor(
                    itemView,
                    com.google.android.material.R.attr.colorError,
                    successColor
                )
                val warningColor = MaterialColors.getColor(itemView, R.attr.fttColorActionRefresh, errorColor)
                val mutedColor = MaterialColors.getColor(itemView, R.attr.fttColorMuted, errorColor)

                // Status strings must match exactly; any other value, such as lowercase "open",
                // gets the muted text color and a transparent background. Alpha 26 out of 255
                // makes the row tint about 10% opaque.
                val (dotColor, bgColor) = when (item.status) {
                    "OPEN"     -> successColor to ColorUtils.setAlphaComponent(successColor, 26)
                    "CLOSED"   -> errorColor  to ColorUtils.setAlphaComponent(errorColor, 26)
                    "FILTERED" -> warningColor   to ColorUtils.setAlphaComponent(warningColor, 26)
                    else       -> mutedColor  to android.graphics.Color.TRANSPARENT
                }

                statusText.setTextColor(dotColor)
                // The background is set on every bind, transparent included, so a recycled row
                // never keeps the previous item's tint.
                itemView.setBackgroundColor(bgColor)
            } catch (e: Exception) {
                // Bind errors are logged and swallowed, so a failing row can be left partly filled
                // instead of crashing the list.
                Log.e("PortScanResultAdapter.VH", "bind: ${e.message}", e)
                AppLogger.error("PortScanResultAdapter", "ViewHolder.bind: ${e.message}")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return try {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_port_scan_result, parent, false)
            ViewHolder(view)
        } catch (e: Exception) {
            Log.e("PortScanResultAdapter", "onCreateViewHolder: ${e.message}", e)
            AppLogger.error("PortScanResultAdapter", "onCreateViewHolder: ${e.message}")
            // Rethrown because there is no ViewHolder to return when inflation fails.
            throw e
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // An out-of-range position returns without binding, leaving the row as it was.
            holder.bind(displayedItems.getOrNull(position) ?: return)
        } catch (e: Exception) {
            Log.e("PortScanResultAdapter", "onBindViewHolder position=$position: ${e.message}", e)
            AppLogger.error("PortScanResultAdapter", "onBindViewHolder: ${e.message}")
        }
    }

    override fun getItemCount(): Int = displayedItems.size

    /**
     * Aggiunge un risultato. Se liveOnly è attivo, mostra solo i risultati OPEN.
     * I risultati CLOSED/FILTERED vengono comunque salvati in allItems.
     */
    fun addResult(result: PortScanResult) {
        allItems.add(result)
        // With live-only on, a CLOSED result is stored but not shown; for example, port 22 OPEN
        // and port 23 CLOSED leave one visible row and two stored results.
        val shouldDisplay = !liveOnly || result.status == "OPEN"
        if (shouldDisplay) {
            displayedItems.add(result)
            // The new item's index is the last position, which is valid because it was just
            // appended.
            notifyItemInserted(displayedItems.size - 1)
        }
    }

    /**
     * Imposta o rimuove il filtro "solo live" (porte OPEN).
     * Ricostruisce la lista visibile senza toccare allItems.
     */
    fun setLiveOnlyFilter(enabled: Boolean) {
        liveOnly = enabled
        rebuildDisplayed()
    }

    /**
     * Se true, la lista mostra solo i risultati OPEN.
     */
    fun isLiveOnly(): Boolean = liveOnly

    /**
     * Svuota completamente la lista (allItems e displayedItems) e notifica la UI con un singolo evento batch.
     */
    fun clear() {
        // The size is read before clearing because the removal notice needs the number of rows
        // that were shown; an empty list sends a zero-length range.
        val size = displayedItems.size
        allItems.clear()
        displayedItems.clear()
        notifyItemRangeRemoved(0, size)
    }

    /**
     * Ricostruisce displayedItems da allItems in base al filtro corrente e notifica la UI.
     */
    private fun rebuildDisplayed() {
        displayedItems.clear()
        val source = if (liveOnly) allItems.filter { it.status == "OPEN" } else allItems
        displayedItems.addAll(source)
        // A full refresh is used because toggling the filter can add or remove rows anywhere, not
        // just at the end.
        notifyDataSetChanged()
    }
}
