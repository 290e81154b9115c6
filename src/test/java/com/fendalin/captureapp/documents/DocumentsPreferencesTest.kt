package com.fendalin.captureapp.documents

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DocumentsPreferencesTest {

    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Test
    fun treeUrisAreStoredInOrderWithoutDuplicatesAndRemoved() {
        val prefs = DocumentsPreferences(ctx)
        prefs.addTreeUri("content://tree/a")
        prefs.addTreeUri("content://tree/b")
        prefs.addTreeUri("content://tree/a")
        prefs.addTreeUri("  ")
        assertEquals(listOf("content://tree/a", "content://tree/b"), DocumentsPreferences(ctx).getAllTreeUris())

        prefs.removeTreeUri("content://tree/a")
        assertEquals(listOf("content://tree/b"), DocumentsPreferences(ctx).getAllTreeUris())
    }

    @Test
    fun legacySingleUriIsListedAndFoldedIntoTheList() {
        ctx.getSharedPreferences("documents_prefs", Context.MODE_PRIVATE).edit()
            .putString("documents_tree_uri", "content://tree/old").commit()
        val prefs = DocumentsPreferences(ctx)
        assertEquals(listOf("content://tree/old"), prefs.getAllTreeUris())

        prefs.addTreeUri("content://tree/new")
        assertEquals(listOf("content://tree/old", "content://tree/new"), prefs.getAllTreeUris())
        prefs.removeTreeUri("content://tree/old")
        assertEquals(listOf("content://tree/new"), prefs.getAllTreeUris())
    }
}
