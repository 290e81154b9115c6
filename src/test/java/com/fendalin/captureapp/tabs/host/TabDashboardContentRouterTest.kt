/*
 * Checks which view TabDashboardContentRouter.route shows for a tab config item and which callback
 * it fires; the three lambdas record the shown view, the loaded slug and the id whose native logic
 * runs. Native items show their mapped view, or home when the id is unknown. Html items with a
 * slug and a dynamic view show that view and load the slug. An empty slug or a missing dynamic
 * view opens the item natively.
 */
package com.fendalin.captureapp.tabs.host

import android.view.View
import org.robolectric.RuntimeEnvironment
import com.fendalin.captureapp.config.FttConfigApiClient.TabConfigItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TabDashboardContentRouterTest {

    private val ctx = RuntimeEnvironment.getApplication()
    private val home = View(ctx)
    private val notes = View(ctx)
    private val dynamic = View(ctx)
    private val shown = mutableListOf<View>()
    private val loaded = mutableListOf<String>()
    private val logic = mutableListOf<String>()

    private fun route(item: TabConfigItem, dynamicView: View? = dynamic) = TabDashboardContentRouter.route(
        item, mapOf("notesTab" to notes), home, dynamicView, { shown += it }, { loaded += it }, { logic += it },
    )

    /**
     * Only id, type and slug vary; the second field repeats the id and the rest are fixed.
     */
    private fun item(id: String, type: String = "native", slug: String? = null) = TabConfigItem(id, id, "", 0, type, slug, 0)

    @Test
    fun nativeTabsShowTheirViewOrHomeAndRunTheirLogic() {
        route(item("notesTab"))
        route(item("unknownTab"))
        assertEquals(listOf(notes, home), shown)
        assertEquals(listOf("notesTab", "unknownTab"), logic)
        assertEquals(emptyList<String>(), loaded)
    }

    @Test
    fun webContentLoadsTheSlugInTheDynamicView() {
        // The slug is trimmed before loading, so the spaces around it never reach the loader.
        route(item("newsTab", type = "html", slug = " news "))
        assertSame(dynamic, shown.single())
        assertEquals(listOf("news"), loaded)
        assertEquals(emptyList<String>(), logic)
    }

    @Test
    fun webContentWithoutSlugOrSurfaceOpensNatively() {
        route(item("notesTab", type = "html", slug = ""))
        route(item("notesTab", type = "html", slug = "x"), dynamicView = null)
        assertEquals(listOf(notes, notes), shown)
        assertEquals(emptyList<String>(), loaded)
    }
}
