package com.fendalin.captureapp.theme

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.databinding.ItemThemeBinding

/**
 * Rows of the Theme Manager list: theme id, version and up to four preview swatches from
 * [ThemeDisplayItem.primaryColors]. Tapping a row selects the theme, the Apply button applies it.
 */
class ThemeListAdapter(
    items: List<ThemeDisplayItem>,
    private val onItemClick: (ThemeDisplayItem) -> Unit,
    private val onApplyClick: (ThemeDisplayItem) -> Unit,
) : RecyclerView.Adapter<ThemeListAdapter.ViewHolder>() {

    companion object {
        private const val TAG = "ThemeListAdapter"
    }

    private var items: List<ThemeDisplayItem> = items

    class ViewHolder(val binding: ItemThemeBinding) : RecyclerView.ViewHolder(binding.root) {
        val swatches: List<View> = listOf(binding.itemThemeSwatch1, binding.itemThemeSwatch2, binding.itemThemeSwatch3, binding.itemThemeSwatch4)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemThemeBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A bad row is logged and left as it is, so one theme cannot break the list.
        try {
            val item = items.getOrNull(position) ?: return
            val b = holder.binding
            b.itemThemeName.text = item.id
            b.itemThemeVersion.text = "v${item.version}"
            // Themes whose colours are not cached yet show a hint instead of swatches.
            val hasPreview = item.primaryColors.isNotEmpty()
            b.itemThemeNoPreview.visibility = if (hasPreview) View.GONE else View.VISIBLE
            b.itemThemeNoPreview.text = if (hasPreview) "" else "No preview colours yet"
            b.itemThemeSwatchRow.visibility = if (hasPreview) View.VISIBLE else View.GONE
            holder.swatches.forEachIndexed { i, swatch ->
                val color = item.primaryColors.getOrNull(i)
                if (color != null) {
                    swatch.setBackgroundColor(color)
                    swatch.visibility = View.VISIBLE
                } else {
                    swatch.visibility = View.GONE
                }
            }
            // Listeners are set on every bind, so a reused row acts on the theme it now shows.
            b.root.setOnClickListener { onItemClick(item) }
            b.itemThemeApplyBtn.setOnClickListener { onApplyClick(item) }
        } catch (e: Exception) {
            Log.e(TAG, "onBindViewHolder position=$position: ${e.message}", e)
            AppLogger.error(TAG, "onBindViewHolder: ${e.message}")
        }
    }

    override fun getItemCount(): Int = items.size

    fun updateList(newItems: List<ThemeDisplayItem>) {
        items = newItems
        notifyDataSetChanged()
    }
}
