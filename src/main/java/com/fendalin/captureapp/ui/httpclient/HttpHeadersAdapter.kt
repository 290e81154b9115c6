/*
 * Drives an editable list of HTTP header rows, backed by a mutable list of HeaderItem. Each row
 * has key and value inputs and a remove button. Text typed into a row is copied into its item only
 * when that input loses focus, and getHeaders reads the items, not the views. setHeaders replaces
 * all rows, addHeader appends a blank one, and the remove button deletes its own row.
 */
package com.fendalin.captureapp.ui.httpclient

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.databinding.ItemHttpHeaderBinding

class HttpHeadersAdapter(
    private val items: MutableList<HeaderItem> = mutableListOf()
) : RecyclerView.Adapter<HttpHeadersAdapter.HeaderViewHolder>() {

    inner class HeaderViewHolder(val binding: ItemHttpHeaderBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
        val b = ItemHttpHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return HeaderViewHolder(b)
    }

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        try {
            val item = items[position]
            holder.binding.headerKeyInput.setText(item.key)
            holder.binding.headerValueInput.setText(item.value)
            // Writes back only on focus loss, so text in a field that still has focus is not yet
            // in items when getHeaders runs.
            holder.binding.headerKeyInput.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) item.key = holder.binding.headerKeyInput.text.toString()
            }
            holder.binding.headerValueInput.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) item.value = holder.binding.headerValueInput.text.toString()
            }
            holder.binding.headerRemoveBtn.setOnClickListener {
                // Reads the holder's position at click time, since earlier removals shift the
                // rows. The check skips positions that are stale or out of range.
                val pos = holder.adapterPosition
                if (pos != RecyclerView.NO_POSITION && pos < items.size) {
                    items.removeAt(pos)
                    notifyItemRemoved(pos)
                }
            }
        } catch (_: Exception) {}
    }

    override fun getItemCount(): Int = items.size

    fun addHeader() {
        items.add(HeaderItem("", ""))
        notifyItemInserted(items.size - 1)
    }

    fun getHeaders(): Map<String, String> =
        items.filter { it.key.isNotBlank() }.associate { it.key.trim() to it.value.trim() }

    fun setHeaders(headers: Map<String, String>) {
        items.clear()
        headers.forEach { (k, v) -> items.add(HeaderItem(k, v)) }
        notifyDataSetChanged()
    }
}
