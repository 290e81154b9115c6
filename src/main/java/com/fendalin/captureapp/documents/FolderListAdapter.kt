/*
 * Shows a list of URI strings in a RecyclerView, each row giving a short name, the full string and
 * a remove button. The adapter owns the mutable list: setItems replaces it wholesale, addItem
 * appends only strings not already present, and a row's remove button deletes that entry, notifies
 * the view and then hands the removed string to onRemove.
 */
package com.fendalin.captureapp.documents

import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.databinding.ItemFolderBinding

class FolderListAdapter(
    private val items: MutableList<String> = mutableListOf(),
    private val onRemove: (String) -> Unit
) : RecyclerView.Adapter<FolderListAdapter.FolderViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder {
        val binding = ItemFolderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FolderViewHolder(binding)
    }

    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
        try {
            val uriStr = items[position]
            val displayName = try {
                // The short name is the text after the first colon of the last path segment, so a
                // segment "abc:Photos" shows "Photos"; a segment with no colon is shown whole, and
                // a null segment or a parse error falls back to the full string.
                Uri.parse(uriStr).lastPathSegment?.let {
                    // Extract just the folder name (after first colon)
                    it.substringAfter(":")
                } ?: uriStr
            } catch (e: Exception) {
                uriStr
            }
            
            holder.binding.folderName.text = displayName
            holder.binding.folderPath.text = uriStr
            
            holder.binding.folderRemoveBtn.setOnClickListener {
                // The position is read at click time rather than captured from bind, because
                // earlier removals shift rows and the bound position would then point at the wrong
                // entry.
                val current = holder.adapterPosition
                if (current != RecyclerView.NO_POSITION && current < items.size) {
                    val removed = items.removeAt(current)
                    notifyItemRemoved(current)
                    // The list and the view are updated before the callback runs, so onRemove sees
                    // the adapter already without the entry.
                    onRemove(removed)
                }
            }
        } catch (e: Exception) {
            Log.e("FolderListAdapter", "onBindViewHolder: ${e.message}", e)
        }
    }

    override fun getItemCount(): Int = items.size

    fun setItems(list: List<String>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun addItem(uri: String) {
        // Duplicates are ignored by a linear equality check on the string.
        if (!items.contains(uri)) {
            items.add(uri)
            // The new item is always last, so its index is size minus one.
            notifyItemInserted(items.size - 1)
        }
    }

    inner class FolderViewHolder(val binding: ItemFolderBinding) : RecyclerView.ViewHolder(binding.root)
}
