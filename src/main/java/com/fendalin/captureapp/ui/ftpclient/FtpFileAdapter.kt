package com.fendalin.captureapp.ui.ftpclient

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fendalin.captureapp.databinding.ItemFtpFileBinding

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Rows of the current remote directory. A tap hands the entry to onClick (open a folder or
 * download a file); a long press hands it with its row position to onLongClick (rename/delete).
 */
class FtpFileAdapter(
    private val onClick: (FtpFileItem) -> Unit,
    private val onLongClick: (FtpFileItem, Int) -> Unit,
) : RecyclerView.Adapter<FtpFileAdapter.VH>() {

    private val items = mutableListOf<FtpFileItem>()
    private val dateFmt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    inner class VH(val binding: ItemFtpFileBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Replaces every row; the list is copied, so later changes to the caller's list are not shown.
     */
    fun setItems(list: List<FtpFileItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /** The entry at a row position, or null when the position is outside the list. */
    fun getItem(position: Int): FtpFileItem? = items.getOrNull(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemFtpFileBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        try {
            val item = items[position]
            holder.binding.ftpFileName.text = if (item.isDirectory) "${item.name}/" else item.name
            // Folders show no size; the server reports a block size for them that means nothing here.
            holder.binding.ftpFileSize.text = if (item.isDirectory) "" else formatSize(item.size)
            holder.binding.ftpFileDate.text = if (item.lastModifiedMs > 0) dateFmt.format(Date(item.lastModifiedMs)) else ""
            holder.binding.ftpFileIcon.setImageResource(
                if (item.isDirectory) android.R.drawable.ic_menu_agenda else android.R.drawable.ic_menu_save
            )
            holder.itemView.setOnClickListener { onClick(item) }
            holder.itemView.setOnLongClickListener {
                // The current position, as earlier deletions may have shifted the row.
                val pos = holder.bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) onLongClick(item, pos)
                true
            }
        } catch (e: Exception) {
            Log.e("FtpFileAdapter", "bind: ${e.message}", e)
        }
    }

    override fun getItemCount(): Int = items.size

    companion object {
        /** 512 gives "512 B", 2048 gives "2.0 KB", 3 145 728 gives "3.0 MB". */
        fun formatSize(bytes: Long): String = when {
            bytes < 1024 -> "$bytes B"
            bytes < 1024L * 1024 -> String.format(Locale.US, "%.1f KB", bytes / 1024.0)
            bytes < 1024L * 1024 * 1024 -> String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024))
            else -> String.format(Locale.US, "%.1f GB", bytes / (1024.0 * 1024 * 1024))
        }
    }
}
