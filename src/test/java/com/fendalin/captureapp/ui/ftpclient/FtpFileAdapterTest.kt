package com.fendalin.captureapp.ui.ftpclient

import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FtpFileAdapterTest {

    private val dir = FtpFileItem("pub", "/pub", true, 4096, 0)
    private val file = FtpFileItem("a.txt", "/a.txt", false, 2048, 1_700_000_000_000)

    @Test
    fun tapAndLongPressHandTheirEntryAndRowToTheCallbacks() {
        val clicked = mutableListOf<FtpFileItem>()
        val longPressed = mutableListOf<Pair<FtpFileItem, Int>>()
        val adapter = FtpFileAdapter({ clicked += it }, { item, pos -> longPressed += item to pos })
        adapter.setItems(listOf(dir, file))
        assertEquals(2, adapter.itemCount)
        assertEquals(file, adapter.getItem(1))
        assertNull(adapter.getItem(2))
        assertNull(adapter.getItem(-1))

        // Laid out in a real list, so the long press can read the row's current position.
        val ctx = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_CaptureApp)
        val rv = RecyclerView(ctx).also { it.layoutManager = LinearLayoutManager(ctx); it.adapter = adapter }
        val exactly = { px: Int -> View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY) }
        rv.measure(exactly(1000), exactly(2000))
        rv.layout(0, 0, 1000, 2000)
        val holder = rv.findViewHolderForAdapterPosition(1) as FtpFileAdapter.VH
        assertEquals("a.txt", holder.binding.ftpFileName.text.toString())
        assertEquals("2.0 KB", holder.binding.ftpFileSize.text.toString())
        holder.itemView.performClick()
        holder.itemView.performLongClick()
        assertEquals(listOf(file), clicked)
        assertEquals(listOf(file to 1), longPressed)

        // Folders show a trailing slash and no size.
        val folderRow = rv.findViewHolderForAdapterPosition(0) as FtpFileAdapter.VH
        assertEquals("pub/", folderRow.binding.ftpFileName.text.toString())
        assertEquals("", folderRow.binding.ftpFileSize.text.toString())
    }

    @Test
    fun formatSizeSteps() {
        assertEquals("1023 B", FtpFileAdapter.formatSize(1023))
        assertEquals("1.5 MB", FtpFileAdapter.formatSize(1_572_864))
        assertEquals("2.0 GB", FtpFileAdapter.formatSize(2L * 1024 * 1024 * 1024))
    }
}
