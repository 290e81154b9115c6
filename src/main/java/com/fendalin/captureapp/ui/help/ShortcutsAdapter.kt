package com.fendalin.captureapp.ui.help

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.R

/**
 * Shows a fixed list of shortcut rows, one shortcut_item card each. The list is never changed
 * after construction.
 */
class ShortcutsAdapter(private val shortcuts: List<ShortcutItem>) : RecyclerView.Adapter<ShortcutsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShortcutsViewHolder =
        ShortcutsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.shortcut_item, parent, false))

    override fun onBindViewHolder(holder: ShortcutsViewHolder, position: Int) {
        holder.bind(shortcuts[position])
    }

    override fun getItemCount(): Int = shortcuts.size
}
