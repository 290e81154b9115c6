/*
 * Checks that BarcodeHistoryRepository keeps entries across instances, lists them newest first,
 * removes an id only once, and clears everything.
 */
package com.fendalin.captureapp.barcode

import com.google.mlkit.vision.barcode.common.Barcode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BarcodeHistoryRepositoryTest {

    /**
     * Builds a QR-code text BarcodeInfo with only the raw value and, optionally, the url set;
     * every other field is null.
     */
    private fun info(raw: String, url: String? = null) = BarcodeInfo(
        raw, null, Barcode.FORMAT_QR_CODE, "QR Code", Barcode.TYPE_TEXT, "Text",
        url, null, null, null, null, null, null, null, null
    )

    @Test
    fun storesNewestFirstRemovesByIdAndClears() {
        val repo = BarcodeHistoryRepository(RuntimeEnvironment.getApplication())
        val first = repo.add(info("first"))
        // The 2 ms pause keeps the two adds out of the same millisecond, so their order is fixed.
        Thread.sleep(2)
        val second = repo.add(info("second", "https://example.org"))
        assertNotNull(first); assertNotNull(second)

        // A fresh instance reads what the first one wrote.
        val all = BarcodeHistoryRepository(RuntimeEnvironment.getApplication()).getAll()
        assertEquals(listOf("second", "first"), all.map { it.info.rawValue })
        assertEquals("https://example.org", all[0].info.url)

        assertTrue(repo.remove(first!!.id))
        // A second remove of an id that is already gone returns false.
        assertFalse(repo.remove(first.id))
        assertEquals(listOf(second!!.id), repo.getAll().map { it.id })

        assertTrue(repo.clear())
        assertTrue(repo.getAll().isEmpty())
    }
}
