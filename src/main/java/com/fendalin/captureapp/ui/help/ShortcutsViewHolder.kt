/*
 * Holds the three text views of one shortcut row, looked up once when the holder is created. bind
 * copies a ShortcutItem's keys, action and description into them, so a recycled row shows only the
 * new item's text.
 */
package com.fendalin.captureapp.ui.help

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.R

class ShortcutsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val keysText: TextView = itemView.findViewById(R.id.shortcutKeys)
    private val actionText: TextView = itemView.findViewById(R.id.shortcutAction)
    private val descriptionText: TextView = itemView.findViewById(R.id.shortcutDescription)

    fun bind(shortcut: ShortcutItem) {
        keysText.text = shortcut.keys
        actionText.text = shortcut.action
        descriptionText.text = shortcut.description
    }
}
