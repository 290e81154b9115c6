/*
 * Quick actions arrive as string ids from trigger buttons or the quick-add sheet, and
 * runQuickAction turns each id into an effect: opening a tab, flipping the torch or
 * keep-screen-on, driving the site timer, or copying a network address. Most tab actions go
 * through openTabThenClick, which falls back to Home for a blocked tab and then clicks a view only
 * if the tab really became active. Trigger slots live in one JSON array in the settings:
 * quickTriggerSlotAction reads it, and setQuickTriggerSlot rewrites it and refreshes the overlay.
 * The sheet relabels its slot buttons from that array after every change. The dispatcher, torch,
 * copy and sheet functions catch their own exceptions and log them instead of throwing.
 */
package com.fendalin.captureapp

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.ConnectivityManager
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.fendalin.captureapp.camera.CameraPreferences
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.databinding.BottomSheetQuickAddTabbedBinding
import com.fendalin.captureapp.notes.QuickNoteBottomSheet
import com.fendalin.captureapp.quickactions.QuickActionRegistry
import com.fendalin.captureapp.report.ReportActivity
import com.fendalin.captureapp.tabs.performSpeedtest
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.json.JSONArray
import org.json.JSONObject
import java.net.Inet4Address
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Log tag shared by the Logcat and AppLogger entries written by every function here.
 */
private const val TAG = "MainQuickActions"

/** Quick note sheet for the current tab (or [tabTitle]); a save refreshes the Notes list. */
fun MainActivity.showQuickNote(tabTitle: String? = null) {
    // With no tabTitle, the label of the tab on screen is looked up by id in currentTabConfigList,
    // and it stays null when no tab matches. A failing Notes refresh is swallowed, so it cannot
    // spoil a save that already succeeded.
    QuickNoteBottomSheet.show(
        this,
        localNotesRepository,
        onNoteSaved = { try { notesTabController?.refreshNotesList() } catch (_: Exception) { } },
        tabTitle = tabTitle ?: tabIdOnScreen?.let { id -> currentTabConfigList.find { it.id == id }?.label },
        notesPreferences = notesPreferences,
    )
}

/**
 * Runs a [QuickActionRegistry] action from a quick trigger FAB or the quick-add sheet. Tabs open
 * through the shell's normal path, so vault PINs, feature locks and server flags still apply.
 */
