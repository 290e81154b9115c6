package com.fendalin.captureapp.ui.help

import android.widget.FrameLayout
import android.widget.TextView
import com.fendalin.captureapp.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ShortcutsAdapterTest {
    @Test
    fun bindsEachRowToItsItem() {
        val items = listOf(ShortcutItem("Space", "Start", "Start timer"), ShortcutItem("R", "Reset", "Reset timer"))
        val adapter = ShortcutsAdapter(items)
        val ctx = RuntimeEnvironment.getApplication()
        ctx.setTheme(R.style.Theme_CaptureApp)
        val holder = adapter.onCreateViewHolder(FrameLayout(ctx), 0)
        adapter.onBindViewHolder(holder, 1)
        assertEquals(2, adapter.itemCount)
        assertEquals("R", holder.itemView.findViewById<TextView>(R.id.shortcutKeys).text.toString())
        assertEquals("Reset", holder.itemView.findViewById<TextView>(R.id.shortcutAction).text.toString())
        assertEquals("Reset timer", holder.itemView.findViewById<TextView>(R.id.shortcutDescription).text.toString())
    }
}
