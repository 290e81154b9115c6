/*
 * Shows VaultEntry items in a RecyclerView as rows with a label, a short type badge, a category
 * and a masked or field-count preview, and routes each row's buttons to the three callbacks.
 * Callers pass the adapter to applyTo to attach it, then push data through update. Each bind reads
 * the entry at that position from the adapter's own list.
 */
package com.fendalin.captureapp.ui.vault

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.ui.common.FttScrollableListHost

class VaultAdapter(
    private val onEdit: (VaultEntry) -> Unit,
    private val onCopy: (VaultEntry) -> Unit,
    private val onDelete: (VaultEntry) -> Unit
) : RecyclerView.Adapter<VaultAdapter.VH>() {

    companion object {
        /**
         * Calls bindEmptyState with the list, the optional empty view and the adapter before the
         * adapter is assigned to the list.
         */
        fun applyTo(rv: RecyclerView, adapter: VaultAdapter, emptyView: View? = null) {
            FttScrollableListHost.bindEmptyState(rv, emptyView, adapter)
            rv.adapter = adapter
        }
    }

    private val items = mutableListOf<VaultEntry>()

    /**
     * Clears and refills the adapter's own list, then calls notifyDataSetChanged so every visible
     * row rebinds. An empty list leaves zero items.
     */
    fun update(list: List<VaultEntry>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! turns a missing view id into an exception while the holder is built, which
         * onCreateViewHolder logs and rethrows.
         */
        val label: TextView = view.findViewById(R.id.vaultItemLabel)!!
        val credentialType: TextView = view.findViewById(R.id.vaultItemCredentialType)!!
        val category: TextView = view.findViewById(R.id.vaultItemCategory)!!
        val preview: TextView = view.findViewById(R.id.vaultItemPreview)!!
        val btnCopy: View = view.findViewById(R.id.vaultItemCopy)!!
        val btnEdit: View = view.findViewById(R.id.vaultItemEdit)!!
        val btnDelete: View = view.findViewById(R.id.vaultItemDelete)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = try {
        VH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_vault_entry, parent, false)
        )
    } catch (e: Exception) {
        // The exception is rethrown after logging, so a failed inflate is not hidden.
        android.util.Log.e("VaultAdapter", "onCreateViewHolder: ${e.message}", e)
        throw e
    }

    /**
     * A failing bind is only logged, so the row keeps whatever the recycled holder showed before.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: VH, position: Int) { try {
        val entry = items[position]
        holder.label.text = entry.label
        // Unknown types and "generic" both show "Generic".
        holder.credentialType.text = when (entry.credentialType) {
            "ftp" -> "FTP"
            "ssh" -> "SSH"
            "api_token" -> "API"
            "wifi" -> "WiFi"
            "database" -> "DB"
            else -> "Generic"
        }
        holder.category.text = entry.category
        // Multi-field entries show a field count; single values stay masked
        val filledCount = entry.fields.values.count { it.isNotEmpty() }
        // Only non-empty values count. For example, host "h", username "" and password "p" give "2
        // fields", while one filled value shows twelve dots.
        holder.preview.text = if (filledCount > 1) "$filledCount fields" else "•".repeat(12)

        // Listeners are set again on every bind and capture this entry, so a recycled holder acts
        // on the current row.
        holder.btnCopy.setOnClickListener { onCopy(entry) }
        holder.btnEdit.setOnClickListener { onEdit(entry) }
        holder.btnDelete.setOnClickListener { onDelete(entry) }
    } catch (e: Exception) {
        android.util.Log.e("VaultAdapter", "onBindViewHolder: ${e.message}", e)
    } }

    override fun getItemCount(): Int = items.size
}
