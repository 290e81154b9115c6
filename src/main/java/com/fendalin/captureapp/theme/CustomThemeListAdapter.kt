/*
 * Shows a list of custom themes as rows with the theme name, its primary, surface and accent
 * values joined as text, and three color swatches, and passes Apply, Edit and Delete taps to
 * callbacks given by the caller. The list is empty until updateList replaces it, and each
 * replacement redraws every row.
 */
package com.fendalin.captureapp.theme

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger

class CustomThemeListAdapter(
    private val onApply: (CustomTheme) -> Unit,
    private val onEdit: (CustomTheme) -> Unit,
    private val onDelete: (CustomTheme) -> Unit
) : RecyclerView.Adapter<CustomThemeListAdapter.ViewHolder>() {

    companion object {
        private const val TAG = "CustomThemeListAdapter"
    }

    private var items: List<CustomTheme> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // An inflation failure is logged to both Log and AppLogger and then rethrown, because
        // there is no holder to return without the row view.
        return try {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_custom_theme, parent, false)
            ViewHolder(view)
        } catch (e: Exception) {
            Log.e(TAG, "onCreateViewHolder: ${e.message}", e)
            AppLogger.error(TAG, "onCreateViewHolder: ${e.message}")
            throw e
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // If the position is out of range, the holder is left with whatever it showed before.
            val theme = items.getOrNull(position) ?: return
            holder.name.text = theme.name
            holder.colors.text = listOf(theme.primaryColor, theme.surfaceColor, theme.accentColor)
                .joinToString(" · ")
            // When parseHex returns null, the swatch keeps its current background, which on a
            // reused holder may be another theme's color.
            CustomThemeManager.parseHex(theme.primaryColor)?.let { holder.primarySwatch.setBackgroundColor(it) }
            CustomThemeManager.parseHex(theme.surfaceColor)?.let { holder.surfaceSwatch.setBackgroundColor(it) }
            CustomThemeManager.parseHex(theme.accentColor)?.let { holder.accentSwatch.setBackgroundColor(it) }
            // Listeners are set again on every bind, so a reused holder reports the theme now at
            // its position and not an earlier one.
            holder.applyBtn.setOnClickListener { onApply(theme) }
            holder.editBtn.setOnClickListener { onEdit(theme) }
            holder.deleteBtn.setOnClickListener { onDelete(theme) }
        } catch (e: Exception) {
            Log.e(TAG, "onBindViewHolder position=$position: ${e.message}", e)
            AppLogger.error(TAG, "onBindViewHolder: ${e.message}")
        }
    }

    override fun getItemCount(): Int = items.size

    fun updateList(newItems: List<CustomTheme>) {
        // The whole list is replaced, with no diff against the old items.
        items = newItems
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.customThemeItemName)
        val colors: TextView = itemView.findViewById(R.id.customThemeItemColors)
        val primarySwatch: View = itemView.findViewById(R.id.customThemeItemPrimarySwatch)
        val surfaceSwatch: View = itemView.findViewById(R.id.customThemeItemSurfaceSwatch)
        val accentSwatch: View = itemView.findViewById(R.id.customThemeItemAccentSwatch)
        val applyBtn: Button = itemView.findViewById(R.id.customThemeItemApplyBtn)
        val editBtn: Button = itemView.findViewById(R.id.customThemeItemEditBtn)
        val deleteBtn: Button = itemView.findViewById(R.id.customThemeItemDeleteBtn)
    }
}
