package com.fendalin.captureapp.voice

import android.graphics.Typeface
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.console.AppLogger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Saved recordings: name, time and transcription, with Play, Save as note, Open and Delete on
 * every row. The rows are built in code; res/ has no item layout for them.
 */
class VoiceNoteListAdapter(
    private var items: List<VoiceNoteItem>,
    private val onPlay: (VoiceNoteItem) -> Unit,
    private val onSaveAsNote: (VoiceNoteItem) -> Unit,
    private val onShare: (VoiceNoteItem) -> Unit,
    private val onDelete: (VoiceNoteItem) -> Unit
) : RecyclerView.Adapter<VoiceNoteListAdapter.ViewHolder>() {

    companion object {
        private const val TAG = "VoiceNoteListAdapter"
    }

    class ViewHolder(
        root: LinearLayout,
        val nameText: TextView,
        val detailText: TextView,
        val transcriptionText: TextView,
        val playBtn: Button,
        val noteBtn: Button,
        val shareBtn: Button,
        val deleteBtn: Button
    ) : RecyclerView.ViewHolder(root)

    /** Replaces the whole list and rebinds every row. */
    fun updateList(newItems: List<VoiceNoteItem>) {
        items = newItems
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val ctx = parent.context
        val dp = ctx.resources.displayMetrics.density
        val pad = (8 * dp).toInt()
        val root = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val name = TextView(ctx).apply { setTypeface(typeface, Typeface.BOLD); textSize = 15f }
        val detail = TextView(ctx).apply { textSize = 12f }
        val transcription = TextView(ctx).apply { textSize = 13f; maxLines = 4 }
        val buttons = LinearLayout(ctx).apply { orientation = LinearLayout.HORIZONTAL }
        fun button(label: String) = Button(ctx).apply {
            text = label
            isAllCaps = false
            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        }
        val play = button("Play")
        val note = button("Note")
        val share = button("Open")
        val delete = button("Delete")
        listOf(play, note, share, delete).forEach { buttons.addView(it) }
        listOf(name, detail, transcription, buttons).forEach { root.addView(it) }
        return ViewHolder(root, name, detail, transcription, play, note, share, delete)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val item = items[position]
            holder.nameText.text = item.name
            holder.detailText.text = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(item.timestampMs))
            val text = item.transcription?.trim().orEmpty()
            holder.transcriptionText.text = text
            holder.transcriptionText.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
            holder.playBtn.setOnClickListener { onPlay(item) }
            holder.noteBtn.setOnClickListener { onSaveAsNote(item) }
            holder.shareBtn.setOnClickListener { onShare(item) }
            holder.deleteBtn.setOnClickListener { onDelete(item) }
        } catch (e: Exception) {
            Log.e(TAG, "onBindViewHolder position=$position: ${e.message}", e)
            AppLogger.error(TAG, "onBindViewHolder: ${e.message}")
        }
    }
}
