package com.fendalin.captureapp.settings

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * Applies big-tap-mode styling (larger text, taller buttons, wider margins/padding) to tab grids and the FAB.
 */
object BigTapModeHelper {

    private const val MARGIN_DP_NORMAL = 4
    private const val MARGIN_DP_BIG = 8
    private const val MIN_HEIGHT_DP_NORMAL = 40
    private const val MIN_HEIGHT_DP_BIG = 48
    /** Smaller text by default; bigger only when big tap mode is on. */
    private const val TEXT_SIZE_SP_NORMAL = 12f
    private const val TEXT_SIZE_SP_BIG = 16f

    /** Applies sizing to a GridLayout or RecyclerView (tab list). */
    fun applyToGrid(grid: View, enabled: Boolean) {
        // Views that are neither GridLayout nor RecyclerView are left unchanged.
        when (grid) {
            is GridLayout -> applyToGridLayout(grid, enabled)
            is RecyclerView -> applyToTabRecyclerView(grid, enabled)
        }
    }

    private fun applyToGridLayout(grid: GridLayout, enabled: Boolean) {
        val density = grid.context.resources.displayMetrics.density
        val textSizeSp = if (enabled) TEXT_SIZE_SP_BIG else TEXT_SIZE_SP_NORMAL
        // Converts dp to px, truncating: 8 dp at density 2.0 gives 16 px, and 4 dp at 1.5 gives 6
        // px.
        val marginPx = ((if (enabled) MARGIN_DP_BIG else MARGIN_DP_NORMAL) * density).toInt()
        val minHeightPx = ((if (enabled) MIN_HEIGHT_DP_BIG else MIN_HEIGHT_DP_NORMAL) * density).toInt()
        for (i in 0 until grid.childCount) {
            // Only Button children are resized. Any other child in the grid keeps its size and
            // margins.
            val child = grid.getChildAt(i) as? Button ?: continue
            child.textSize = textSizeSp
            child.minimumHeight = minHeightPx
            (child.layoutParams as? ViewGroup.MarginLayoutParams)?.let { lp ->
                lp.setMargins(marginPx, marginPx, marginPx, marginPx)
                // Reassigning the same params object requests a new layout, so the changed margins
                // take effect.
                child.layoutParams = lp
            }
        }
    }

    /** Padding-based gutters for tab list RecyclerView (uniform grid). */
    private fun applyToTabRecyclerView(recyclerView: RecyclerView, enabled: Boolean) {
        val density = recyclerView.context.resources.displayMetrics.density
        val padding = ((if (enabled) MARGIN_DP_BIG else MARGIN_DP_NORMAL) * density).toInt()
        // Spacing comes from the list's own padding. The item views themselves are never resized
        // here.
        recyclerView.setPadding(padding, padding, padding, padding)
    }

    /** Sets the FAB size to 56 dp when enabled, 48 dp otherwise. */
    fun applyToFab(fab: View?, enabled: Boolean) {
        if (fab == null) return
        val density = fab.context.resources.displayMetrics
        // 56 dp at density 3.0 gives 168 px. Width and height are both set, so the FAB stays
        // square.
        val minSizePx = (if (enabled) 56f else 48f).let { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, it, density).toInt() }
        // A view without layout params, for example one not yet added to a parent, is left
        // unchanged.
        val params = fab.layoutParams ?: return
        params.width = minSizePx
        params.height = minSizePx
        fab.layoutParams = params
    }
}
