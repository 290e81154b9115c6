/*
 * Shows either a RecyclerView or an optional empty-state view, depending on the adapter's item
 * count. bindEmptyState applies the standard list setup, then registers an adapter observer that
 * re-checks the count after change, insert and remove events. It also syncs once right away, so
 * the views are correct before any event arrives.
 */
package com.fendalin.captureapp.ui.common

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows [emptyView] when the adapter is empty; otherwise [recyclerView].
 */
object FttScrollableListHost {
    fun bindEmptyState(
        recyclerView: RecyclerView,
        emptyView: View?,
        adapter: RecyclerView.Adapter<*>,
    ) {
        // With no empty view, only the list setup runs and no observer is registered.
        if (emptyView == null) {
            FttScrollableListDefaults.applyStandardList(recyclerView)
            return
        }
        FttScrollableListDefaults.applyStandardList(recyclerView)
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = sync()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = sync()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = sync()

            // Sets the two views to opposite visibility, so exactly one of them is shown.
            private fun sync() {
                val empty = adapter.itemCount == 0
                emptyView.visibility = if (empty) View.VISIBLE else View.GONE
                recyclerView.visibility = if (empty) View.GONE else View.VISIBLE
            }
        })
        // Initial sync
        val empty = adapter.itemCount == 0
        emptyView.visibility = if (empty) View.VISIBLE else View.GONE
        recyclerView.visibility = if (empty) View.GONE else View.VISIBLE
    }
}
