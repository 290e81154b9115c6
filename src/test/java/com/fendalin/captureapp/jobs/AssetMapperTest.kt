/*
 * Drives the asset mapper through MainActivity's grid as a user would. open() reaches
 * AssetMapperActivity, and the New dialog or scan() then starts an AssetDetailActivity.
 * saveDetail() fills that screen and hands its result back to the list by hand, because under
 * Robolectric a finished activity's result reaches its caller only through receiveResult. rows()
 * turns the list into "name | barcode | info" strings, and most assertions compare against those.
 * Assets persist between open() calls within a test, so the second, admin-locked screen still
 * lists the asset saved earlier.
 */
package com.fendalin.captureapp.jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.barcode.BarcodeInfo
import com.fendalin.captureapp.barcode.BarcodeScanActivity
import com.fendalin.captureapp.jobs.ToolLaunchSupport.follow
import com.fendalin.captureapp.jobs.ToolLaunchSupport.idle
import com.fendalin.captureapp.jobs.ToolLaunchSupport.tapTab
import com.fendalin.captureapp.jobs.ToolLaunchSupport.toast
import com.fendalin.captureapp.ui.assetmapper.AssetDetailActivity
import com.fendalin.captureapp.ui.assetmapper.AssetMapperActivity
import com.fendalin.captureapp.ui.assetmapper.AssetRepository
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Asset mapper: the tool opened from the grid; assets added by a typed barcode and by the
 * scanner's result, edited, searched, exported and deleted; the admin's allow_edit_assets toggle.
 */
@RunWith(RobolectricTestRunner::class)
class AssetMapperTest {

    /**
     * Starts MainActivity and, when a config is given, applies it as admin config before the grid
     * tap, so the tool is opened with the toggle already in place; follow() turns the intent the
     * tap started into the running AssetMapperActivity.
     */
    private fun open(config: JSONObject? = null): AssetMapperActivity {
        val ma: MainActivity = ToolLaunchSupport.start()
        // Idling here lets any work the config change posted to the main looper finish before the
        // tab is tapped.
        if (config != null) { ma.configManager.applyAdminConfigFromJson(config); idle() }
        tapTab(ma, "assetMapperTab")
        return follow(ma, AssetMapperActivity::class.java).get()
    }

    /** The rows on screen: name, barcode, info. */
    private fun rows(a: AssetMapperActivity): List<String> {
        val list = a.findViewById<RecyclerView>(R.id.assetRecycler)
        ToolLaunchSupport.rows(list)
        // Only children attached to the RecyclerView are read, so rows scrolled off screen are not
        // counted. Each row's three TextViews are joined with " | ", e.g. "Core switch | SW-0042 |
        // Network · C9300 · Rack 2".
        return (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
            listOf(R.id.assetItemName, R.id.assetItemBarcode, R.id.assetItemInfo).joinToString(" | ") { row.findViewById<TextView>(it).text.toString() }
        }
    }

    /** Fills the open detail screen, saves, and hands its result back to the list. */
    private fun saveDetail(a: AssetMapperActivity, fields: Map<Int, String>): AssetDetailActivity {
        // Idling first makes sure the tap's startActivityForResult has been issued before the
        // request is looked up.
        idle()
        // Peeks, so the started intent stays in place for follow() below, and keeps that request
        // to deliver the result against.
        val request = shadowOf(a).peekNextStartedActivityForResult().intent
        val d = follow(a, AssetDetailActivity::class.java).get()
        fields.forEach { (id, text) -> d.findViewById<EditText>(id).setText(text) }
        d.findViewById<Button>(R.id.assetDetailSave).performClick()
        // The result goes back only when the save finished the screen; a refused save leaves the
        // list untouched and the detail screen open.
        if (d.isFinishing) shadowOf(a).receiveResult(request, shadowOf(d).resultCode, shadowOf(d).resultIntent)
        idle()
        return d
    }

