/*
 * A RecyclerView adapter shows one row per scanned Wi-Fi network. submitList replaces a snapshot
 * of the items and rebinds every row. onBindViewHolder looks up the item by position, and
 * ViewHolder.bind formats its fields into cached TextViews. Errors during binding are logged and
 * swallowed, while errors during inflation are rethrown.
 */
package com.fendalin.captureapp.wireless

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger

class WiFiNetworksAdapter(
    private var items: List<WifiNetworkItem> = emptyList()
) : RecyclerView.Adapter<WiFiNetworksAdapter.ViewHolder>() {

    /**
     * Looks up the row's TextViews once per inflated view, so rebinding a recycled row does no
     * further lookups.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ssidText: TextView = itemView.findViewById(R.id.wifiItemSsid)
        private val signalBarsText: TextView = itemView.findViewById(R.id.wifiItemSignalBars)
        private val signalText: TextView = itemView.findViewById(R.id.wifiItemSignal)
        private val securityText: TextView = itemView.findViewById(R.id.wifiItemSecurity)
        private val bandText: TextView = itemView.findViewById(R.id.wifiItemBand)
        private val frequencyText: TextView = itemView.findViewById(R.id.wifiItemFrequency)
        private val bssidText: TextView = itemView.findViewById(R.id.wifiItemBssid)

        fun bind(item: WifiNetworkItem) {
            try {
                ssidText.text = item.ssid
                signalBarsText.text = item.signalBars
                // The raw dBm value is shown unchanged, for example -67 becomes "-67 dBm";
                // signalBars is already a ready-made string.
                signalText.text = "${item.signalDbm} dBm"
                securityText.text = item.security
                bandText.text = item.band
                frequencyText.text = "Freq: ${item.frequencyMhz} MHz"
                bssidText.text = "BSSID: ${item.bssid}"
            } catch (e: Exception) {
                Log.e("WiFiNetworksAdapter.VH", "bind: ${e.message}", e)
                AppLogger.error("WiFiNetworksAdapter", "ViewHolder.bind: ${e.message}")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return try {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_wifi_network, parent, false)
            ViewHolder(view)
        } catch (e: Exception) {
            Log.e("WiFiNetworksAdapter", "onCreateViewHolder: ${e.message}", e)
            AppLogger.error("WiFiNetworksAdapter", "onCreateViewHolder: ${e.message}")
            // The exception is rethrown because the method has to return a holder and has no
            // fallback view.
            throw e
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // If the position is out of range, the holder keeps whatever text it last showed.
            val item = items.getOrNull(position) ?: return
            holder.bind(item)
        } catch (e: Exception) {
            Log.e("WiFiNetworksAdapter", "onBindViewHolder position=$position: ${e.message}", e)
            AppLogger.error("WiFiNetworksAdapter", "onBindViewHolder: ${e.message}")
            // Puts a dash in the SSID slot; the inner try stops a second failure from escaping the
            // bind.
            try { holder.itemView.findViewById<TextView>(R.id.wifiItemSsid)?.text = "—" } catch (_: Exception) { }
        }
    }

    override fun getItemCount(): Int = items.size

    fun submitList(newItems: List<WifiNetworkItem>) {
        // toList keeps a separate copy, so later changes to the caller's list do not show until
        // the next submitList.
        items = newItems.toList()
        // Rebinds every visible row without diffing.
        notifyDataSetChanged()
    }
}
