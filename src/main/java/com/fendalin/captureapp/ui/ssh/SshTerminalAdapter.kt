/*
 * Keeps SSH terminal output in memory and shows it in a RecyclerView, one row per line with its
 * text and an HH:mm:ss timestamp. addLine classifies text by keyword, while addInfoLine always
 * marks it as info; both append and then notify the inserted row. At bind time each line type maps
 * to a theme color. Only addLine enforces the 500-line cap.
 */
package com.fendalin.captureapp.ui.ssh

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.R
import com.google.android.material.color.MaterialColors
import com.fendalin.captureapp.databinding.ItemSshLineBinding

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SshTerminalAdapter : RecyclerView.Adapter<SshTerminalAdapter.LineViewHolder>() {

    /**
     * Index equals adapter position, so every change here must be followed by the matching notify
     * call.
     */
    private val lines: MutableList<SshLine> = mutableListOf()
    private val timeFmt = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
    private val maxLines = 500

    inner class LineViewHolder(val binding: ItemSshLineBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LineViewHolder {
        val binding = ItemSshLineBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return LineViewHolder(binding)
    }

    override fun onBindViewHolder(holder: LineViewHolder, position: Int) {
        try {
            val line = lines[position]
            holder.binding.itemSshLineText.text = line.text
            holder.binding.itemSshLineTimestamp.text =
                timeFmt.format(Date(line.timestampMs))

            // Renkler
            val color = when (line.type) {
                // Each type reads a theme attribute from the row's view and falls back to the
                // fixed color when the theme does not resolve it.
                SshLine.LineType.ERROR ->
                    MaterialColors.getColor(holder.itemView,  R.attr.colorError,
                        Color.parseColor("#FF5555"))
                SshLine.LineType.WARNING ->
                    MaterialColors.getColor(holder.itemView, com.fendalin.captureapp.R.attr.fttColorActionDanger,
                        Color.parseColor("#FFAA00"))
                SshLine.LineType.INFO ->
                    MaterialColors.getColor(holder.itemView, com.fendalin.captureapp.R.attr.fttColorInfo,
                        Color.parseColor("#55AAFF"))
                SshLine.LineType.NORMAL ->
                    MaterialColors.getColor(holder.itemView, R.attr.colorOnSurface, Color.WHITE)
            }
            holder.binding.itemSshLineText.setTextColor(color)

        } catch (e: Exception) {
            // If binding throws, the row still gets its text, or empty text when the position is
            // out of range, but keeps the color its recycled view already had.
            holder.binding.itemSshLineText.text = lines.getOrNull(position)?.text ?: ""
        }
    }

    override fun getItemCount() = lines.size

    fun addLine(text: String) {
        // Hata satırlarını tespit et
        val type = when {
            // Error keywords are tested first and case is ignored, so "Warning: upload FAILED"
            // becomes ERROR, not WARNING.
            text.contains("error", ignoreCase = true) ||
            text.contains("permission denied", ignoreCase = true) ||
            text.contains("failed", ignoreCase = true) -> SshLine.LineType.ERROR
            text.contains("warning", ignoreCase = true) -> SshLine.LineType.WARNING
            else -> SshLine.LineType.NORMAL
        }

        lines.add(SshLine(text, type = type))

        // Max satır sınırı
        if (lines.size > maxLines) {
            // When the 501st line arrives, the oldest entry is removed and reported at position 0
            // before the insert is reported at size - 1 (499), keeping positions consistent.
            lines.removeAt(0)
            notifyItemRemoved(0)
        }
        notifyItemInserted(lines.size - 1)
    }

    fun addInfoLine(text: String) {
        lines.add(SshLine(text, type = SshLine.LineType.INFO))
        notifyItemInserted(lines.size - 1)
    }

    fun clear() {
        // The size is read before clearing because the removed range must cover the old count.
        val size = lines.size
        lines.clear()
        notifyItemRangeRemoved(0, size)
    }
}