    private fun scan(a: AssetMapperActivity, code: String) {
        a.findViewById<View>(R.id.assetScanBtn).performClick()
        // Unlike the peek in saveDetail, this call consumes the started request, which is then
        // checked to be the scanner.
        val request = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(BarcodeScanActivity::class.java.name, request.component!!.className)
        // The scanner reads the code and returns it, as BarcodeScanActivity does.
        val info = BarcodeInfo(code, code, 1, "Code 128", 7, "Text", null, null, null, null, null, null, null, null, null)
        // Delivers RESULT_OK with the BarcodeInfo under EXTRA_BARCODE_INFO, which is where the
        // list screen reads the scanned code from.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, Intent().putExtra(BarcodeScanActivity.EXTRA_BARCODE_INFO, info))
        idle()
    }

    @Test
    fun addScanEditSearchExportAndDeleteAssets() {
        val a = open()
        // With no stored assets, the empty text invites a scan or New; the search case further
        // down shows a different message.
        assertEquals("No assets yet. Scan a barcode or tap New.", a.findViewById<TextView>(R.id.assetEmptyText).text.toString())

        // New, with a typed barcode.
        a.findViewById<View>(R.id.assetNewBtn).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The barcode field in the New dialog is found by walking the dialog's view tree with
        // findEdit rather than by id.
        findEdit(dialog.window!!.decorView).setText("SW-0042")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        saveDetail(a, mapOf(R.id.assetDetailName to "Core switch", R.id.assetDetailCategory to "Network",
            R.id.assetDetailModel to "C9300", R.id.assetDetailLocation to "Rack 2"))
        // The info column is category, model and location joined with " · ".
        assertEquals(listOf("Core switch | SW-0042 | Network · C9300 · Rack 2"), rows(a))
        val created = AssetRepository(a).getAll().single().createdAt
        // The 5 ms pause guarantees that a rewritten createdAt would differ from the saved one,
        // which gives the equality check after the rescan its meaning.
        Thread.sleep(5)

        // The scanner reads the same code: its asset opens for editing, and keeps its creation time.
        scan(a, "SW-0042")
        // Scanning a barcode that is already stored opens that asset for editing, so only the
        // location changes and the other fields keep their values.
        val edit = saveDetail(a, mapOf(R.id.assetDetailLocation to "Rack 3"))
        assertEquals("Barcode: SW-0042", edit.findViewById<TextView>(R.id.assetDetailBarcode).text.toString())
        assertEquals("Core switch", edit.findViewById<EditText>(R.id.assetDetailName).text.toString())
        assertEquals(listOf("Core switch | SW-0042 | Network · C9300 · Rack 3"), rows(a))
        assertEquals(created, AssetRepository(a).getAll().single().createdAt)

        // An unknown code starts a new asset.
        scan(a, "AP-7")
        saveDetail(a, mapOf(R.id.assetDetailName to "Access point"))
        assertEquals(2, rows(a).size)
        // With only a name given, the category shows "Other" and no model or location follows; the
        // newer asset is listed first.
        assertEquals("Access point | AP-7 | Other", rows(a).first())

        // Search across name, barcode, model, location.
        val search = a.findViewById<EditText>(R.id.assetSearch)
        // Search runs as the text changes, with no button. It ignores case, so "rack 3" matches
        // "Rack 3" and leaves one row.
        search.setText("rack 3")
        assertEquals(listOf("Core switch | SW-0042 | Network · C9300 · Rack 3"), rows(a))
        search.setText("nothing like it")
        assertEquals("No assets match the search.", a.findViewById<TextView>(R.id.assetEmptyText).text.toString())
        // Clearing the search brings back both rows for the export and delete steps.
        search.setText("")

        // Export: the share sheet gets every asset as JSON.
        a.findViewById<View>(R.id.assetExportBtn).performClick()
        // The export starts a chooser, and the actual ACTION_SEND intent sits inside it under
        // EXTRA_INTENT.
        val chooser = shadowOf(a).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val exported = JSONObject(send.getStringExtra(Intent.EXTRA_TEXT)!!)
        assertEquals(2, exported.getInt("count"))
        // The JSON holds a count and an assets array. Barcodes are compared as a set because the
        // export order is not fixed here.
        assertEquals(setOf("SW-0042", "AP-7"), (0 until 2).map { exported.getJSONArray("assets").getJSONObject(it).getString("barcode") }.toSet())

        // Delete, confirmed.
        val list = a.findViewById<RecyclerView>(R.id.assetRecycler)
        // The row index is looked up by name because the list order follows creation time; its
        // delete button then opens a confirmation.
        list.getChildAt(rows(a).indexOfFirst { it.startsWith("Access point") }).findViewById<View>(R.id.assetItemDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("Core switch | SW-0042 | Network · C9300 · Rack 3"), rows(a))
    }

