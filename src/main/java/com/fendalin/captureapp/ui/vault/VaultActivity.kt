/*
 * Shows the stored credentials as a category-filtered list and opens dialogs to add, edit, copy,
 * delete or clear them. Every change that writes to the repository then rebuilds the category
 * spinner and then the list. Whether the vault is locked depends on two things: whether a PIN
 * exists, and the shared isUnlocked flag on VaultPinManager. applyLockState recomputes this and is
 * the callback passed to every PIN sheet, so unlocking, setting or removing a PIN redraws the
 * screen. onResume runs applyLockState again, and a bottom sheet edits which app tabs ask for the
 * PIN and which of two PIN modes applies.
 */
package com.fendalin.captureapp.ui.vault

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.databinding.ActivityVaultBinding
import com.fendalin.captureapp.databinding.BottomSheetVaultTabLocksBinding
import com.fendalin.captureapp.databinding.DialogVaultEditBinding
import com.fendalin.captureapp.databinding.ItemVaultFieldRowBinding
import com.fendalin.captureapp.logging.ActivityLogger
import com.fendalin.captureapp.notes.setupQuickAddFab
import com.fendalin.captureapp.theme.FttThemedAppCompatActivity
import com.fendalin.captureapp.theme.FttToolbarHelper

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Field Vault - credentials kept in [VaultRepository] (encrypted preferences), an optional PIN
 * ([VaultPinManager]) that locks the list, and the choice of tabs that ask for that PIN
 * ([VaultTabLockPreferences]).
 */
class VaultActivity : FttThemedAppCompatActivity() {

    /**
     * binding, repo and adapter are assigned in onCreate before any listener is attached, so click
     * and spinner callbacks can use them.
     */
    private lateinit var binding: ActivityVaultBinding
    private lateinit var repo: VaultRepository
    private lateinit var adapter: VaultAdapter
    /**
     * Start time of this screen; onDestroy subtracts it from the current time to get the visit
     * length passed to trackClose.
     */
    private var openedAtMs: Long = 0L
    /** Selected filter; null shows every category. */
    private var categoryFilter: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            binding = ActivityVaultBinding.inflate(layoutInflater)
            setContentView(binding.root)
            openedAtMs = System.currentTimeMillis()
            // "vaultTab" is the same id this screen has in LOCKABLE_TABS, so the open, close and
            // error events line up with the tab-lock settings.
            ActivityLogger.trackOpen(this, "vaultTab")
            FttToolbarHelper.setup(this, binding.vaultToolbar, "Field Vault")
            setupQuickAddFab("Field Vault")

            repo = VaultRepository(this)
            adapter = VaultAdapter(
                onEdit = { showEditDialog(it) },
                onCopy = { copyEntry(it) },
                onDelete = { confirmDelete(it) },
            )
            VaultAdapter.applyTo(binding.vaultRecycler, adapter, binding.vaultEmptyText)
            binding.vaultEmptyText.text = "No credentials yet. Tap Add to store one."

