/*
 * Checks WorkflowAdapter rows: a blank name falls back to the file name, the file line joins
 * folder and file, and the run button hands back the bound item.
 */
package com.fendalin.captureapp.ui.automationhub

import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.fendalin.captureapp.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WorkflowAdapterTest {

    @Test
    fun runButtonHandsTheBoundWorkflowAndNameFallsBackToFile() {
        val run = mutableListOf<WorkflowItem>()
        val adapter = WorkflowAdapter { run += it }
        val a = WorkflowItem("a.json", "", "daily")
        val b = WorkflowItem("b.json", "Backup", "workflows")
        adapter.update(listOf(a, b))
        val parent = FrameLayout(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_CaptureApp))
        val holder = adapter.onCreateViewHolder(parent, 0)
        adapter.bindViewHolder(holder, 0)
        assertEquals("a.json", holder.binding.workflowItemName.text.toString())
        assertEquals("daily/a.json", holder.binding.workflowItemFile.text.toString())
        // The same holder is rebound to row 1, so the click must deliver the item bound last, b.
        adapter.bindViewHolder(holder, 1)
        holder.binding.workflowItemRun.performClick()
        assertEquals(listOf(b), run)
        // An empty update clears every row.
        adapter.update(emptyList())
        assertEquals(0, adapter.itemCount)
    }
}
