/*
 * Shows DnsRecord rows in a RecyclerView, one item_dns_record layout per row. update swaps the
 * whole backing list and signals a full data change, so every call redraws all rows. Inflation
 * failures are logged and rethrown. Bind failures are only logged, which leaves that row showing
 * whatever it held before.
 */
package com.fendalin.captureapp.ui.dnsexplorer

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.R

class DnsResultAdapter : RecyclerView.Adapter<DnsResultAdapter.VH>() {

    private val items = mutableListOf<DnsRecord>()

    fun update(list: List<DnsRecord>) {
        // Clearing first makes update a replace, never an append; an empty list empties the view.
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        try {
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_dns_record, parent, false))
        } catch (e: Exception) {
            Log.e("DnsResultAdapter", "create: ${e.message}", e); throw e
        }

    override fun onBindViewHolder(holder: VH, position: Int) {
        try {
            val r = items[position]
            holder.type.text  = r.type
            holder.name.text  = r.name
            holder.value.text = r.value
            // A TTL of 0 or less leaves the field blank; ttl 300 shows "TTL 300s".
            holder.ttl.text   = if (r.ttl > 0) "TTL ${r.ttl}s" else ""
        } catch (e: Exception) {
            Log.e("DnsResultAdapter", "bind: ${e.message}", e)
        }
    }

    override fun getItemCount() = items.size

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val type:  TextView = view.findViewById(R.id.dnsItemType)
        val name:  TextView = view.findViewById(R.id.dnsItemName)
        val value: TextView = view.findViewById(R.id.dnsItemValue)
        val ttl:   TextView = view.findViewById(R.id.dnsItemTtl)
    }
}
