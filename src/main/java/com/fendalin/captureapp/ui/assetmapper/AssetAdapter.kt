/*
 * Shows a list of AssetProfile rows in a RecyclerView and passes row taps and delete-button taps
 * to the two callbacks given at construction. The list only changes through update, which replaces
 * all items and redraws every row. Each inflated row looks up its four views once in VH, and
 * binding fills them from the item at that position.
 */
package com.fendalin.captureapp.ui.assetmapper

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendalin.captureapp.R

class AssetAdapter(
    private val onClick: (AssetProfile) -> Unit,
    private val onDelete: (AssetProfile) -> Unit,
) : RecyclerView.Adapter<AssetAdapter.VH>() {

    /**
     * Only update writes to this list; binding and getItemCount read it, so the adapter reflects
     * the last list passed in.
     */
    private val items = mutableListOf<AssetProfile>()

    fun update(list: List<AssetProfile>) {
        items.clear()
        items.addAll(list)
        // A full refresh rather than per-item notifications, so every visible row is rebound after
        // each update.
        notifyDataSetChanged()
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val name      : TextView = view.findViewById(R.id.assetItemName)!!
        val barcode   : TextView = view.findViewById(R.id.assetItemBarcode)!!
        val info      : TextView = view.findViewById(R.id.assetItemInfo)!!
        val deleteBtn : View     = view.findViewById(R.id.assetItemDelete)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        try {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_asset, parent, false)
            VH(v)
        } catch (e: Exception) {
            Log.e("AssetAdapter", "create: ${e.message}", e)
            // The error is rethrown after logging because there is no fallback holder to return.
            throw e
        }

    override fun onBindViewHolder(holder: VH, position: Int) {
        try {
            val a = items[position]
            holder.name.text    = a.name.ifEmpty { "Unnamed Asset" }
            holder.barcode.text = a.barcode
            // Builds the info text, for example category "Laptop", model "X1" and an empty
            // location gives "Laptop · X1". An empty category with model "X1" gives text starting
            // with " · X1".
            holder.info.text    = buildString {
                if (a.category.isNotEmpty()) append(a.category)
                if (a.model.isNotEmpty())    append(" · ${a.model}")
                if (a.location.isNotEmpty()) append(" · ${a.location}")
            }
            holder.itemView.setOnClickListener { onClick(a) }
            holder.deleteBtn.setOnClickListener { onDelete(a) }
        } catch (e: Exception) {
            // A failed bind is only logged, so the row keeps whatever text and listeners it held
            // before.
            Log.e("AssetAdapter", "bind: ${e.message}", e)
        }
    }

    override fun getItemCount(): Int = items.size
}
