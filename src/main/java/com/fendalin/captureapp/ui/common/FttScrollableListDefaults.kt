package com.fendalin.captureapp.ui.common

import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Default RecyclerView setup for internally scrolling lists.
 */
object FttScrollableListDefaults {
    /**
     * Sets a non-reversed linear layout (vertical unless horizontal is true) and lets items draw
     * into the padding while scrolling.
     */
    fun applyStandardList(
        rv: RecyclerView,
        horizontal: Boolean = false,
    ) {
        rv.layoutManager = LinearLayoutManager(
            rv.context,
            if (!horizontal) LinearLayoutManager.VERTICAL else LinearLayoutManager.HORIZONTAL,
            false,
        )
        // Item count varies, so the list is re-measured when contents change.
        rv.setHasFixedSize(false)
        rv.clipToPadding = false
    }

    /**
     * Full-width params with zero height and weight 1, so the list fills the remaining space of a vertical [LinearLayout].
     */
    fun weightedLinearLayoutParams(): LinearLayout.LayoutParams =
        LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            0,
            1f,
        )
}
