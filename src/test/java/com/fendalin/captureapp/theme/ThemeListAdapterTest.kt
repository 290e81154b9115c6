/*
 * Binds rows of ThemeListAdapter into a plain FrameLayout to check the swatches, the no-preview
 * label, the row and apply callbacks, and list replacement. The first item carries two cached
 * colours and the second none. So the row's four swatch views show two visible and then two gone,
 * and the no-preview label appears only for the item without colours.
 */
package com.fendalin.captureapp.theme

import android.view.View
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThemeListAdapterTest {

    private val parent = FrameLayout(RuntimeEnvironment.getApplication())
    private val clicked = mutableListOf<String>()
    private val applied = mutableListOf<String>()
    private val adapter = ThemeListAdapter(
        listOf(ThemeDisplayItem("ocean", "2.0", listOf(0xFF0000FF.toInt(), 0xFF00FF00.toInt())), ThemeDisplayItem("plain", "1.0", emptyList())),
        { clicked += it.id },
        { applied += it.id },
    )

    /**
     * Creates a fresh holder and binds it, so each call reflects only the given position.
     */
    private fun bind(position: Int) = adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, position) }

    @Test
    fun rowShowsSwatchesOnlyForCachedColours() {
        val withColours = bind(0)
        assertEquals("ocean", withColours.binding.itemThemeName.text.toString())
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE), withColours.swatches.map { it.visibility })
        assertEquals(View.GONE, withColours.binding.itemThemeNoPreview.visibility)
        assertEquals(View.VISIBLE, bind(1).binding.itemThemeNoPreview.visibility)
    }

    @Test
    fun rowTapSelectsAndApplyButtonApplies() {
        val holder = bind(1)
        // A row tap goes to the first callback and the apply button to the second, each receiving
        // the bound item.
        holder.binding.root.performClick()
        holder.binding.itemThemeApplyBtn.performClick()
        assertEquals(listOf("plain"), clicked)
        assertEquals(listOf("plain"), applied)
    }

    @Test
    fun updateListReplacesTheRows() {
        adapter.updateList(listOf(ThemeDisplayItem("x", "1", emptyList())))
        assertEquals(1, adapter.itemCount)
        assertEquals("x", bind(0).binding.itemThemeName.text.toString())
    }
}