fun MainActivity.runQuickAction(actionId: String) {
    // Any exception from a branch is logged below and not rethrown, so a failing action cannot
    // take down the button or sheet that started it.
    try {
        // Every id is logged before dispatch, including ids that turn out to be unknown.
        sendLog("Quick action: $actionId", "info")
        // Branches differ in how far they go: navigateToTabId only shows a tab, while
        // openTabThenClick with View.NO_ID opens it without clicking anything. For example,
        // "open_ssh" opens the SSH tab, and "save_location" opens the Location tab and then
        // presses its save button.
        when (actionId) {
            "quick_note" -> showQuickNote()
            "barcode_camera" -> navigateToTabId("barcodeTab")
            "phone_camera" -> navigateToTabId("phoneCameraTab")
            "uvc_camera" -> navigateToTabId("uvcCameraTab")
            "voice_note" -> navigateToTabId("voiceNoteTab")
            "voice_memo_start" -> openTabThenClick("voiceMemoTab", View.NO_ID)
            "toggle_torch" -> toggleTorch()
            "keep_screen_on_toggle" -> {
                // The stored flag is flipped first and then applied, so the change holds across
                // restarts as well as on the current window.
                settingsPreferences.setKeepScreenOn(!settingsPreferences.getKeepScreenOn())
                applyKeepScreenOn()
            }
            // The app cannot switch the screen off; it stops holding it on so the device may sleep.
            "device_sleep" -> {
                settingsPreferences.setKeepScreenOn(false)
                applyKeepScreenOn()
                Toast.makeText(this, "Screen may sleep now", Toast.LENGTH_SHORT).show()
            }
            "save_location" -> openTabThenClick("locationTab", R.id.locationSaveSiteBtn)
            "site_timer_toggle" -> siteTimerAction { it.quickToggleStopwatch() }
            "site_timer_add_event" -> siteTimerAction { if (it.quickAddTimerEvent()) "Timer event added" else "No running timer" }
            "timer_save_note" -> siteTimerAction { if (it.quickSaveTimerAsNote()) "Timer saved as note" else "No timer to save" }
            "wifi_scan" -> openTabThenClick("wirelessTab", R.id.wifiScanBtn)
            "copy_local_ip" -> copyIp(gateway = settingsPreferences.getString("quick_action_cfg_copy_local_ip", "").contains("gateway", true))
            "copy_gateway_ip" -> copyIp(gateway = true)
            "refresh_network_info" -> navigateToTabId("networkTab")
            "open_probe" -> openTabThenClick("networkProbeTab", View.NO_ID)
            "open_dns" -> openTabThenClick("dnsExplorerTab", View.NO_ID)
            "open_visit_checklist" -> navigateToTabId("visitChecklistTab")
            "open_usb_devices" -> {
                navigateToTabId("devicesTab")
                scanUsbDevices()
            }
            "open_notes" -> navigateToTabId("notesTab")
            "open_location" -> openTabThenClick("locationTab", View.NO_ID)
            "open_ssh" -> openTabThenClick("sshTab", View.NO_ID)
            "open_ftp" -> openTabThenClick("ftpTab", View.NO_ID)
            "open_vault" -> openTabThenClick("vaultTab", View.NO_ID)
            "open_qr" -> openTabThenClick("qrGeneratorTab", View.NO_ID)
            "open_webserver" -> navigateToTabId("webserverTab")
            "open_webhook" -> navigateToTabId("webhookTab")
            "open_syslog" -> openTabThenClick("syslogTab", View.NO_ID)
            "open_dashboard" -> openTabThenClick("dashboardTab", View.NO_ID)
            "open_report" -> launchActivity(Intent(this, ReportActivity::class.java))
            "run_speedtest" -> {
                // The speed test starts only when the Testing tab actually became active and its
                // controller exists. If the tab is blocked, openTabThenClick returns false and
                // nothing runs.
                if (openTabThenClick("testingTab", View.NO_ID)) testingTabController?.performSpeedtest()
            }
            else -> Toast.makeText(this, "Unknown quick action: $actionId", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        // Logcat gets the stack trace, while AppLogger gets only the message.
        Log.e(TAG, "runQuickAction($actionId): ${e.message}", e)
        AppLogger.error(TAG, "runQuickAction($actionId): ${e.message}")
    }
}

/**
 * Opens [tabId] through the tab router (no auto action of [TabManager.navigateToTab]) and, once it is
 * really shown, clicks [viewId]. Returns whether the tab is on screen.
 */
internal fun MainActivity.openTabThenClick(tabId: String, viewId: Int): Boolean {
    // A blocked tab switches the shell back to Home content and highlights the Home button. The
    // false result tells callers to skip any follow-up work.
    if (tabManager.isTabBlockedFromNavigation(tabId)) {
        tabManager.showTab(homeTabContent)
        tabManager.updateTabButtonsWithId("homeTab")
        return false
    }
    // A tool the tab list does not hold yet (the server's list adds it) opens from a minimal row.
    val item = currentTabConfigList.find { it.id == tabId }
        ?: tabManager.getDefaultTabConfigList().find { it.id == tabId }
        ?: com.fendalin.captureapp.config.FttConfigApiClient.TabConfigItem(tabId, tabId, "", 0, "native", null, 0)
    // The item comes from the live tab list first, then the defaults, then the minimal row, so an
    // id the server has not listed can still be selected.
    tabManager.onTabSelected(item)
    // Activity is read back after selection instead of being assumed, and both the click and the
    // return value depend on this check.
    val shown = isTabActive(tabId)
    // If the view is not in the current layout, findViewById yields null and no click happens.
    if (shown && viewId != View.NO_ID) findViewById<View>(viewId)?.performClick()
    return shown
}

/**
 * Runs a site-timer action only when the controller exists and the tab is neither blocked nor
 * feature-locked. The action's returned text is shown as the toast, and the grid badges are then
 * refreshed so the timer state shows on the tab grid.
 */
private fun MainActivity.siteTimerAction(action: (com.fendalin.captureapp.tabs.SiteTimerTabController) -> String) {
    val controller = siteTimerTabController
    if (controller == null || tabManager.isTabBlockedFromNavigation("siteTimerTab") || tabManager.isFeatureLockedForTabId("siteTimerTab")) {
        Toast.makeText(this, "Site timer is not available", Toast.LENGTH_SHORT).show()
        return
    }
    Toast.makeText(this, action(controller), Toast.LENGTH_SHORT).show()
    tabManager.refreshTabGridBadges()
}

/** Flashlight through the camera service: the first camera with a flash unit; the state is kept in the camera prefs. */
internal fun MainActivity.toggleTorch(): Boolean {
    return try {
        val cm = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // The first camera id that reports a flash unit wins. Cameras whose characteristics lack
        // the key compare as not true and are skipped.
        val id = cm.cameraIdList.firstOrNull { cid ->
            cm.getCameraCharacteristics(cid).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
        }
        if (id == null) {
            Toast.makeText(this, "No flashlight on this device", Toast.LENGTH_SHORT).show()
            return false
        }
        val prefs = CameraPreferences(this)
        // The new state is the inverse of the stored flag, not a reading of the hardware.
        val on = !prefs.cameraTorch
        // The hardware is switched before the pref and the camera engine are updated. If
        // setTorchMode throws, neither of them changes and the function returns false.
        cm.setTorchMode(id, on)
        prefs.cameraTorch = on
        cameraEngine.setCameraTorch(on)
        sendLog("Flashlight ${if (on) "on" else "off"}", "info")
        // The function returns the new torch state: true means the torch was switched on.
        on
    } catch (e: Exception) {
        Log.e(TAG, "toggleTorch: ${e.message}", e)
        Toast.makeText(this, "Flashlight not available: ${e.message}", Toast.LENGTH_SHORT).show()
        false
    }
}

/** Copies the active network's IPv4 address (or its default gateway) to the clipboard. */
private fun MainActivity.copyIp(gateway: Boolean) {
    try {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val lp = cm.activeNetwork?.let { cm.getLinkProperties(it) }
        val ip = if (gateway) {
            // The gateway comes from the first default route whose gateway is IPv4, so routes with
            // only an IPv6 gateway are skipped.
            lp?.routes?.firstOrNull { it.isDefaultRoute && it.gateway is Inet4Address }?.gateway?.hostAddress
        } else {
            lp?.linkAddresses?.firstOrNull { it.address is Inet4Address && !it.address.isLoopbackAddress }?.address?.hostAddress
        }
        // This is null when there is no active network, no link properties, or no matching address
        // or route.
        if (ip.isNullOrBlank()) {
            Toast.makeText(this, "No network address", Toast.LENGTH_SHORT).show()
            return
        }
        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText(if (gateway) "Gateway IP" else "Local IP", ip))
        Toast.makeText(this, "Copied $ip", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        // Failures here are only logged, and the user sees no toast.
        Log.e(TAG, "copyIp: ${e.message}", e)
    }
}

/**
 * The tabbed quick-add sheet: a quick note, the quick-add tabs and actions, and the four trigger
 * slots that put an action on its own floating button.
 */
internal fun MainActivity.showTabbedQuickAddSheet() {
    try {
        val dialog = BottomSheetDialog(this)
        val b = BottomSheetQuickAddTabbedBinding.inflate(layoutInflater)
        dialog.setContentView(b.root)
        // The sheet opens fully expanded, and with skipCollapsed set, dragging it down hides it
        // instead of stopping at a peek height.
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        dialog.behavior.skipCollapsed = true

        // Identity comparison makes exactly one of the three panels visible and marks only its tab
        // button as selected.
        fun select(panel: View) {
            listOf(b.quickAddNotePanel, b.quickAddActionsPanel, b.quickAddFabConfigPanel).forEach {
                it.visibility = if (it === panel) View.VISIBLE else View.GONE
            }
            b.quickAddTabNote.isSelected = panel === b.quickAddNotePanel
            b.quickAddTabActions.isSelected = panel === b.quickAddActionsPanel
            b.quickAddTabFabConfig.isSelected = panel === b.quickAddFabConfigPanel
        }
        b.quickAddTabNote.setOnClickListener { select(b.quickAddNotePanel) }
        b.quickAddTabActions.setOnClickListener { select(b.quickAddActionsPanel) }
        b.quickAddTabFabConfig.setOnClickListener { select(b.quickAddFabConfigPanel) }

        // Note
        fun saveNote(close: Boolean) {
            // Null text becomes an empty string, so a field that was never touched counts as
            // blank.
            val title = b.quickAddNoteTitle.text?.toString().orEmpty()
            val body = b.quickAddNoteBody.text?.toString().orEmpty()
            // Tags or the issue box alone are not enough: either a title or a body is needed.
            if (title.isBlank() && body.isBlank()) {
                Toast.makeText(this, "Enter a note", Toast.LENGTH_SHORT).show()
                return
            }
            // The timestamp is local time to the second in ISO-like form without a zone, formatted
            // in the device locale.
            val now = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(Date())
            // Each saved note gets a fresh random UUID, so saving the same text twice makes two
            // notes.
            val note = QuickNoteBottomSheet.buildNote(
                UUID.randomUUID().toString(), title, body,
                b.quickAddNoteTags.text?.toString().orEmpty(), b.quickAddNoteIsIssue.isChecked, now,
            )
            // On failure the sheet stays open with the input kept, so the user can retry.
            if (!localNotesRepository.addNote(note)) {
                Toast.makeText(this, "Failed to save note", Toast.LENGTH_SHORT).show()
                return
            }
            Toast.makeText(this, "Note saved", Toast.LENGTH_SHORT).show()
            sendLog("Quick add: note saved", "info")
            // A failing Notes refresh is ignored because the note is already stored.
            try { notesTabController?.refreshNotesList() } catch (_: Exception) { }
            // Save closes the sheet, while Save & New clears every field, including the issue box,
            // for the next note.
            if (close) {
                dialog.dismiss()
            } else {
                b.quickAddNoteTitle.setText("")
                b.quickAddNoteBody.setText("")
                b.quickAddNoteTags.setText("")
                b.quickAddNoteIsIssue.isChecked = false
            }
        }
        b.quickAddNoteSaveBtn.setOnClickListener { saveNote(close = true) }
        b.quickAddNoteSaveNewBtn.setOnClickListener { saveNote(close = false) }
        b.quickAddNoteCancelBtn.setOnClickListener { dialog.dismiss() }
        // Dictation lives in the full quick note sheet.
        b.quickAddNoteSpeechBtn.setOnClickListener {
            // The sheet closes before the full quick note sheet opens, and any text typed here is
            // not carried over.
            dialog.dismiss()
            showQuickNote()
        }

        // Actions: the tabs starred for quick add, then every quick action.
        b.quickAddActionsContainer.removeAllViews()
        // The starred ids are filtered through currentTabConfigList, so buttons follow tab-list
        // order and ids missing from the list get no button.
        val quickTabIds = favoritesPreferences.getQuickAddTabIds()
        currentTabConfigList.filter { it.id in quickTabIds }.forEach { item ->
            b.quickAddActionsContainer.addView(actionButton("Open ${item.label}") {
                dialog.dismiss()
                // The listed item goes straight to onTabSelected.
                tabManager.onTabSelected(item)
            })
        }
        // Every registered action gets a button after the tab buttons, and each one dismisses the
        // sheet before running through runQuickAction.
        QuickActionRegistry.all().forEach { def ->
            b.quickAddActionsContainer.addView(actionButton(def.label) {
                dialog.dismiss()
                runQuickAction(def.id)
            })
        }

        // Trigger slots
        b.fabConfigInstructionsBody.text =
            "Each slot puts one quick action on its own floating button. Long-press a button to lock, unlock or remove it."
        // The instructions start hidden, and the toggle flips their visibility each time it is
        // pressed.
        b.fabConfigInstructionsBody.visibility = View.GONE
        b.fabConfigInstructionsToggle.setOnClickListener {
            b.fabConfigInstructionsBody.visibility = if (b.fabConfigInstructionsBody.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        // List index i stands for slot i + 1, giving slots 1 to 4.
        val slots = listOf(b.fabSlot1Btn, b.fabSlot2Btn, b.fabSlot3Btn, b.fabSlot4Btn)
        fun labelSlots() = slots.forEachIndexed { i, btn ->
            val actionId = quickTriggerSlotAction(i + 1)
            // The label is the registry label, or the raw id if the registry does not know it, or
            // "empty". For example, a slot holding "toggle_torch" shows "Slot 2: " followed by
            // that action's registry label.
            btn.text = "Slot ${i + 1}: " + (actionId?.let { QuickActionRegistry.findById(it)?.label ?: it } ?: "empty")
        }
        labelSlots()
        slots.forEachIndexed { i, btn ->
            btn.setOnClickListener {
                // The quick note action is left out of the slot choices.
                val defs = QuickActionRegistry.all().filter { it.id != "quick_note" }
                // Entry 0 is the empty choice, so a pick maps to defs[which - 1]. For example,
                // choosing item 3 stores defs[2], and choosing item 0 clears the slot.
                val names = (listOf("— empty —") + defs.map { it.label }).toTypedArray()
                AlertDialog.Builder(this)
                    .setTitle("Slot ${i + 1}")
                    .setItems(names) { _, which ->
                        setQuickTriggerSlot(i + 1, if (which == 0) null else defs[which - 1].id)
                        // Labels are rebuilt from the stored JSON, so they show what was actually
                        // saved.
                        labelSlots()
                    }
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
            }
        }

        // The sheet always opens on the note panel.
        select(b.quickAddNotePanel)
        dialog.show()
    } catch (e: Exception) {
        Log.e(TAG, "showTabbedQuickAdd: ${e.message}", e)
        AppLogger.error(TAG, "showTabbedQuickAdd: ${e.message}")
        // An error while building the sheet is reported to the user and logged, and no sheet
        // appears.
        Toast.makeText(this, "Could not open Quick Add: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}

/**
 * Builds a full-width, wrap-height button with mixed-case text, sized for the LinearLayout
 * container of the actions panel.
 */
private fun MainActivity.actionButton(text: String, onClick: () -> Unit): Button =
    Button(this).apply {
        this.text = text
        isAllCaps = false
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        setOnClickListener { onClick() }
    }

/** The action of trigger slot [slot] (1..4): the extra quick trigger with id "slot<n>". */
internal fun MainActivity.quickTriggerSlotAction(slot: Int): String? {
    // Stored JSON that cannot be parsed reads as an empty slot.
    val arr = try { JSONArray(settingsPreferences.getExtraQuickTriggersJson()) } catch (_: Exception) { return null }
    for (i in 0 until arr.length()) {
        val o = arr.optJSONObject(i) ?: continue
        // The first object whose id is "slot<n>" decides the result, and a blank or missing
        // actionId counts as empty.
        if (o.optString("id") == "slot$slot") return o.optString("actionId").takeIf { it.isNotBlank() }
    }
    return null
}

/** Sets or (with null) clears the extra quick trigger of slot [slot], keeping the other triggers. */
internal fun MainActivity.setQuickTriggerSlot(slot: Int, actionId: String?) {
    // Stored JSON that cannot be parsed is replaced by an empty array, so its old contents are not
    // kept.
    val arr = try { JSONArray(settingsPreferences.getExtraQuickTriggersJson()) } catch (_: Exception) { JSONArray() }
    val out = JSONArray()
    for (i in 0 until arr.length()) {
        val o = arr.optJSONObject(i) ?: continue
        // Every entry for this slot is dropped, as is any element that is not an object. All other
        // triggers keep their order.
        if (o.optString("id") != "slot$slot") out.put(o)
    }
    // With a null actionId nothing is added back, which clears the slot.
    if (actionId != null) {
        out.put(JSONObject().apply {
            put("id", "slot$slot")
            put("actionId", actionId)
            // The slots stand one above the other at the right edge until moved.
            put("xNorm", 0.92)
            put("yNorm", 0.35 + 0.08 * (slot - 1))
            // A new slot takes its lock state from the quick note FAB lock setting.
            put("locked", settingsPreferences.isQuickNoteFabLocked())
        })
    }
    settingsPreferences.setExtraQuickTriggersJson(out.toString())
    // The array is saved before the overlay is refreshed, so the refresh sees the new set of
    // triggers.
    refreshQuickTriggerOverlay()
    sendLog("Quick trigger slot $slot: ${actionId ?: "cleared"}", "info")
}
