/*
 * Exercises AssetRepository's JSON file store: saving by id overwrites, reads come back newest
 * updatedAt first, barcode lookups find the stored record, and files placed straight into the
 * assets directory are picked up.
 */
package com.fendalin.captureapp.ui.assetmapper

import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AssetRepositoryTest {

    private fun asset(id: String, barcode: String, updatedAt: Long, name: String = "A$id") =
        AssetProfile(id, barcode, name, "Other", "M", "S", "L", "", "", 1.5, 2.5, 1L, updatedAt)

    @Test
    fun storesReadsNewestFirstOverwritesByIdAndRemoves() {
        val ctx = RuntimeEnvironment.getApplication()
        val repo = AssetRepository(ctx)
        repo.save(asset("1", "111", 10))
        repo.save(asset("2", "222", 30))
        // Saving id 1 again replaces its record, and its updatedAt of 20 still sorts below id 2 at
        // 30.
        repo.save(asset("1", "111", 20, name = "renamed"))
        assertEquals(listOf("2", "1"), repo.getAll().map { it.id })
        assertEquals(asset("1", "111", 20, name = "renamed"), repo.findByBarcode("111"))
        assertNull(repo.findByBarcode("999"))

        // A file without id is still listed under its file name; a broken file is skipped.
        val dir = File(ctx.getExternalFilesDir(null)?.parentFile, "Documents/assets")
        File(dir, "bare.json").writeText("""{"barcode":"333","updatedAt":5}""")
        File(dir, "broken.json").writeText("{not json")
        // bare has updatedAt 5, the oldest, so it comes last, and the export count includes it.
        assertEquals(listOf("2", "1", "bare"), repo.getAll().map { it.id })
        assertEquals(3, JSONObject(repo.exportAll()).getInt("count"))

        repo.delete("2")
        repo.delete("bare")
        assertEquals(listOf("1"), repo.getAll().map { it.id })
    }
}
