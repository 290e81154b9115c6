/*
 * Edits one asset record. The screen opens with an optional asset id and barcode from the
 * launching intent and fills the form from the stored asset whose id matches. On save it writes an
 * AssetProfile through AssetRepository, returns its id as the result and finishes. Open, close and
 * error events go to ActivityLogger under the "assetMapperTab" key, and the close event carries
 * the time since onCreate. If the layout has a quick-note button, it opens a note sheet tagged
 * "Asset Mapper".
 */
package com.fendalin.captureapp.ui.assetmapper

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.logging.ActivityLogger
import com.fendalin.captureapp.notes.LocalNotesRepository
import com.fendalin.captureapp.notes.QuickNoteBottomSheet
import com.fendalin.captureapp.settings.FeatureLockPreferences
import com.fendalin.captureapp.theme.FttThemedAppCompatActivity
import com.fendalin.captureapp.theme.FttToolbarHelper

import java.util.UUID

class AssetDetailActivity : FttThemedAppCompatActivity() {

    private val TAG = "AssetDetailActivity"
    private lateinit var repo: AssetRepository
    /**
     * Null means a new asset. The value comes from the "asset_id" extra and is reused as the id
     * when saving.
     */
    private var existingId: String? = null
    /**
     * Starts from the "barcode" extra but is replaced by the stored asset's barcode when an
     * existing asset is found.
     */
    private var barcode: String = ""
    /**
     * Stays 0 until onCreate reaches its assignment. onDestroy subtracts it from the current time
     * to report how long the screen was open.
     */
    private var openedAtMs: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            setContentView(R.layout.activity_asset_detail)
            openedAtMs = System.currentTimeMillis()
            ActivityLogger.trackOpen(this, "assetMapperTab")
            setupQuickAddFab("Asset Mapper")
            val featurePrefs = FeatureLockPreferences(this)

            val toolbar = findViewById<Toolbar>(R.id.assetDetailToolbar)!!
            FttToolbarHelper.setup(this, toolbar, "Asset")
            toolbar.setNavigationOnClickListener { finish() }

            repo       = AssetRepository(this)
            existingId = intent.getStringExtra("asset_id")
            barcode    = intent.getStringExtra("barcode") ?: ""

            val etName     = findViewById<EditText>(R.id.assetDetailName)!!
            val etCategory = findViewById<EditText>(R.id.assetDetailCategory)!!
            val etModel    = findViewById<EditText>(R.id.assetDetailModel)!!
            val etSerial   = findViewById<EditText>(R.id.assetDetailSerial)!!
            val etLocation = findViewById<EditText>(R.id.assetDetailLocation)!!
            val etNotes    = findViewById<EditText>(R.id.assetDetailNotes)!!
            val tvBarcode  = findViewById<TextView>(R.id.assetDetailBarcode)!!
            val btnSave    = findViewById<Button>(R.id.assetDetailSave)!!
            // Only the save button depends on this preference; the text fields stay editable
            // either way.
            val allowEdit = featurePrefs.isTabFeatureEnabled("assetMapperTab", "allow_edit_assets", true)
            btnSave.isEnabled = allowEdit

            tvBarcode.text = "Barcode: $barcode"

            // If the id matches no stored asset, the form stays empty, but a save still writes
            // under that id.
            if (existingId != null) {
                repo.getAll().firstOrNull { it.id == existingId }?.let { a ->
                    etName.setText(a.name)
                    etCategory.setText(a.category)
                    etModel.setText(a.model)
                    etSerial.setText(a.serialNumber)
                    etLocation.setText(a.location)
                    etNotes.setText(a.notes)
                    barcode = a.barcode
                    tvBarcode.text = "Barcode: $barcode"
                }
            }

            btnSave.setOnClickListener {
                try {
                    val name = etName.text.toString().trim()
                    // Name is the only required field. A blank name shows a toast and writes
                    // nothing.
                    if (name.isEmpty()) {
                        Toast.makeText(this, "Name is required", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    val now = System.currentTimeMillis()
                    // The id is reused when editing, and the stored photo path, coordinates and
                    // creation time are kept; a new asset gets an empty string, two zeros and now.
                    val stored = existingId?.let { id -> repo.getAll().firstOrNull { it.id == id } }
                    // For example, a new asset saved with a blank category gets category "Other",
                    // photo path "", coordinates 0.0 and 0.0, and both timestamps equal to now.
                    // The last argument is the save time for new and edited assets alike.
                    val asset = AssetProfile(
                        id           = existingId ?: UUID.randomUUID().toString(),
                        barcode      = barcode,
                        name         = name,
                        category     = etCategory.text.toString().trim().ifEmpty { "Other" },
                        model        = etModel.text.toString().trim(),
                        serialNumber = etSerial.text.toString().trim(),
                        location     = etLocation.text.toString().trim(),
                        notes        = etNotes.text.toString().trim(),
                        stored?.photoPath ?: "",
                        stored?.latitude ?: 0.0,
                        stored?.longitude ?: 0.0,
                        stored?.createdAt ?: now,
                        now,
                    )
                    // If save throws, the catch below runs, so no result is set and the activity
                    // stays open.
                    repo.save(asset)
                    Toast.makeText(this, "Asset saved", Toast.LENGTH_SHORT).show()
                    AppLogger.info(TAG, "Asset saved: ${asset.name}")
                    // Return the saved asset id to the caller
                    val result = Intent().putExtra("asset_id", asset.id)
                    setResult(RESULT_OK, result)
                    finish()
                } catch (e: Exception) {
                    Log.e(TAG, "save: ${e.message}", e)
                    ActivityLogger.trackError(this, "assetMapperTab", "Asset save failed", e)
                    Toast.makeText(this, "Save failed: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            // If onCreate fails, the screen stays open with a toast, and any views or listeners
            // set before the failure remain in place.
            Log.e(TAG, "onCreate: ${e.message}", e)
            AppLogger.error(TAG, "onCreate: ${e.message}")
            ActivityLogger.trackError(this, "assetMapperTab", "AssetDetailActivity onCreate failed", e)
            Toast.makeText(this, "Asset Detail error: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The duration is the time from openedAtMs to now, in milliseconds.
        ActivityLogger.trackClose(this, "assetMapperTab", System.currentTimeMillis() - openedAtMs)
    }

    private fun setupQuickAddFab(tabTitle: String) {
        try {
            // A layout without the quick-add button leaves nothing to set up.
            val fab = findViewById<android.view.View>(R.id.quickAddFab) ?: return
            val localNotes = LocalNotesRepository(this)
            fab.setOnClickListener {
                try {
                    // The note-saved callback is empty, so this screen does not react when a note
                    // is saved.
                    QuickNoteBottomSheet.show(this, localNotes, onNoteSaved = {}, tabTitle = tabTitle)
                } catch (e: Exception) {
                    Log.e("FabSetup", "quickAddFab click: ${e.message}", e)
                }
            }
        } catch (e: Exception) {
            Log.e("FabSetup", "setupQuickAddFab: ${e.message}", e)
        }
    }
}
