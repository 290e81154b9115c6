/*
 * Lists assets from AssetRepository with a live search filter and sends every open or create
 * through AssetDetailActivity. Two result launchers drive the flow. The scan launcher passes a
 * scanned barcode to openForBarcode, which looks it up and opens the detail screen with or without
 * an asset id. The detail launcher reloads the list when the detail screen returns RESULT_OK.
 * refreshList is the one place that reads the repository and applies the search text; search
 * edits, deletes and saved details all go through it. The edit permission is read once in onCreate
 * and here only gates deletion.
 */
package com.fendalin.captureapp.ui.assetmapper

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.IntentCompat

import com.fendalin.captureapp.R
import com.fendalin.captureapp.barcode.BarcodeInfo
import com.fendalin.captureapp.barcode.BarcodeScanActivity
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.databinding.ActivityAssetMapperBinding
import com.fendalin.captureapp.logging.ActivityLogger
import com.fendalin.captureapp.notes.setupQuickAddFab
import com.fendalin.captureapp.settings.FeatureLockPreferences
import com.fendalin.captureapp.theme.FttThemedAppCompatActivity
import com.fendalin.captureapp.theme.FttToolbarHelper
import com.fendalin.captureapp.ui.ExpandableSectionHelper

/**
 * Asset Mapper - the assets kept by [AssetRepository]: search, scan a barcode to open or create
 * its asset in [AssetDetailActivity], delete, and export the whole list as JSON.
 * Deleting follows the same "allow_edit_assets" toggle that locks saving in the detail screen.
 */
class AssetMapperActivity : FttThemedAppCompatActivity() {

    private lateinit var binding: ActivityAssetMapperBinding
    private lateinit var repo: AssetRepository
    private lateinit var adapter: AssetAdapter
    /**
     * Read once in onCreate, so changing the setting while this screen is open has no effect until
     * the activity is created again.
     */
    private var allowEdit = true
    /**
     * Start time of this visit, used for the duration passed to trackClose.
     */
    private var openedAtMs: Long = 0L

