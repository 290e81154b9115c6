/*
 * Shows a list of NetworkInterfaceItem rows in a RecyclerView. onCreateViewHolder inflates one row
 * layout, and ViewHolder caches its text views. onBindViewHolder then looks up the item for a
 * position and passes it to bind, which fills the fixed fields and shows or hides the optional
 * ones. updateItems swaps the whole list and redraws every row.
 */
package com.fendalin.captureapp.network

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendalin.captureapp.R

class NetworkInterfaceAdapter(
    private var items: List<NetworkInterfaceItem> = emptyList()
) : RecyclerView.Adapter<NetworkInterfaceAdapter.ViewHolder>() {

    /**
     * Views are looked up once per inflated row, so rebinding a recycled holder only sets text and
     * visibility.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.itemInterfaceName)
        val statusText: TextView = itemView.findViewById(R.id.itemInterfaceStatus)
        val ipsText: TextView = itemView.findViewById(R.id.itemInterfaceIps)
        val macText: TextView = itemView.findViewById(R.id.itemInterfaceMac)
        val mtuText: TextView = itemView.findViewById(R.id.itemInterfaceMtu)
        val ipv6Text: TextView = itemView.findViewById(R.id.itemInterfaceIpv6)
        val linkSpeedText: TextView = itemView.findViewById(R.id.itemInterfaceLinkSpeed)
        val gatewayText: TextView = itemView.findViewById(R.id.itemInterfaceGateway)
        val dnsText: TextView = itemView.findViewById(R.id.itemInterfaceDns)
        val vpnBadge: TextView = itemView.findViewById(R.id.itemInterfaceVpnBadge)

        fun bind(item: NetworkInterfaceItem) {
            try {
                // An empty displayName falls back to name, e.g. displayName "" with name "wlan0"
                // shows "wlan0".
                nameText.text = item.displayName.ifEmpty { item.name }
                statusText.text = item.status
                ipsText.text = item.ips
                macText.text = "MAC: ${item.mac}"
                mtuText.text = "MTU: ${item.mtu}"

                // Every optional row sets both branches because holders are reused; without the
                // GONE branch a recycled row would keep the previous item's text.
                if (item.ipv6Addresses.isNotEmpty()) {
                    ipv6Text.visibility = View.VISIBLE
                    // The separator indents later addresses by six spaces, the width of "IPv6: ",
                    // so each address after the first starts on its own line under the first.
                    ipv6Text.text = "IPv6: ${item.ipv6Addresses.joinToString("\n      ")}"
                } else {
                    ipv6Text.visibility = View.GONE
                }

                // linkSpeedMbps defaults to -1, so zero or any negative value hides the row.
                if (item.linkSpeedMbps > 0) {
                    linkSpeedText.visibility = View.VISIBLE
                    linkSpeedText.text = "Link: ${item.linkSpeedMbps} Mbps"
                } else {
                    linkSpeedText.visibility = View.GONE
                }

                // Hidden both for an empty gateway and for the literal text "Unknown".
                if (item.gatewayAddress.isNotEmpty() && item.gatewayAddress != "Unknown") {
                    gatewayText.visibility = View.VISIBLE
                    gatewayText.text = "GW: ${item.gatewayAddress}"
                } else {
                    gatewayText.visibility = View.GONE
                }

                if (item.dnsServers.isNotEmpty()) {
                    dnsText.visibility = View.VISIBLE
                    dnsText.text = "DNS: ${item.dnsServers.joinToString(", ")}"
                } else {
                    dnsText.visibility = View.GONE
                }

                vpnBadge.visibility = if (item.isVpn) View.VISIBLE else View.GONE
            } catch (e: Exception) {
                Log.e("NetworkInterfaceAdapter.VH", "bind: ${e.message}", e)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return try {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_network_interface, parent, false)
            ViewHolder(view)
        } catch (e: Exception) {
            Log.e("NetworkInterfaceAdapter", "onCreateViewHolder: ${e.message}", e)
            // Rethrown because this method must either return a holder or fail.
            throw e
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // getOrNull skips positions outside the list and leaves the holder unchanged.
            items.getOrNull(position)?.let(holder::bind)
        } catch (e: Exception) {
            Log.e("NetworkInterfaceAdapter", "onBindViewHolder position=$position: ${e.message}", e)
            try {
                // The error text goes into the name field; a second failure here is ignored.
                holder.nameText.text = holder.itemView.context.getString(R.string.error_loading_item)
            } catch (ignored: Exception) { }
        }
    }

    override fun getItemCount(): Int = items.size

    fun updateItems(newItems: List<NetworkInterfaceItem>) {
        // The given list is kept as is, and notifyDataSetChanged rebinds every visible row without
        // comparing old and new items.
        items = newItems
        notifyDataSetChanged()
    }
}
