/*
 * Feeds a RecyclerView with one row per File, showing an icon, the name, a size or child count,
 * the modified time and an optional checkbox for multi-select. The adapter owns the current list,
 * its own copy of the selection and the multi-select flag; each setter replaces its piece of state
 * and rebinds every row. Rows never change the selection themselves. Clicks, long presses and
 * checkbox changes only report the file and the wanted state through onFileSelected, so a row's
 * checked state changes only after the caller passes a new selection to updateSelectedFiles.
 */
package com.fendalin.captureapp.tabs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

class FileListAdapter(
    private var files: List<File>,
    private val onFileSelected: (File, Boolean) -> Unit,
    private val onFileMenu: (File) -> Unit
) : RecyclerView.Adapter<FileListAdapter.FileViewHolder>() {

    private val selectedFiles = mutableSetOf<File>()
    private var multiSelectMode = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.file_explorer_item, parent, false)
        return FileViewHolder(view, onFileSelected, onFileMenu)
    }

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        holder.bind(files[position], selectedFiles, multiSelectMode)
    }

    override fun getItemCount() = files.size

    fun updateFiles(newFiles: List<File>) {
        files = newFiles
        notifyDataSetChanged()
    }

    /**
     * Copies into the adapter's own set, so later changes to the caller's set have no effect until
     * the next call.
     */
    fun updateSelectedFiles(selected: Set<File>) {
        selectedFiles.clear()
        selectedFiles.addAll(selected)
        notifyDataSetChanged()
    }

    fun setMultiSelectMode(enabled: Boolean) {
        multiSelectMode = enabled
        notifyDataSetChanged()
    }

    inner class FileViewHolder(
        itemView: View,
        private val onFileSelected: (File, Boolean) -> Unit,
        private val onFileMenu: (File) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes a layout lacking any of these ids fail when the row holder is created
         * rather than later during bind.
         */
        private val checkbox: CheckBox = itemView.findViewById(R.id.fileItemCheckbox)!!
        private val icon: TextView = itemView.findViewById(R.id.fileItemIcon)!!
        private val name: TextView = itemView.findViewById(R.id.fileItemName)!!
        private val size: TextView = itemView.findViewById(R.id.fileItemSize)!!
        private val date: TextView = itemView.findViewById(R.id.fileItemDate)!!
        private val moreBtn: Button = itemView.findViewById(R.id.fileItemMoreBtn)!!

        fun bind(file: File, selectedFiles: Set<File>, multiSelectMode: Boolean) {
            checkbox.visibility = if (multiSelectMode) View.VISIBLE else View.GONE
            // Detach the previous item's listener so setting the state doesn't report it for the wrong file
            checkbox.setOnCheckedChangeListener(null)
            checkbox.isChecked = selectedFiles.contains(file)

            icon.text = if (file.isDirectory) "📁" else "📄"
            name.text = file.name
            // Directories show their direct child count. listFiles returns null when a directory
            // cannot be listed, which appears as 0 items, and this reads the file system on every
            // bind.
            size.text = if (file.isDirectory) "${file.listFiles()?.size ?: 0} items" else formatFileSize(file.length())
            date.text = formatDate(file.lastModified())

            itemView.setOnClickListener {
                // Reads the adapter's live set at click time rather than at bind time, so the
                // requested state is always the opposite of the current selection.
                val isSelected = !selectedFiles.contains(file)
                onFileSelected(file, isSelected)
            }

            // Returning true consumes the long press, so the ordinary click listener does not also
            // fire and toggle the file back.
            itemView.setOnLongClickListener {
                onFileSelected(file, !selectedFiles.contains(file))
                true
            }

            checkbox.setOnCheckedChangeListener { _, isChecked ->
                onFileSelected(file, isChecked)
            }

            moreBtn.setOnClickListener {
                onFileMenu(file)
            }
        }

        private fun formatFileSize(bytes: Long): String {
            return when {
                // These are binary units with integer division, so values truncate. For example,
                // 1536 bytes shows as 1 KB and 1048575 bytes shows as 1023 KB.
                bytes < 1024L -> "$bytes B"
                bytes < 1048576L -> "${bytes / 1024} KB"
                bytes < 1073741824L -> "${bytes / 1048576} MB"
                else -> "${bytes / 1073741824} GB"
            }
        }

        private fun formatDate(milliseconds: Long): String {
            return try {
                // A new formatter is built in the device locale on each call, and any exception
                // shows Unknown instead of breaking the row.
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                sdf.format(milliseconds)
            } catch (e: Exception) {
                "Unknown"
            }
        }
    }
}