    /** Detail screen results (saved asset) reload the list. */
    private val detailLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) refreshList()
        }

    /**
     * Registered as a property initializer, which runs before the activity starts; the scanner
     * returns a BarcodeInfo parcelable, and only its rawValue is used.
     */
    private val scanLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode != RESULT_OK) return@registerForActivityResult
            val info = result.data?.let {
                IntentCompat.getParcelableExtra(it, BarcodeScanActivity.EXTRA_BARCODE_INFO, BarcodeInfo::class.java)
            }
            // A missing result, a null raw value and an all-space code all end up as the empty
            // string.
            val code = info?.rawValue?.trim().orEmpty()
            if (code.isEmpty()) {
                Toast.makeText(this, "No barcode read", Toast.LENGTH_SHORT).show()
            } else {
                openForBarcode(code)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            binding = ActivityAssetMapperBinding.inflate(layoutInflater)
            setContentView(binding.root)
            openedAtMs = System.currentTimeMillis()
            ActivityLogger.trackOpen(this, "assetMapperTab")
            FttToolbarHelper.setup(this, binding.assetMapperToolbar, "Asset Mapper")
            setupQuickAddFab("Asset Mapper")

            allowEdit = FeatureLockPreferences(this).isTabFeatureEnabled("assetMapperTab", "allow_edit_assets", true)
            repo = AssetRepository(this)
            adapter = AssetAdapter(
                onClick = { openDetail(it.id, it.barcode) },
                onDelete = { confirmDelete(it) },
            )
            binding.assetRecycler.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
            binding.assetRecycler.adapter = adapter
            // The list scrolls inside its container, so it does not compete with it for gestures.
            binding.assetRecycler.isNestedScrollingEnabled = false
            ExpandableSectionHelper.bind(
                this,
                "asset_mapper_list",
                binding.assetListScrollContainer,
                binding.assetListModeToggle,
                binding.assetListHeightControls,
                binding.assetListHeightLabel,
            )

            binding.assetNewBtn.setOnClickListener { showNewAssetDialog() }
            binding.assetScanBtn.setOnClickListener { launchScan() }
            binding.assetExportBtn.setOnClickListener { exportAssets() }
            binding.assetSearch.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                // Each edit reloads from the repository and filters again.
                override fun afterTextChanged(s: Editable?) = refreshList()
            })
            refreshList()
        } catch (e: Exception) {
            Log.e(TAG, "onCreate: ${e.message}", e)
            AppLogger.error(TAG, "onCreate: ${e.message}")
            ActivityLogger.trackError(this, "assetMapperTab", "AssetMapperActivity onCreate failed", e)
            Toast.makeText(this, "Asset Mapper error: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun refreshList() {
        val all = repo.getAll()
        // The query is trimmed and matched inside filterAssets.
        val shown = filterAssets(all, binding.assetSearch.text?.toString().orEmpty())
        adapter.update(shown)
        // The message depends on whether the repository is empty, but it is shown only when the
        // filtered list is empty: 0 stored assets gives the first text, while 5 stored with none
        // matching gives the second.
        binding.assetEmptyText.text = if (all.isEmpty()) "No assets yet. Scan a barcode or tap New." else "No assets match the search."
        binding.assetEmptyText.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun openDetail(assetId: String?, barcode: String) {
        // The barcode is always sent, even when empty; asset_id is added only for an existing
        // asset.
        val intent = Intent(this, AssetDetailActivity::class.java).putExtra("barcode", barcode)
        if (assetId != null) intent.putExtra("asset_id", assetId)
        detailLauncher.launch(intent)
    }

    /** A known barcode opens its asset; an unknown one starts a new asset for it. */
    private fun openForBarcode(barcode: String) {
        val existing = repo.findByBarcode(barcode)
        AppLogger.info(TAG, if (existing != null) "Asset found for $barcode" else "New asset for $barcode")
        // A null id here opens the detail screen for a new asset carrying the barcode.
        openDetail(existing?.id, barcode)
    }

    private fun launchScan() {
        try {
            // Caught so that a scanner activity that cannot start shows a toast instead of
            // crashing.
            scanLauncher.launch(Intent(this, BarcodeScanActivity::class.java))
        } catch (e: Exception) {
            Log.e(TAG, "launchScan: ${e.message}", e)
            Toast.makeText(this, "Scanner unavailable: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /** The barcode may be typed in or left blank. */
    private fun showNewAssetDialog() {
        val input = EditText(this).apply { hint = "Barcode (optional)" }
        AlertDialog.Builder(this)
            .setTitle("New asset")
            .setView(input)
            .setPositiveButton("Continue") { _, _ ->
                val code = input.text?.toString()?.trim().orEmpty()
                // A blank entry opens an empty new asset; a typed code goes through the same
                // lookup as a scan, so typing a known barcode opens that asset.
                if (code.isEmpty()) openDetail(null, "") else openForBarcode(code)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun confirmDelete(asset: AssetProfile) {
        // The check comes before the dialog, so no confirmation appears while editing is off.
        if (!allowEdit) {
            Toast.makeText(this, "Editing assets is turned off", Toast.LENGTH_SHORT).show()
            return
        }
        AlertDialog.Builder(this)
            .setTitle("Delete asset")
            .setMessage("Delete \"${asset.name.ifEmpty { asset.barcode }}\"?")
            .setPositiveButton("Delete") { _, _ ->
                repo.delete(asset.id)
                AppLogger.info(TAG, "Asset deleted: ${asset.name}")
                // The list is reloaded from the repository, so it shows whatever the delete
                // actually left.
                refreshList()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun exportAssets() {
        try {
            // The whole export is sent as plain text in EXTRA_TEXT, and the chooser lets the user
            // pick where it goes.
            val json = repo.exportAll()
            val send = Intent(Intent.ACTION_SEND).apply {
                type = "application/json"
                putExtra(Intent.EXTRA_SUBJECT, "FTT Assets")
                putExtra(Intent.EXTRA_TEXT, json)
            }
            startActivity(Intent.createChooser(send, "Export assets"))
        } catch (e: Exception) {
            Log.e(TAG, "exportAssets: ${e.message}", e)
            Toast.makeText(this, "Export failed: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's Up arrow acts like Back.
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // The reported duration runs from the time stamp taken in onCreate.
        ActivityLogger.trackClose(this, "assetMapperTab", System.currentTimeMillis() - openedAtMs)
    }

    companion object {
        private const val TAG = "AssetMapperActivity"

        /**
         * Case-insensitive match of the query against name, barcode, category, model, serial
         * number and location; a blank query keeps every asset.
         */
        fun filterAssets(assets: List<AssetProfile>, query: String): List<AssetProfile> {
            // Trimmed, so "  pump " matches "pump".
            val q = query.trim()
            // A blank query returns the same list object, not a copy.
            if (q.isEmpty()) return assets
            // An asset matches if any one field contains the query: "ab" matches serial "X-AB12"
            // because case is ignored.
            return assets.filter { a ->
                listOf(a.name, a.barcode, a.category, a.model, a.serialNumber, a.location)
                    .any { it.contains(q, ignoreCase = true) }
            }
        }
    }
}