            binding.vaultAddBtn.setOnClickListener { showEditDialog(null) }
            binding.vaultClearAllBtn.setOnClickListener { confirmClearAll() }
            binding.vaultPinBtn.setOnClickListener { onPinButton() }
            binding.vaultSettingsBtn.setOnClickListener { showTabLocksSheet() }
            binding.vaultLockOverlay.setOnClickListener { promptUnlock() }
            // Runs whenever the spinner selection changes, including selections made by
            // refreshCategories after it replaces the adapter.
            binding.vaultCategoryFilter.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    val label = parent?.getItemAtPosition(position)?.toString()
                    // Position 0 is the "All" item that refreshCategories puts first, so it clears
                    // the filter instead of matching a category named "All".
                    categoryFilter = if (position == 0) null else label
                    refreshList()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    categoryFilter = null
                    refreshList()
                }
            }

            // Apply the lock before any sheet opens, so the overlay already covers the list. A
            // vault with a PIN that is already unlocked gets neither the unlock prompt nor the PIN
            // offer.
            applyLockState()
            if (isLocked()) {
                promptUnlock()
            } else if (!VaultPinManager.isPinSet(this)) {
                offerPinOnce()
            }
        } catch (e: Exception) {
            Log.e(TAG, "onCreate: ${e.message}", e)
            AppLogger.error(TAG, "onCreate: ${e.message}")
            ActivityLogger.trackError(this, "vaultTab", "VaultActivity onCreate failed", e)
            Toast.makeText(this, "Vault error: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * With no PIN the vault is never locked. isUnlocked is read from the VaultPinManager object,
     * so an unlock on another screen also counts here.
     */
    private fun isLocked(): Boolean = VaultPinManager.isPinSet(this) && !VaultPinManager.isUnlocked

    /** A locked vault hides the list behind the overlay and disables every change. */
    private fun applyLockState() {
        val locked = isLocked()
        binding.vaultLockOverlay.visibility = if (locked) View.VISIBLE else View.GONE
        binding.vaultRecycler.visibility = if (locked) View.GONE else View.VISIBLE
        binding.vaultAddBtn.isEnabled = !locked
        binding.vaultClearAllBtn.isEnabled = !locked
        binding.vaultCategoryFilter.isEnabled = !locked
        binding.vaultSettingsBtn.isEnabled = !locked
        binding.vaultPinBtn.text = when {
            locked -> "Unlock"
            VaultPinManager.isPinSet(this) -> "PIN"
            else -> "Set PIN"
        }
        // Emptying the adapter keeps no entries behind the overlay, and hiding the empty text
        // stops "No credentials yet" from showing while the vault is locked.
        if (locked) {
            adapter.update(emptyList())
            binding.vaultEmptyText.visibility = View.GONE
        } else {
            // Categories are rebuilt before the list so the saved filter is reselected before
            // entries are loaded.
            refreshCategories()
            refreshList()
        }
    }

    private fun promptUnlock() {
        // After a correct PIN, applyLockState runs again and swaps the overlay for the list.
        VaultPinSheet.showUnlock(this, "Enter your PIN to open the vault.") { applyLockState() }
    }

    private fun onPinButton() {
        // Three states, checked in order: locked goes to the unlock sheet, a PIN set while
        // unlocked goes to change/remove, and no PIN goes to the set-PIN sheet.
        when {
            isLocked() -> promptUnlock()
            VaultPinManager.isPinSet(this) -> VaultPinSheet.showManage(this) { applyLockState() }
            else -> VaultPinSheet.showSetPin(this) { applyLockState() }
        }
    }

    /** The first visit without a PIN offers to set one; the offer is not repeated. */
    private fun offerPinOnce() {
        val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        if (prefs.getBoolean(KEY_PIN_OFFERED, false)) return
        // The flag is written before the sheet opens, so skipping the offer, or closing the app
        // while it is open, still counts as offered.
        prefs.edit().putBoolean(KEY_PIN_OFFERED, true).apply()
        VaultPinSheet.showFirstTime(this) { applyLockState() }
    }

    // ---------------------------------------------------------------------------
    // List
    // ---------------------------------------------------------------------------

    private fun refreshCategories() {
        // Example: entries with categories "Lab", "" and "WiFi" give All, API, Database, Lab,
        // Network, Other, Server, WiFi. The blank is dropped, the duplicate WiFi is removed, and
        // the rest is sorted with "All" kept first.
        val categories = listOf("All") + (DEFAULT_CATEGORIES + repo.getAll().map { it.category })
            .filter { it.isNotBlank() }.distinct().sorted()
        binding.vaultCategoryFilter.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, categories).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        // Setting a new adapter resets the selection, so the current filter is selected again.
        val idx = categoryFilter?.let { categories.indexOf(it) } ?: 0
        // A filter whose category no longer exists gives indexOf -1, and "All" is never a real
        // filter, so both cases fall back to position 0.
        binding.vaultCategoryFilter.setSelection(if (idx > 0) idx else 0)
    }

    private fun refreshList() {
        // Guards against spinner callbacks loading entries while the overlay is shown.
        if (isLocked()) return
        adapter.update(filterByCategory(repo.getAll(), categoryFilter))
    }

    // ---------------------------------------------------------------------------
    // Entry actions
    // ---------------------------------------------------------------------------

    private fun copyEntry(entry: VaultEntry) {
        try {
            // Empty fields are left out of the copy choice. Example: {user=admin, password=""}
            // copies "admin" straight away without a picker. If no field is filled, entry.value is
            // copied.
            val filled = entry.fields.filterValues { it.isNotEmpty() }
            if (filled.size <= 1) {
                copyToClipboard(entry.label, filled.values.firstOrNull() ?: entry.value)
                return
            }
            // Several fields: the user picks which one goes to the clipboard.
            val keys = filled.keys.toList()
            AlertDialog.Builder(this)
                .setTitle("Copy from ${entry.label}")
                .setItems(keys.toTypedArray()) { _, which ->
                    copyToClipboard("${entry.label} ${keys[which]}", filled.getValue(keys[which]))
                }
                .setNegativeButton("Cancel", null)
                .show()
        } catch (e: Exception) {
            // A failure here is only logged; the user sees no message.
            Log.e(TAG, "copyEntry: ${e.message}", e)
        }
    }

    private fun copyToClipboard(label: String, value: String) {
        val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip is plain text, with the entry label (plus the field name when one was picked)
        // as the clip description.
        cm.setPrimaryClip(ClipData.newPlainText(label, value))
        Toast.makeText(this, "Copied", Toast.LENGTH_SHORT).show()
    }

    private fun confirmDelete(entry: VaultEntry) {
        AlertDialog.Builder(this)
            .setTitle("Delete")
            .setMessage("Delete \"${entry.label}\"?")
            .setPositiveButton("Delete") { _, _ ->
                repo.delete(entry.id)
                AppLogger.info(TAG, "Vault entry deleted: ${entry.label}")
                // Categories are rebuilt first, so a non-default category that lost its last entry
                // leaves the spinner before the list is filtered again.
                refreshCategories()
                refreshList()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun confirmClearAll() {
        AlertDialog.Builder(this)
            .setTitle("Clear vault")
            .setMessage("Delete every stored credential? This cannot be undone.")
            .setPositiveButton("Delete all") { _, _ ->
                repo.clearAll()
                AppLogger.info(TAG, "Vault cleared")
                // After clearing, only DEFAULT_CATEGORIES remain in the spinner, and the list is
                // empty.
                refreshCategories()
                refreshList()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /** Add (entry null) or edit dialog; the field rows follow the credential type's template. */
    private fun showEditDialog(entry: VaultEntry?) {
        try {
            val b = DialogVaultEditBinding.inflate(LayoutInflater.from(this))
            // Credential types are the keys of FIELD_TEMPLATES, in that map's own order. Each type
            // names the field rows the dialog shows.
            val types = VaultEntry.FIELD_TEMPLATES.keys.toList()
            // Same derivation as refreshCategories but without "All", since an entry needs a real
            // category.
            val categories = (DEFAULT_CATEGORIES + repo.getAll().map { it.category })
                .filter { it.isNotBlank() }.distinct().sorted()
            b.vaultEditCredentialType.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, types)
            b.vaultEditCategory.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, categories)
            b.vaultEditLabel.setText(entry?.label.orEmpty())
            // An unknown category gives indexOf -1, and maxOf turns that into the first sorted
            // category. A new entry starts on "Other".
            b.vaultEditCategory.setSelection(maxOf(0, categories.indexOf(entry?.category ?: "Other")))

            val rows = mutableMapOf<String, ItemVaultFieldRowBinding>()
            // Values typed so far, kept when the type changes so shared keys (host, password) survive.
            val values = entry?.fields?.toMutableMap() ?: mutableMapOf()
            fun buildRows(type: String) {
                // Typed inputs are copied into values before the rows are cleared. Example: if
                // type A has host and password and type B has host and user, switching from A to B
                // carries host over and keeps password in values for a later switch back.
                rows.forEach { (k, row) -> values[k] = row.vaultFieldRowInput.text?.toString().orEmpty() }
                rows.clear()
                b.vaultEditFieldsContainer.removeAllViews()
                // A type with no template gets a single "value" row.
                for (key in VaultEntry.FIELD_TEMPLATES[type] ?: listOf("value")) {
                    val row = ItemVaultFieldRowBinding.inflate(layoutInflater, b.vaultEditFieldsContainer, false)
                    row.vaultFieldRowLabel.text = key
                    row.vaultFieldRowInput.setText(values[key].orEmpty())
                    setupSecretRow(row, VaultEntry.isSecretKey(key))
                    b.vaultEditFieldsContainer.addView(row.root)
                    rows[key] = row
                }
            }
            b.vaultEditCredentialType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                // The spinner may fire this again after layout. Because buildRows saves the inputs
                // before rebuilding, the repeat loses no text.
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = buildRows(types[position])
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
            val typeIdx = maxOf(0, types.indexOf(entry?.credentialType ?: "generic"))
            b.vaultEditCredentialType.setSelection(typeIdx)
            // Called directly so the rows exist before the spinner's own callback arrives.
            buildRows(types[typeIdx])

            val dialog = AlertDialog.Builder(this)
                .setTitle(if (entry == null) "Add credential" else "Edit credential")
                .setView(b.root)
                .setPositiveButton("Save", null)
                .setNegativeButton("Cancel", null)
                .show()
            // Set after show so a missing label keeps the dialog open.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val label = b.vaultEditLabel.text?.toString()?.trim().orEmpty()
                if (label.isEmpty()) {
                    b.vaultEditLabel.error = "Label is required"
                    return@setOnClickListener
                }
                // getOrElse covers an invalid selected position, such as -1, by saving the entry
                // as "generic".
                val type = types.getOrElse(b.vaultEditCredentialType.selectedItemPosition) { "generic" }
                // Only rows of the current template are saved. Values kept from other types are
                // dropped here.
                val fields = rows.mapValues { (_, row) -> row.vaultFieldRowInput.text?.toString().orEmpty() }
                val saved = VaultEntry(
                    id = entry?.id ?: repo.newId(),
                    label = label,
                    category = b.vaultEditCategory.selectedItem?.toString() ?: "Other",
                    fields = fields,
                    credentialType = type,
                    createdAt = entry?.createdAt ?: System.currentTimeMillis(),
                )
                repo.save(saved)
                AppLogger.info(TAG, "Vault entry saved: ${saved.label}")
                // The dialog closes only after a successful save, so an exception from save leaves
                // it open and goes to the catch below.
                dialog.dismiss()
                refreshCategories()
                refreshList()
            }
        } catch (e: Exception) {
            // The error is logged and tracked but not shown; the dialog may simply not appear.
            Log.e(TAG, "showEditDialog: ${e.message}", e)
            ActivityLogger.trackError(this, "vaultTab", "edit dialog failed", e)
        }
    }

    /**
     * Secret fields start masked; the eye toggle shows them, after the PIN when the vault asks
     * for it on reveal.
     */
    private fun setupSecretRow(row: ItemVaultFieldRowBinding, secret: Boolean) {
        // The two input types differ only in their variation. Comparing the current inputType with
        // masked is how the toggle tells whether the field is hidden.
        val masked = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        val plain = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        if (!secret) {
            // Non-secret fields are plain text and have no eye toggle.
            row.vaultFieldRowInput.inputType = InputType.TYPE_CLASS_TEXT
            row.vaultFieldRowToggle.visibility = View.GONE
            return
        }
        row.vaultFieldRowInput.inputType = masked
        row.vaultFieldRowToggle.setOnClickListener {
            // Read at click time, so each tap flips the current state.
            val hidden = row.vaultFieldRowInput.inputType == masked
            val toggle = {
                row.vaultFieldRowInput.inputType = if (hidden) plain else masked
                row.vaultFieldRowInput.setSelection(row.vaultFieldRowInput.text?.length ?: 0)
            }
            // The PIN is asked only when revealing, not when masking again, and even if the vault
            // is already unlocked, provided a PIN exists and reveal protection is on.
            if (hidden && VaultPinManager.isPinSet(this) && VaultPinManager.isRequirePinForReveal(this)) {
                VaultPinSheet.showUnlock(this, "Enter your PIN to reveal this field.") { toggle() }
            } else {
                toggle()
            }
        }
    }

    // ---------------------------------------------------------------------------
    // Tab locks
    // ---------------------------------------------------------------------------

    private fun showTabLocksSheet() {
        try {
            val dialog = BottomSheetDialog(this)
            val b = BottomSheetVaultTabLocksBinding.inflate(layoutInflater)
            dialog.setContentView(b.root)
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // Starts fully expanded, and skipCollapsed makes a swipe down close it instead of
            // stopping at a half-height state.
            dialog.behavior.skipCollapsed = true
            b.vaultTabLocksTitle.text = "Tabs that ask for the vault PIN"

            val locked = VaultTabLockPreferences.getLockedTabIds(this)
            // One checkbox per LOCKABLE_TABS pair, in list order. The tab id is stored in the tag
            // and read back on Save.
            val boxes = LOCKABLE_TABS.map { (id, label) ->
                CheckBox(this).apply {
                    text = label
                    tag = id
                    isChecked = id in locked
                }.also { b.vaultTabLocksContainer.addView(it) }
            }
            // The two radio buttons stand for the every-access mode and the other mode. The stored
            // every-access flag decides which one starts checked.
            if (VaultPinManager.isRequirePinEveryTabAccess(this)) b.vaultPinModeEveryAccess.isChecked = true
            else b.vaultPinModeUntilBackground.isChecked = true

            b.vaultTabLocksCancelBtn.setOnClickListener { dialog.dismiss() }
            b.vaultTabLocksSaveBtn.setOnClickListener {
                // Saving replaces the whole set of locked tab ids with the checked ones, so
                // unchecking a tab unlocks it.
                val ids = boxes.filter { it.isChecked }.map { it.tag as String }.toSet()
                VaultTabLockPreferences.setLockedTabIds(this, ids)
                // The PIN mode is saved together with the tab ids. Cancel discards both.
                VaultPinManager.setRequirePinEveryTabAccess(this, b.vaultPinModeEveryAccess.isChecked)
                AppLogger.info(TAG, "Vault tab locks saved: ${ids.size} tab(s)")
                // Locked tabs cannot be opened until a PIN exists, so the user is told.
                val msg = if (ids.isNotEmpty() && !VaultPinManager.isPinSet(this)) "Saved. Set a PIN so locked tabs can be opened."
                else "Tab locks saved"
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                dialog.dismiss()
            }
            dialog.show()
        } catch (e: Exception) {
            Log.e(TAG, "showTabLocksSheet: ${e.message}", e)
            Toast.makeText(this, "Could not open tab locks", Toast.LENGTH_SHORT).show()
        }
    }

    // ---------------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------------

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar Up arrow behaves exactly like Back.
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    override fun onResume() {
        super.onResume()
        try {
            // Runs on every return to the screen, because the unlocked flag or the PIN may have
            // changed elsewhere; on first launch it repeats the work done in onCreate.
            applyLockState()
        } catch (e: Exception) {
            Log.e(TAG, "onResume: ${e.message}", e)
        }
    }

    override fun onDestroy() {
        try {
            // Visit length is the time since onCreate set openedAtMs.
            ActivityLogger.trackClose(this, "vaultTab", System.currentTimeMillis() - openedAtMs)
        } catch (e: Exception) {
            Log.e(TAG, "onDestroy: ${e.message}", e)
        }
        super.onDestroy()
    }

    companion object {
        private const val TAG = "VaultActivity"
        /**
         * A preferences file separate from the vault data, holding only the one-time PIN-offer
         * flag.
         */
        private const val PREFS_NAME = "vault_activity_prefs"
        private const val KEY_PIN_OFFERED = "pin_offered"

        /**
         * Always offered in both category spinners, even when no entry uses them.
         */
        val DEFAULT_CATEGORIES = listOf("Network", "Server", "WiFi", "Database", "API", "Other")

        /** Tabs offered in the lock sheet, by canonical id (as VaultTabLockPreferences stores them). */
        val LOCKABLE_TABS = listOf(
            "homeTab" to "Home", "devicesTab" to "Devices", "networkTab" to "Network",
            "wirelessTab" to "Wireless", "testingTab" to "Testing", "phoneCameraTab" to "Camera",
            "uvcCameraTab" to "UVC Viewer", "fileExplorerTab" to "File Explorer", "notesTab" to "Notes",
            "themeTab" to "Theme", "voiceNoteTab" to "Voice Note", "barcodeTab" to "Barcode",
            "siteTimerTab" to "Site Timer", "visitChecklistTab" to "Visit", "locationTab" to "Location",
            "documentsTab" to "Documents", "settingsTab" to "Settings", "adminTab" to "Admin",
            "orchestratorTab" to "Orchestrator", "consoleTab" to "Console", "agentTab" to "Agent",
            "driveClonerTab" to "Drive Cloner", "workerControlTab" to "Worker Control",
            "webserverTab" to "Webserver", "mobileViewerTab" to "Mobile Viewer", "vaultTab" to "Field Vault",
            "voiceMemoTab" to "Voice Memo", "codeLabTab" to "Code Lab", "dnsExplorerTab" to "DNS & Whois",
            "syslogTab" to "Syslog", "assetMapperTab" to "Asset Mapper", "automationHubTab" to "Automation",
            "webhookTab" to "Webhook", "sshTab" to "SSH", "ftpTab" to "FTP", "httpClientTab" to "HTTP Client",
            "networkProbeTab" to "Network Probe", "qrGeneratorTab" to "QR Generator", "tasksTab" to "Tasks",
        )

        /** Entries of one category (exact match), or all of them for a null category. */
        fun filterByCategory(entries: List<VaultEntry>, category: String?): List<VaultEntry> =
            if (category == null) entries else entries.filter { it.category == category }
    }
}