    @Test
    fun editingTurnedOffByTheAdminLocksSaveAndDelete_andANameIsRequired() {
        // Second test: first the required name, then the admin toggle on a new screen, then a
        // failing save from the first screen.
        val a = open()
        a.findViewById<View>(R.id.assetNewBtn).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val request = shadowOf(a).peekNextStartedActivityForResult().intent
        val d = follow(a, AssetDetailActivity::class.java).get()
        // No name: the asset is not saved and the screen stays.
        d.findViewById<EditText>(R.id.assetDetailModel).setText("X1")
        d.findViewById<Button>(R.id.assetDetailSave).performClick()
        assertEquals("Name is required", toast())
        // The refused save shows a toast and does not finish the screen, so the same detail
        // activity can be completed below.
        assertFalse(d.isFinishing)
        d.findViewById<EditText>(R.id.assetDetailName).setText("Printer")
        d.findViewById<Button>(R.id.assetDetailSave).performClick()
        // Here the result is delivered without checking isFinishing, because the save with a name
        // is expected to succeed.
        shadowOf(a).receiveResult(request, shadowOf(d).resultCode, shadowOf(d).resultIntent)
        // The empty barcode leaves two spaces between the separators. The info shows the default
        // "Other" and the model only.
        assertEquals(listOf("Printer |  | Other · X1"), rows(a))

        // A second MainActivity gets the allow_edit_assets toggle switched off for this tab before
        // the tab is tapped.
        val locked = open(JSONObject("""{"tab_feature_toggles": [{"tab_id": "assetMapperTab", "feature_key": "allow_edit_assets", "enabled": false}]}"""))
        // The asset saved under the first screen is still listed, because the stored data outlives
        // the screen.
        assertEquals(listOf("Printer |  | Other · X1"), rows(locked))
        val list = locked.findViewById<RecyclerView>(R.id.assetRecycler)
        list.getChildAt(0).findViewById<View>(R.id.assetItemDelete).performClick()
        // With editing off, delete shows this toast instead of the confirmation dialog.
        assertEquals("Editing assets is turned off", toast())
        list.getChildAt(0).performClick()
        val detail = follow(locked, AssetDetailActivity::class.java).get()
        assertEquals("Printer", detail.findViewById<EditText>(R.id.assetDetailName).text.toString())
        // Tapping a row still opens the detail screen, but read-only, with Save disabled.
        assertFalse(detail.findViewById<Button>(R.id.assetDetailSave).isEnabled)
        assertEquals(1, rows(locked).size)

        // Storage that can't be written (its folder is a file): the save fails, says so, and the screen stays.
        val assets = File(a.getExternalFilesDir(null)!!.parentFile, "Documents/assets")
        assets.deleteRecursively()
        // The assets folder is replaced by an empty file at the same path, so any attempt to
        // create files under it fails.
        assets.writeText("")
        // This uses the first screen, which still allows editing, so the save is actually
        // attempted.
        a.findViewById<View>(R.id.assetNewBtn).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val failing = follow(a, AssetDetailActivity::class.java).get()
        failing.findViewById<EditText>(R.id.assetDetailName).setText("Scanner")
        failing.findViewById<Button>(R.id.assetDetailSave).performClick()
        // The toast text doubles as the assertion message, so a failure shows what was actually
        // reported.
        assertTrue(toast(), toast()!!.startsWith("Save failed: "))
        assertFalse(failing.isFinishing)
    }

    /**
     * Depth-first search for the first EditText. runCatching turns the error from a branch with no
     * EditText into null, so firstNotNullOf moves on to the next child; it throws only when no
     * child yields one.
     */
    private fun findEdit(v: View): EditText = when (v) {
        is EditText -> v
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOf { runCatching { findEdit(v.getChildAt(it)) }.getOrNull() }
        else -> error("no EditText")
    }
}
