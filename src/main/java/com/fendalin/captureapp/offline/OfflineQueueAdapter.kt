package com.fendalin.captureapp.offline

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.databinding.ItemOfflineNoteBinding
import com.fendalin.captureapp.notes.Note

/**
 * Notes waiting to be sent to the notes API (the Notes tab's offline queue). A row shows the
 * title, a one-line snippet, when it was saved and its sync state; a tap shows the full body.
 */
class OfflineQueueAdapter(notes: List<Note>) : RecyclerView.Adapter<OfflineQueueAdapter.ViewHolder>() {

    companion object {
        private const val TAG = "OfflineQueueAdapter"
        private const val SNIPPET_LENGTH = 80

        /** First line-joined [SNIPPET_LENGTH] characters of the body, "…" when cut, "—" when empty. */
        internal fun snippet(body: String): String {
            val flat = body.replace("\n", " ").trim()
            if (flat.isEmpty()) return "—"
            return if (flat.length > SNIPPET_LENGTH) flat.take(SNIPPET_LENGTH) + "…" else flat
        }

        internal fun statusText(note: Note): String = when {
            !note.remoteId.isNullOrBlank() -> "Pending sync · Remote ID ${note.remoteId}"
            else -> "Pending sync · Local only"
        }
    }

    private var items: List<Note> = notes.toList()
    /** Expanded rows, keyed by note id so the state follows the note across updates. */
    private val expandedIds = mutableSetOf<String>()

    class ViewHolder(val binding: ItemOfflineNoteBinding) : RecyclerView.ViewHolder(binding.root)

    /** Replaces the list; ids no longer present lose their expanded state. */
    fun updateList(notes: List<Note>) {
        items = notes.toList()
        expandedIds.retainAll(items.map { it.id }.toSet())
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemOfflineNoteBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val note = items[position]
            val b = holder.binding
            val expanded = note.id in expandedIds
            b.itemOfflineNoteTitle.text = note.title.ifBlank { "Untitled" }
            b.itemOfflineNoteBody.text = snippet(note.body)
            b.itemOfflineNoteBodyFull.text = note.body.ifBlank { "—" }
            b.itemOfflineNoteBody.visibility = if (expanded) View.GONE else View.VISIBLE
            b.itemOfflineNoteBodyFull.visibility = if (expanded) View.VISIBLE else View.GONE
            b.itemOfflineNoteCreated.text = "Saved: ${note.createdAt.ifBlank { "—" }}"
            b.itemOfflineNoteStatus.text = statusText(note)
            holder.itemView.setOnClickListener {
                if (!expandedIds.remove(note.id)) expandedIds.add(note.id)
                notifyItemChanged(holder.bindingAdapterPosition)
            }
        } catch (e: Exception) {
            Log.e(TAG, "onBindViewHolder position=$position: ${e.message}", e)
            AppLogger.error(TAG, "onBindViewHolder: ${e.message}")
        }
    }
}
