/*
 * Tests CameraPhotoHistoryAdapter's selection mode, its deletion of selected photos and its
 * zipFiles helper against a fresh CameraPhotoHistoryRepository. The tap callback records entries
 * in clicked, and the selection callback appends each new count to selectionCounts, so the tests
 * assert the sequence of counts. Rows are made by calling onCreateViewHolder and onBindViewHolder
 * directly with a FrameLayout parent; no RecyclerView is involved.
 */
package com.fendalin.captureapp.camera

import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.fendalin.captureapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
class CameraPhotoHistoryAdapterTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Rows are inflated through the app theme wrapped around the application context.
     */
    private val ctx = ContextThemeWrapper(app, R.style.Theme_CaptureApp)
    private val selectionCounts = mutableListOf<Int>()
    private val clicked = mutableListOf<CameraPhotoHistoryEntry>()
    private lateinit var repo: CameraPhotoHistoryRepository

    @Before
    fun freshRepository() {
        // The repository is a process-wide singleton; each test starts from a new one.
        CameraPhotoHistoryRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        repo = CameraPhotoHistoryRepository.getInstance(app)
    }

    private fun photo(name: String): CameraPhotoHistoryEntry {
        // Each photo is a real 64-byte file in the cache dir. The 2 ms pause keeps the entries'
        // times apart.
        val f = File(app.cacheDir, name).apply { writeBytes(ByteArray(64) { 1 }) }
        Thread.sleep(2)
        return repo.add(CameraPhotoInfo.from(f.absolutePath, "phone"))!!
    }

    private fun adapter() = CameraPhotoHistoryAdapter(ctx, { clicked.add(it) }, { selectionCounts.add(it) })

    private fun row(adapter: CameraPhotoHistoryAdapter, position: Int) =
        adapter.onCreateViewHolder(FrameLayout(ctx), 0).also { adapter.onBindViewHolder(it, position) }.itemView

    @Test
    fun longPressSelectsTapsToggleAndEmptySelectionEndsTheMode() {
        listOf("a.jpg", "b.jpg", "c.jpg").forEach { photo(it) }
        val adapter = adapter()
        adapter.updatePhotos(repo.getAllBySource("phone"))

        // Outside selection mode a tap goes to the click callback.
        row(adapter, 0).performClick()
        assertEquals(1, clicked.size)
        assertFalse(adapter.isSelectionMode)

        // The long press starts selection with row 0 (count 1), and a tap on row 1 adds it (count
        // 2). That tap is not reported as a click.
        row(adapter, 0).performLongClick()
        row(adapter, 1).performClick()
        assertTrue(adapter.isSelectionMode)
        assertEquals(listOf(1, 2), selectionCounts)
        assertEquals(1, clicked.size)

        // Deselecting both rows drops the count to 0, which ends selection mode.
        row(adapter, 0).performClick()
        row(adapter, 1).performClick()
        assertFalse(adapter.isSelectionMode)
        assertEquals(0, selectionCounts.last())

        adapter.selectAll()
        assertEquals(3, selectionCounts.last())
        // Photos that leave the list leave the selection.
        adapter.updatePhotos(repo.getAllBySource("phone").drop(1))
        assertEquals(2, selectionCounts.last())
        assertEquals(2, adapter.getSelectedEntries().size)
    }

    @Test
    fun deleteSelectedRemovesFilesAndHistoryEntries() {
        val keep = photo("keep.jpg")
        val gone = photo("gone.jpg")
        val adapter = adapter()
        adapter.updatePhotos(repo.getAllBySource("phone"))
        // Position 0 holds gone, the photo added last, which the next assertion confirms.
        row(adapter, 0).performLongClick()
        val selected = adapter.getSelectedEntries().single()
        assertEquals(gone.id, selected.id)

        // deleteSelected returns the number of entries removed. The file and the history entry are
        // checked only after the main looper idles, so part of the work is posted.
        assertEquals(1, adapter.deleteSelected())
        ShadowLooper.idleMainLooper()
        assertFalse(File(gone.photo.photoPath).exists())
        assertTrue(File(keep.photo.photoPath).exists())
        assertEquals(listOf(keep.id), repo.getAll().map { it.id })
        assertFalse(adapter.isSelectionMode)
        assertEquals(0, selectionCounts.last())
    }

    @Test
    fun zipFilesWritesEachFileOnceUnderAUniqueName() {
        val d1 = File(app.cacheDir, "d1").apply { mkdirs() }
        val d2 = File(app.cacheDir, "d2").apply { mkdirs() }
        val a1 = File(d1, "a.jpg").apply { writeText("one") }
        val a2 = File(d2, "a.jpg").apply { writeText("two") }
        val out = File(app.cacheDir, "out.zip")

        // Both files are named a.jpg, so the second one is stored as "a_2.jpg". The missing file
        // is skipped and not counted, giving 2.
        val written = CameraPhotoHistoryAdapter.zipFiles(listOf(a1, a2, File(d1, "missing.jpg")), out)

        assertEquals(2, written)
        ZipFile(out).use { zip ->
            assertEquals(listOf("a.jpg", "a_2.jpg"), zip.entries().toList().map { it.name })
            assertEquals("two", zip.getInputStream(zip.getEntry("a_2.jpg")).bufferedReader().readText())
        }
    }
}
