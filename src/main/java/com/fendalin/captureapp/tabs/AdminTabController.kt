package com.fendalin.captureapp.tabs

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import com.fendalin.captureapp.CrashDisplayActivity
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.auth.RegisterActivity
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.debug.DevDebugSettings
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.host.TabController
import com.fendalin.captureapp.overlay.DraggableOverlayService
import com.fendalin.captureapp.report.ReportActivity
import com.fendalin.captureapp.settings.FeatureLockPreferences

import java.net.HttpURLConnection
import java.net.URL
import java.util.LinkedHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * Admin tab controller: handles all Admin tab UI, inner tabs (Access, Tabs, Features, Developer, Tools),
 * tab enable/disable, locked features, UI visibility, report/test/emergency tools.
 */
class AdminTabController(internal val host: AppHost) : TabController {

    /**
     * Root view handed to bind. It stays null until then, and refreshAdminTabContent and
     * wireUIVisibilityCheckboxes return early while it is null, so nothing is wired before bind
     * has run.
     */
    private var tabView: View? = null
    /**
     * Once true, later bind calls return at once and keep the first view, so re-binding with a new
     * view is ignored.
     */
    override var isBound: Boolean = false
    /**
     * Makes setupInnerTabs run once per unlocked session. The lock button resets it to false, so
     * the next unlock builds the inner TabLayout and its listener again.
     */
    private var innerTabsSetUp = false
    /**
     * The bottom sheet now shown, or null. The dismiss listener clears it only if it still refers
     * to the same dialog, so a newer sheet is not forgotten by an older one's dismissal.
     */
    private var appAdminBottomSheet: BottomSheetDialog? = null

    /** Switches of the Tabs panel, keyed by tab enable config key. */
    internal val tabEnableSwitches: MutableMap<String, Switch> = LinkedHashMap()

    /**
     * Built on first use from the application context. It holds the unlocked flag, the temporary
     * password, the last valid token, the locked feature ids and the developer-admin override that
     * every panel here reads and writes.
     */
    internal val featureLockPreferences by lazy { FeatureLockPreferences(host.appContext) }

    /** Feature ids that can be locked, with their display labels. */
    private val adminFeatureOptions = listOf(
        "notesTab" to "Notes",
        "downloadApkButton" to "APK",
        "featureXTab" to "Theme",
        "featureYTab" to "Voice note",
        "barcodeTab" to "Barcode",
        "siteTimerTab" to "Site timer",
        "visitChecklistTab" to "Visit checklist",
        "locationTab" to "Location",
        "documentsTab" to "Documents",
        "settingsTab" to "Settings",
        "orchestratorTab" to "Orchestrator",
        "workerControlTab" to "Worker Control",
        "blank1Tab" to "Upcoming",
        "aboutTab" to "About",
        "donateTab" to "Donate"
    )

    /**
     * Only records the view; the panels are filled later, when onTabSelected or onConfigRefreshed
     * call refreshAdminTabContent.
     */
    override fun bind(tabView: View) {
        try {
            if (isBound) return
            this.tabView = tabView
            isBound = true
        } catch (e: Exception) {
            AppLogger.error(TAG, "bind: ${e.message}")
            // Unlike the other handlers here, a bind failure also opens the host's crash screen
            // instead of only logging.
            host.showCrashScreen(e, "Admin Tab bind")
        }
    }

    /**
     * Each selection reruns the full refresh. Listeners set with setOnClickListener or
     * setOnCheckedChangeListener replace the earlier ones rather than stacking.
     */
    override fun onTabSelected() {
        try {
            refreshAdminTabContent()
        } catch (e: Exception) {
            AppLogger.error(TAG, "onTabSelected: ${e.message}")
        }
    }

    override fun onConfigRefreshed() {
        try {
            refreshAdminTabContent()
        } catch (e: Exception) {
            AppLogger.error(TAG, "onConfigRefreshed: ${e.message}")
        }
    }

    /**
     * Order of work: show or hide the temporary-unlock section, switch between the locked message
     * and the unlocked content, show or dismiss the App Admin sheet while locked, then, once
     * unlocked, set up the inner tabs, rewire each panel and start an async config load. Any
     * exception is logged and also sent through host.sendLog.
     */
    fun refreshAdminTabContent() {
        try {
            val view = tabView ?: return
            val tempUnlockSection = view.findViewById<View>(R.id.adminTempUnlockSection)
            val tempPassword = featureLockPreferences.tempUnlockPassword
            val sessionUnlocked = featureLockPreferences.isUnlocked
            // The temporary section appears only while the session is locked and a temporary
            // password is set. If the stored password is empty, the section stays hidden even when
            // locked.
            if (!sessionUnlocked && tempPassword.isNotEmpty()) {
                tempUnlockSection?.visibility = View.VISIBLE
                val tempUnlockInput = view.findViewById<TextInputEditText>(R.id.adminTempUnlockInput)
                val tempUnlockBtn = view.findViewById<Button>(R.id.adminTempUnlockBtn)
                val tempUnlockStatus = view.findViewById<TextView>(R.id.adminTempUnlockStatus)
                // The click handler closes over the password read during this refresh. If the
                // stored password changes later, the old value is used until the next refresh
                // replaces the listener.
                tempUnlockBtn?.setOnClickListener {
                    try {
                        val entered = tempUnlockInput?.text?.toString()?.trim() ?: ""
                        // The input is trimmed before an exact, case-sensitive comparison. With
                        // password "abc", input " abc " unlocks, and "ABC" shows "Incorrect
                        // password".
                        if (entered == tempPassword) {
                            featureLockPreferences.isUnlocked = true
                            tempUnlockStatus?.visibility = View.VISIBLE
                            tempUnlockStatus?.text = "Unlocked (testing mode)"
                            host.sendLog("Admin tab: temporary unlock used", "info")
                            // Refreshing again after the unlock re-reads isUnlocked as true. This
                            // hides the temporary section and runs the unlocked branch below,
                            // which wires all panels.
                            refreshAdminTabContent()
                        } else {
                            tempUnlockStatus?.visibility = View.VISIBLE
                            tempUnlockStatus?.text = if (entered.isEmpty()) "Enter password first" else "Incorrect password"
                        }
                    } catch (ex: Exception) {
                        AppLogger.error(TAG, "tempUnlockBtn: ${ex.message}")
                    }
                }
            } else {
                tempUnlockSection?.visibility = View.GONE
            }

            val adminMessage = view.findViewById<TextView>(R.id.adminLockedMessage)
            val adminUnlockedContent = view.findViewById<View>(R.id.adminUnlockedContent)
            val adminTokenInput = view.findViewById<TextInputEditText>(R.id.adminTabUnlockToken)
            val adminValidateBtn = view.findViewById<Button>(R.id.adminValidateTokenBtn)
            val adminTokenStatus = view.findViewById<TextView>(R.id.adminTabUnlockStatus)
            val adminTokenLayout = view.findViewById<View>(R.id.adminTabTokenInputLayout)

            // Read after the temporary-unlock block. During this call it cannot have changed,
            // because that block only installs a click handler.
            val unlocked = featureLockPreferences.isUnlocked
            adminMessage?.visibility = if (unlocked) View.GONE else View.VISIBLE
            adminUnlockedContent?.visibility = if (unlocked) View.VISIBLE else View.GONE

            // Keep in-tab token controls hidden; the App Admin bottom sheet is used for token entry.
            adminTokenLayout?.visibility = View.GONE
            // These in-tab controls are hidden on every refresh, locked or not, so the bottom
            // sheet stays the only token entry point.
            adminValidateBtn?.visibility = View.GONE
            adminTokenStatus?.visibility = View.GONE

            if (!unlocked) {
                adminMessage?.text = "Admin access is locked. Use App Admin bottom sheet to validate token."
                // The sheet is shown only while the host reports the admin tab as active. On other
                // tabs any open sheet is dismissed and forgotten, so the non-cancelable sheet does
                // not sit over an unrelated tab.
                if (host.isTabActive("adminTab")) {
                    showAppAdminBottomSheet()
                } else {
                    appAdminBottomSheet?.dismiss()
                    appAdminBottomSheet = null
                }
                return
            }
            // After an unlock by temporary password, the sheet may still be open from the locked
            // branch, so it is closed here.
            if (appAdminBottomSheet?.isShowing == true) {
                appAdminBottomSheet?.dismiss()
                appAdminBottomSheet = null
            }
            if (!unlocked) return
            // Inner tabs are built once, but the four wire calls run on every refresh. The
            // locked-features list is rebuilt each time, and each button and switch gets a fresh
            // listener.
            if (!innerTabsSetUp) setupInnerTabs(view)
            wireAccessPanel(view)
            wireLockedFeaturesList(view)
            wireDeveloperPanel(view)
            wireToolsPanel(view)
            // Returns before the request completes. The UI visibility checkboxes keep their
            // current state until the response comes back on Main.
            loadServerConfig()
        } catch (e: Exception) {
            AppLogger.error(TAG, "refreshAdminTabContent: ${e.message}")
            host.sendLog("Admin tab refresh failed: ${e.message}", "error")
        }
    }

    /**
     * Builds the non-cancelable token sheet with validate, sign-up, reports and cancel actions,
     * and records it in appAdminBottomSheet so later refreshes can find and dismiss it.
     */
    private fun showAppAdminBottomSheet() {
        try {
            // Refreshes can call this repeatedly while locked, and this guard keeps a second sheet
            // from stacking on a visible one.
            if (appAdminBottomSheet?.isShowing == true) return
            val content = host.activity.layoutInflater.inflate(R.layout.bottom_sheet_admin_app_admin, null)
            val tokenInput = content.findViewById<TextInputEditText>(R.id.adminAppAdminTokenInput)
            val statusView = content.findViewById<TextView>(R.id.adminAppAdminStatus)
            val validateBtn = content.findViewById<Button>(R.id.adminAppAdminValidateBtn)
            val signUpBtn = content.findViewById<Button>(R.id.adminAppAdminSignUpBtn)
            val reportsBtn = content.findViewById<Button>(R.id.adminAppAdminReportsBtn)
            val cancelBtn = content.findViewById<Button>(R.id.adminAppAdminCancelBtn)
            // Prefills the last token that validated, or an empty field when none is stored.
            tokenInput?.setText(featureLockPreferences.lastValidToken.orEmpty())
            statusView?.text = "Enter token and tap Validate."
            signUpBtn?.setOnClickListener {
                try {
                    host.launchActivity(Intent(host.activity, RegisterActivity::class.java))
                } catch (e: Exception) {
                    AppLogger.error(TAG, "showAppAdminBottomSheet signUp: ${e.message}")
                    Toast.makeText(host.activity, "Could not open Sign up", Toast.LENGTH_SHORT).show()
                }
            }
            reportsBtn?.setOnClickListener {
                try {
                    host.launchActivity(Intent(host.activity, ReportActivity::class.java))
                } catch (e: Exception) {
                    AppLogger.error(TAG, "showAppAdminBottomSheet reports: ${e.message}")
                    Toast.makeText(host.activity, "Could not open reports", Toast.LENGTH_SHORT).show()
                }
            }
            // The dialog is created after the sign-up and reports listeners are set, because the
            // cancel and validate handlers below must refer to this instance.
            val sheet = BottomSheetDialog(host.activity)
            // Back presses and outside taps cannot close the sheet. Only Cancel, a successful
            // validation or a refresh on another tab dismisses it.
            sheet.setCancelable(false)
            sheet.setCanceledOnTouchOutside(false)
            // Cancel leaves the locked tab by returning to the main menu, so the user is not left
            // on a tab that would reopen the sheet.
            cancelBtn?.setOnClickListener {
                sheet.dismiss()
                host.showMainMenu()
            }
            validateBtn?.setOnClickListener {
                try {
                    val token = tokenInput?.text?.toString()?.trim() ?: ""
                    // An empty or whitespace-only entry is rejected before any network call.
                    if (token.isEmpty()) {
                        statusView?.text = "Enter token first"
                        return@setOnClickListener
                    }
                    statusView?.text = "Validating..."
                    // Launched in the host's lifecycle scope. validateAdminToken does the request
                    // on IO and updates the status view and preferences on Main.
                    host.hostLifecycleScope.launch { validateAdminToken(token, statusView, sheet) }
                } catch (ex: Exception) {
                    AppLogger.error(TAG, "showAppAdminBottomSheet validate: ${ex.message}")
                    statusView?.text = "Error validating"
                }
            }
            sheet.setContentView(content)
            // Runs after the dialog has laid out its Material container. It stretches the
            // container to full height and opens it expanded with skipCollapsed set, so it never
            // rests at a partial peek height.
            sheet.setOnShowListener {
                val sheetView = sheet.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                sheetView?.let { bottomSheet ->
                    val lp = bottomSheet.layoutParams
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT
                    bottomSheet.layoutParams = lp
                    sheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    sheet.behavior.skipCollapsed = true
                    sheet.behavior.isFitToContents = false
                }
            }
            // The identity check keeps an older sheet's late dismiss callback from clearing a
            // newer sheet that has already replaced it.
            sheet.setOnDismissListener {
                if (appAdminBottomSheet === sheet) appAdminBottomSheet = null
            }
            // Stored before show so that a refresh running while the sheet appears already sees it
            // as the current sheet.
            appAdminBottomSheet = sheet
            sheet.show()
        } catch (e: Exception) {
            AppLogger.error(TAG, "showAppAdminBottomSheet: ${e.message}")
        }
    }

    /** Checks [token] with the server; on success stores it, unlocks the tab and closes [sheet]. */
    private suspend fun validateAdminToken(token: String, statusView: TextView?, sheet: BottomSheetDialog) {
        // fetchJson catches exceptions and returns a pair instead, so both parts can be
        // destructured here. Network work stays on IO.
        val (response, error) = withContext(Dispatchers.IO) { fetchJson("/validate_token.php", token) }
        withContext(Dispatchers.Main) {
            // Only a parsed body whose "success" is boolean true unlocks. A 2xx reply without that
            // field, or with false, falls to the invalid branch.
            if (response?.optBoolean("success", false) == true) {
                featureLockPreferences.lastValidToken = token
                featureLockPreferences.isUnlocked = true
                // Settings' API URL fields follow the unlock, as on Settings' own validate path.
                (host as? MainActivity)?.applyAppAdminApkFieldsState()
                statusView?.text = "Token valid"
                host.sendLog("Admin tab: token validated", "info")
                sheet.dismiss()
                // The refresh runs after the sheet is dismissed and takes the unlocked path,
                // wiring the panels and loading server config.
                refreshAdminTabContent()
            } else {
                // The error part carries fetchJson's text. An HTTP 401 reply, for example, shows
                // "Invalid token: HTTP 401", while a null or empty error shows just "Invalid
                // token".
                statusView?.text = if (error.isNullOrEmpty()) "Invalid token" else "Invalid token: $error"
            }
        }
    }

    private fun setupInnerTabs(view: View) {
        try {
            // Set before the layout lookup, so if the TabLayout is missing, setup is not retried
            // on later refreshes until the session is locked again.
            innerTabsSetUp = true
            val innerTabLayout = view.findViewById<TabLayout>(R.id.adminInnerTabLayout) ?: return
            // Index i in this list must match index i in tabTitles, because a selected tab's
            // position is used directly as a panel index.
            val panelIds = listOf(
                R.id.adminPanelAccess,
                R.id.adminPanelTabs,
                R.id.adminPanelFeatures,
                R.id.adminPanelDeveloper,
                R.id.adminPanelTools
            )
            val tabTitles = listOf("Access", "Tabs", "Features", "Developer", "Tools")
            // Clears the tabs left from an earlier session, so a re-setup after locking does not
            // add a second set of five.
            innerTabLayout.removeAllTabs()
            tabTitles.forEach { innerTabLayout.addTab(innerTabLayout.newTab().setText(it)) }
            for (i in panelIds.indices) {
                view.findViewById<View>(panelIds[i])?.visibility = if (i == 0) View.VISIBLE else View.GONE
            }
            // Removes listeners from any earlier setup, so only one listener switches panels.
            innerTabLayout.clearOnTabSelectedListeners()
            innerTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    try {
                        // A null tab falls back to position 0, the Access panel.
                        val idx = tab?.position ?: 0
                        for (i in panelIds.indices) {
                            view.findViewById<View>(panelIds[i])?.visibility = if (i == idx) View.VISIBLE else View.GONE
                        }
                        // The Tabs panel loads its switches from the server when opened.
                        if (idx == 1) loadTabEnableStates(view)
                    } catch (e: Exception) {
                        AppLogger.error(TAG, "innerTabSelected: ${e.message}")
                    }
                }
                override fun onTabUnselected(tab: TabLayout.Tab?) {}
                override fun onTabReselected(tab: TabLayout.Tab?) {}
            })
        } catch (e: Exception) {
            AppLogger.error(TAG, "setupInnerTabs: ${e.message}")
        }
    }

    private fun wireAccessPanel(view: View) {
        try {
            // This checkbox is read again by both save actions, so its initial state here is what
            // gets saved unless the user changes it.
            view.findViewById<android.widget.CheckBox>(R.id.adminGlobalOverrideDeveloperAdmin)?.isChecked =
                featureLockPreferences.globalOverrideDeveloperAdmin
            val session = featureLockPreferences.lastValidToken
            // With a stored token it shows only the last six characters: token "abcdef123456"
            // gives "Session: Unlocked (token: ...123456)". Without one, the unlock came from the
            // temporary password.
            view.findViewById<TextView>(R.id.adminSessionInfo)?.text =
                if (!session.isNullOrEmpty()) "Session: Unlocked (token: ...${session.takeLast(6)})" else "Session: Unlocked (temp mode)"
            view.findViewById<Button>(R.id.adminLockSessionBtn)?.setOnClickListener {
                try {
                    // Clears the unlocked flag and the token, so the next refresh takes the locked
                    // path and the server calls here stop finding a token.
                    featureLockPreferences.isUnlocked = false
                    featureLockPreferences.lastValidToken = null
                    // Forces a fresh inner-tab build after the next unlock.
                    innerTabsSetUp = false
                    // Drops the old switches, so a tab-enable save made before the next load sends
                    // only the override value.
                    tabEnableSwitches.clear()
                    host.sendLog("Admin tab: session locked", "info")
                    // With the admin tab active, this refresh reopens the App Admin sheet right
                    // away.
                    refreshAdminTabContent()
                    Toast.makeText(host.activity, "Session locked", Toast.LENGTH_SHORT).show()
                } catch (ex: Exception) {
                    AppLogger.error(TAG, "lockSession: ${ex.message}")
                }
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "wireAccessPanel: ${e.message}")
        }
    }

    /**
     * Fetches the admin config and rebuilds the Tabs panel switches. If any of the four views is
     * missing, it returns without changing anything.
     */
    internal fun loadTabEnableStates(view: View) {
        try {
            val syncStatus = view.findViewById<TextView>(R.id.adminTabSyncStatus) ?: return
            val refreshBtn = view.findViewById<Button>(R.id.adminTabSyncRefreshBtn) ?: return
            val saveBtn = view.findViewById<Button>(R.id.adminTabEnableSaveBtn) ?: return
            val listContainer = view.findViewById<android.widget.LinearLayout>(R.id.adminTabEnableList) ?: return
            // The refresh button stays disabled while a request is running. It is re-enabled
            // either in the no-token branch or in applyTabEnableStates when the response arrives.
            syncStatus.text = "Loading..."
            refreshBtn.isEnabled = false
            // The refresh button reruns this same load. Setting the listener again on each call
            // replaces the previous one.
            refreshBtn.setOnClickListener { loadTabEnableStates(view) }
            val token = featureLockPreferences.lastValidToken
            if (token.isNullOrEmpty()) {
                syncStatus.text = "No token - validate token first"
                refreshBtn.isEnabled = true
                return
            }
            // The view references captured above are used on Main after the request, so the result
            // lands in the same panel that started the load.
            host.hostLifecycleScope.launch {
                val result = withContext(Dispatchers.IO) { fetchJson("/get_admin_config_dashboard.php", token) }
                withContext(Dispatchers.Main) {
                    applyTabEnableStates(refreshBtn, result, syncStatus, listContainer, saveBtn, view)
                }
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "loadTabEnableStates: ${e.message}")
        }
    }

    /** Builds one switch per tab enable key from the loaded config and wires the save button. */
    private fun applyTabEnableStates(
        refreshBtn: Button,
        result: Pair<JSONObject?, String?>,
        syncStatus: TextView,
        listContainer: LinearLayout,
        saveBtn: Button,
        view: View
    ) {
        // Re-enabled first, so a failed load can be retried.
        refreshBtn.isEnabled = true
        val config = result.first
        // A null config means fetchJson failed, and its error text, such as "HTTP 500", is shown
        // after "Load failed: ".
        if (config == null) {
            syncStatus.text = "Load failed: ${result.second ?: ""}"
            return
        }
        // Accepts a config with a nested "tab_enable" object or one whose keys sit at the top
        // level.
        val tabEnable = config.optJSONObject("tab_enable") ?: config
        // The container and the map are cleared together, so tabEnableSwitches always holds
        // exactly the switches on screen.
        listContainer.removeAllViews()
        tabEnableSwitches.clear()
        // Every entry of TAB_ENABLE_KEYS gets a switch, whether or not the server sent that key,
        // and the switches appear in list order.
        for ((label, key) in TAB_ENABLE_KEYS) {
            // A missing key gives an empty string, which leaves the switch off.
            val value = tabEnable.optString(key)
            val sw = Switch(host.activity).apply {
                text = label
                // Only the exact values "1" and "true" turn the switch on; "TRUE" or "yes" leave
                // it off.
                isChecked = value == "1" || value == "true"
            }
            tabEnableSwitches[key] = sw
            listContainer.addView(sw)
        }
        syncStatus.text = "Loaded"
        // The save button is wired only once a load has succeeded, so a first save cannot run
        // before any switches exist.
        saveBtn.setOnClickListener { saveTabEnableStates(view) }
    }

    /**
     * Sends every tab switch as "1" or "0" together with the developer-admin override. The result
     * is shown in the status view and a toast.
     */
    internal fun saveTabEnableStates(view: View) {
        try {
            val syncStatus = view.findViewById<TextView>(R.id.adminTabSyncStatus)
            val token = featureLockPreferences.lastValidToken
            if (token.isNullOrEmpty()) {
                Toast.makeText(host.activity, "No token - validate token first", Toast.LENGTH_SHORT).show()
                return
            }
            // Switch values go out as strings while the override goes out as a JSON boolean.
            // Example:
            // {"camera_enabled":"1","notes_enabled":"0",…,"global_override_developer_admin":true}.
            val payload = JSONObject()
            tabEnableSwitches.forEach { (key, sw) -> payload.put(key, if (sw.isChecked) "1" else "0") }
            // If the override checkbox is not found, true is sent.
            val globalOverride = view.findViewById<android.widget.CheckBox>(R.id.adminGlobalOverrideDeveloperAdmin)?.isChecked ?: true
            payload.put("global_override_developer_admin", globalOverride)
            syncStatus?.text = "Saving..."
            host.hostLifecycleScope.launch {
                // postAdminConfig switches to IO itself, so this coroutine can call it directly
                // from the lifecycle scope.
                val (success, code, _) = postAdminConfig(payload, token)
                withContext(Dispatchers.Main) { showSaveResult(success, syncStatus, code) }
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "saveTabEnableStates: ${e.message}")
            Toast.makeText(host.activity, "Error saving: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The code -1 comes from postAdminConfig's exception path. A 2xx reply whose body lacks the
     * success marker also counts as a failure, so code 200 shows "Server error (200)".
     */
    private fun showSaveResult(success: Boolean, syncStatus: TextView?, errorCode: Int) {
        if (success) {
            syncStatus?.text = "Saved"
            Toast.makeText(host.activity, "Tab access saved", Toast.LENGTH_SHORT).show()
        } else {
            syncStatus?.text = "Save failed"
            val errMsg = when (errorCode) {
                401 -> "Invalid or expired token"
                -1 -> "Network error"
                else -> "Server error ($errorCode)"
            }
            Toast.makeText(host.activity, "Save failed: $errMsg", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Pulls the dashboard config to set the UI visibility checkboxes. A null token skips the
     * request, and a failed fetch leaves the checkboxes unchanged without any message.
     */
    private fun loadServerConfig() {
        val token = featureLockPreferences.lastValidToken ?: return
        host.hostLifecycleScope.launch {
            val result = withContext(Dispatchers.IO) { fetchJson("/get_admin_config_dashboard.php", token) }
            withContext(Dispatchers.Main) { result.first?.let { wireUIVisibilityCheckboxes(it) } }
        }
    }

    /** GETs [path] under the API base URL with the bearer token; returns (parsed JSON or null, error or null). */
    private fun fetchJson(path: String, token: String): Pair<JSONObject?, String?> {
        // Used from Dispatchers.IO by its callers, since it blocks on the connection.
        return try {
            // The path is appended to host.apiBaseUrl as a plain string, so the base must form a
            // valid URL when joined with paths like "/validate_token.php".
            val conn = URL(host.apiBaseUrl + path).openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.setRequestProperty("Authorization", "Bearer $token")
            // Connect and read timeouts are each 10,000 ms, so a stalled server fails within about
            // ten seconds per phase.
            conn.connectTimeout = 10000
            conn.readTimeout = 10000
            val code = conn.responseCode
            // Error replies are read from errorStream, which can be null. A null stream becomes an
            // empty body.
            val bodyStr = (if (code in 200..299) conn.inputStream else conn.errorStream)
                ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
            conn.disconnect()
            // Non-2xx replies return only "HTTP <code>" and drop the body. A 2xx body that is not
            // a JSON object makes the JSONObject constructor throw, which the catch turns into
            // (null, message).
            if (code in 200..299) Pair(JSONObject(bodyStr), null) else Pair(null, "HTTP $code")
        } catch (e: Exception) {
            AppLogger.error(TAG, "fetchJson: ${e.message}")
            // An exception with no message yields an empty error string, which callers treat like
            // no detail.
            Pair(null, e.message ?: "")
        }
    }

    /**
     * Each checkbox is ticked when its config value is "1" or, ignoring case, "true". A missing
     * key defaults to "1", so it shows as ticked.
     */
    internal fun wireUIVisibilityCheckboxes(config: JSONObject) {
        try {
            val view = tabView ?: return
            // Views not present in the layout are skipped through the nullable lookup.
            UI_VISIBILITY_KEYS.forEach { (viewId, prefKey) ->
                view.findViewById<android.widget.CheckBox>(viewId)?.isChecked = config.optString(prefKey, "1").let { it == "1" || it.equals("true", true) }
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "wireUIVisibilityCheckboxes: ${e.message}")
        }
    }

    /**
     * Rebuilds the lock checkboxes from adminFeatureOptions on every refresh, which discards
     * unsaved ticks. Saving stores the set locally first, then posts it with the UI visibility
     * values when a token exists.
     */
    private fun wireLockedFeaturesList(view: View) {
        try {
            val container = view.findViewById<android.view.ViewGroup>(R.id.adminLockedFeaturesList)
            val saveBtn = view.findViewById<Button>(R.id.adminSaveLockedFeaturesBtn)
            // Clears first, so repeated refreshes do not append duplicate checkboxes.
            container?.removeAllViews()
            // Ids stored locally that are not in adminFeatureOptions get no checkbox, so they are
            // dropped on the next save.
            val currentLocked = featureLockPreferences.lockedFeatureIds
            for ((id, displayName) in adminFeatureOptions) {
                val cb = android.widget.CheckBox(host.activity).apply {
                    text = "Lock: $displayName"
                    isChecked = id in currentLocked
                    // The feature id travels in the view tag, and the save handler reads it back
                    // from there.
                    tag = id
                    setPadding(0, 24, 0, 24)
                }
                container?.addView(cb)
            }
            saveBtn?.setOnClickListener {
                try {
                    val lockedIds = mutableSetOf<String>()
                    // Walks the container's children and keeps only checked CheckBoxes with a
                    // String tag, so any other child view is ignored.
                    for (i in 0 until (container?.childCount ?: 0)) {
                        val cb = container?.getChildAt(i) as? android.widget.CheckBox
                        if (cb?.isChecked == true && cb.tag is String) lockedIds.add(cb.tag as String)
                    }
                    val globalOverride = view.findViewById<android.widget.CheckBox>(R.id.adminGlobalOverrideDeveloperAdmin)?.isChecked ?: true
                    // Saved locally before any network call, so the local lock state changes even
                    // if the server post fails or no token exists.
                    featureLockPreferences.lockedFeatureIds = lockedIds
                    featureLockPreferences.globalOverrideDeveloperAdmin = globalOverride
                    // The payload also carries every UI visibility checkbox as "1" or "0", so this
                    // save pushes those toggles to the server too.
                    val payload = JSONObject().apply {
                        put("locked_feature_ids", JSONArray(lockedIds.toList()))
                        put("global_override_developer_admin", globalOverride)
                        UI_VISIBILITY_KEYS.forEach { (viewId, configKey) ->
                            put(configKey, if (view.findViewById<android.widget.CheckBox>(viewId)?.isChecked == true) "1" else "0")
                        }
                    }
                    val token = featureLockPreferences.lastValidToken
                    if (!token.isNullOrEmpty()) {
                        host.trackEvent("adminTab", "admin_save_features")
                        host.hostLifecycleScope.launch {
                            // postAdminConfig runs on IO, and the toasts are posted back on Main.
                            val (success, code, body) = postAdminConfig(payload, token)
                            withContext(Dispatchers.Main) {
                                if (success) {
                                    Toast.makeText(host.activity, "Saved to server. UI visibility synced.", Toast.LENGTH_SHORT).show()
                                } else {
                                    // On failure, the server body is shown if present, otherwise
                                    // the code. A network exception with no message therefore
                                    // shows "Server: -1".
                                    Toast.makeText(host.activity, "Saved locally. Server: ${if (body.isNotEmpty()) body else code}", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    } else {
                        Toast.makeText(host.activity, "Config saved locally (validate token to sync to server)", Toast.LENGTH_SHORT).show()
                    }
                } catch (ex: Exception) {
                    AppLogger.error(TAG, "saveLockedFeatures: ${ex.message}")
                    Toast.makeText(host.activity, "Error saving: ${ex.message}", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "wireLockedFeaturesList: ${e.message}")
        }
    }

    private fun wireDeveloperPanel(view: View) {
        try {
            // A new settings object is created on each refresh. The listener below captures this
            // one.
            val devDebugSettings = DevDebugSettings(host.appContext)
            // The state is set before this refresh's listener is attached, so loading the stored
            // value does not trigger the toast or the log.
            view.findViewById<Switch>(R.id.adminDevDebugModeSwitch)?.isChecked = devDebugSettings.isDebugModeEnabled()
            view.findViewById<Switch>(R.id.adminDevDebugModeSwitch)?.setOnCheckedChangeListener { _, isChecked ->
                try {
                    devDebugSettings.setDebugModeEnabled(isChecked)
                    host.sendLog(if (isChecked) "Developer Debug Mode enabled" else "Developer Debug Mode disabled", "info")
                    Toast.makeText(host.activity, if (isChecked) "Debug Mode ON" else "Debug Mode OFF", Toast.LENGTH_SHORT).show()
                } catch (ex: Exception) {
                    AppLogger.error(TAG, "devDebugSwitch: ${ex.message}")
                }
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "wireDeveloperPanel devDebug: ${e.message}")
        }
        try {
            // The beta switch controls both a stored preference and whether the overlay section is
            // visible.
            val betaFeaturesSwitch = view.findViewById<Switch>(R.id.adminBetaFeaturesSwitch)
            val overlaySection = view.findViewById<View>(R.id.adminOverlaySection)
            val overlaySwitch = view.findViewById<Switch>(R.id.adminDraggableOverlaySwitch)
            val prefs = host.settingsPreferences
            betaFeaturesSwitch?.isChecked = prefs.isBetaFeaturesEnabled()
            // The overlay section is visible only while beta features are on.
            applyBetaVisibility(overlaySection, prefs.isBetaFeaturesEnabled())
            betaFeaturesSwitch?.setOnCheckedChangeListener { _, isChecked ->
                prefs.setBetaFeaturesEnabled(isChecked)
                applyBetaVisibility(overlaySection, isChecked)
                Toast.makeText(host.activity, if (isChecked) "Beta features enabled" else "Beta features disabled", Toast.LENGTH_SHORT).show()
            }
            overlaySwitch?.isChecked = prefs.isDraggableOverlayEnabled()
            // Turning the switch on needs the overlay permission. Turning it off stores false and
            // sends the stop action to the overlay service.
            overlaySwitch?.setOnCheckedChangeListener { _, isChecked ->
                try {
                    if (isChecked) {
                        // Without the permission, the switch is reset and the system
                        // overlay-permission screen for this package is opened.
                        if (!Settings.canDrawOverlays(host.activity)) {
                            // Setting false here calls this same listener again with isChecked
                            // false, which stores false and sends the stop action before this
                            // branch returns.
                            overlaySwitch?.isChecked = false
                            Toast.makeText(host.activity, "Overlay permission required. Grant in Settings > Apps > Special app access.", Toast.LENGTH_LONG).show()
                            try {
                                host.activity.startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${host.activity.packageName}")))
                            } catch (ex: Exception) {
                                AppLogger.error(TAG, "overlay permission intent: ${ex.message}")
                            }
                            return@setOnCheckedChangeListener
                        }
                        // The preference is stored before the service is started with the start
                        // action.
                        prefs.setDraggableOverlayEnabled(true)
                        host.activity.startService(Intent(host.activity, DraggableOverlayService::class.java).apply { action = "com.fendalin.captureapp.overlay.ACTION_START" })
                        Toast.makeText(host.activity, "Overlay started", Toast.LENGTH_SHORT).show()
                    } else {
                        prefs.setDraggableOverlayEnabled(false)
                        host.activity.startService(Intent(host.activity, DraggableOverlayService::class.java).apply { action = "com.fendalin.captureapp.overlay.ACTION_STOP" })
                    }
                } catch (ex: Exception) {
                    // Resetting the switch after an exception re-enters the listener with false,
                    // so the preference is stored as disabled and a stop is sent.
                    overlaySwitch?.isChecked = false
                    AppLogger.error(TAG, "overlaySwitch: ${ex.message}")
                }
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "wireDeveloperPanel beta: ${e.message}")
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden section takes no space.
     */
    private fun applyBetaVisibility(overlaySection: View?, enabled: Boolean) {
        overlaySection?.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    /**
     * Wires the report, test-crash and emergency-screen buttons. Each handler catches its own
     * failure and logs it, and shows a toast for the test-crash and emergency-screen actions.
     */
    private fun wireToolsPanel(view: View) {
        try {
            view.findViewById<Button>(R.id.adminReportBtn)?.setOnClickListener {
                try { host.launchActivity(Intent(host.activity, ReportActivity::class.java)) } catch (ex: Exception) { AppLogger.error(TAG, "report btn: ${ex.message}") }
            }
            view.findViewById<Button>(R.id.adminTestCrashScreenBtn)?.setOnClickListener {
                try {
                    host.launchActivity(Intent(host.activity, CrashDisplayActivity::class.java).apply {
                        // The "test" extra, with the fixed sample message, trace and thread values
                        // below, sends CrashDisplayActivity a synthetic error rather than a real
                        // one.
                        putExtra("test", true)
                        putExtra("error_message", "Test crash message")
                        putExtra("stack_trace", "at com.example.Test.main(Test.kt:1)")
                        putExtra("thread_name", "main")
                        putExtra("error_type", "crash")
                    })
                } catch (ex: Exception) {
                    AppLogger.error(TAG, "testCrashScreen: ${ex.message}")
                    Toast.makeText(host.activity, "Could not open crash screen", Toast.LENGTH_SHORT).show()
                }
            }
            // Builds the emergency dialog in code: title and message fields plus a mode spinner,
            // then launches CrashDisplayActivity with the emergency extras.
            view.findViewById<Button>(R.id.adminShowEmergencyBtn)?.setOnClickListener {
                try {
                    val titleInput = EditText(host.activity).apply {
                        hint = host.activity.getString(R.string.admin_emergency_dialog_title_hint)
                        setPadding(48, 32, 48, 16)
                    }
                    val messageInput = EditText(host.activity).apply {
                        hint = host.activity.getString(R.string.admin_emergency_dialog_message_hint)
                        setPadding(48, 16, 48, 32)
                        minLines = 3
                    }
                    // The adapter's item order, maintenance, custom, crash, must match the
                    // position mapping in the OK handler.
                    val modeSpinner = Spinner(host.activity).apply {
                        adapter = ArrayAdapter(host.activity, android.R.layout.simple_spinner_dropdown_item, listOf("maintenance", "custom", "crash"))
                    }
                    val layout = LinearLayout(host.activity).apply {
                        orientation = LinearLayout.VERTICAL
                        setPadding(48, 24, 48, 24)
                        addView(TextView(host.activity).apply {
                            text = host.activity.getString(R.string.admin_emergency_dialog_title_hint)
                            setPadding(0, 0, 0, 8)
                        })
                        addView(titleInput)
                        addView(TextView(host.activity).apply {
                            text = host.activity.getString(R.string.admin_emergency_dialog_message_hint)
                            setPadding(0, 16, 0, 8)
                        })
                        addView(messageInput)
                        addView(TextView(host.activity).apply {
                            text = "Mode"
                            setPadding(0, 16, 0, 8)
                        })
                        addView(modeSpinner)
                    }
                    AlertDialog.Builder(host.activity)
                        .setTitle(R.string.admin_emergency_dialog_title)
                        .setView(layout)
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            try {
                                var title = titleInput.text.toString().trim()
                                // Empty fields fall back to the app's generic crash title and
                                // message strings.
                                if (title.isEmpty()) title = host.activity.getString(R.string.crash_title)
                                var message = messageInput.text.toString().trim()
                                if (message.isEmpty()) message = host.activity.getString(R.string.crash_generic_message)
                                // Position 0 gives "maintenance" and 1 gives "custom"; every other
                                // position gives "crash".
                                val mode = when (modeSpinner.selectedItemPosition) { 0 -> "maintenance"; 1 -> "custom"; else -> "crash" }
                                host.launchActivity(Intent(host.activity, CrashDisplayActivity::class.java).apply {
                                    putExtra("emergency", true)
                                    putExtra("emergency_title", title)
                                    putExtra("emergency_message", message)
                                    putExtra("emergency_mode", mode)
                                })
                            } catch (ex: Exception) {
                                AppLogger.error(TAG, "adminShowEmergency startActivity: ${ex.message}")
                                Toast.makeText(host.activity, "Could not show emergency screen", Toast.LENGTH_SHORT).show()
                            }
                        }
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
                } catch (ex: Exception) {
                    AppLogger.error(TAG, "adminShowEmergency dialog: ${ex.message}")
                    Toast.makeText(host.activity, "Could not open dialog", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "wireToolsPanel: ${e.message}")
        }
    }

    /** Posts admin config to the dashboard endpoint; returns (ok, HTTP code or -1, response body or error). */
    internal suspend fun postAdminConfig(payload: JSONObject, token: String): Triple<Boolean, Int, String> =
        withContext(Dispatchers.IO) {
            // Posts the JSON body with the bearer token and reads the reply body from the matching
            // stream, so the caller gets ok, code and body. Any exception is logged, sent through
            // host.sendLog, and returned as (false, -1, message).
            try {
                val configUrl = URL(host.apiBaseUrl + "/update_admin_config_dashboard.php")
                val c = configUrl.openConnection() as java.net.HttpURLConnection
                c.requestMethod = "POST"
                c.setRequestProperty("Content-Type", "application/json")
                c.setRequestProperty("Authorization", "Bearer $token")
                c.doOutput = true
                c.connectTimeout = 10000
                c.readTimeout = 10000
                // Writing the body opens the connection. Closing the stream through use finishes
                // the request before responseCode is read.
                c.outputStream.use { os -> os.write(payload.toString().toByteArray(Charsets.UTF_8)) }
                val code = c.responseCode
                // A 2xx code alone is not enough; the body check below must also pass.
                val success = code in 200..299
                val bodyStr = (if (success) c.inputStream else c.errorStream)
                    ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
                c.disconnect()
                // The marker is matched as a literal without spaces. {"success":true} counts as
                // success, but {"success": true} with a space counts as failure.
                Triple(success && bodyStr.contains("\"success\":true"), code, bodyStr)
            } catch (ex: Exception) {
                AppLogger.error(TAG, "postAdminConfig: ${ex.message}")
                host.sendLog("Admin config post failed: ${ex.message}", "error")
                // -1 marks an exception rather than an HTTP status, which showSaveResult reports
                // as "Network error".
                Triple(false, -1, ex.message ?: "")
            }
        }

    /**
     * UI_VISIBILITY_KEYS maps each visibility checkbox id to its config key. It is used both to
     * read values into the checkboxes and to write them back in the locked-features save.
     * TAB_ENABLE_KEYS fixes the label, config key and order of every switch in the Tabs panel.
     */
    companion object {
        private const val TAG = "AdminTabController"

        /** Views that have a corresponding ui_visibility value in admin config. */
        private val UI_VISIBILITY_KEYS: Map<Int, String> = mapOf(
            R.id.adminAppUiActionButtonsBar to "app_ui_show_action_buttons_bar",
            R.id.adminAppUiApiUrlSection to "app_ui_show_api_url_section",
            R.id.adminAppUiCrashSection to "app_ui_show_crash_section",
            R.id.adminAppUiAppAdminSection to "app_ui_show_app_admin_section",
            R.id.adminAppUiLoggingSection to "app_ui_show_logging_section",
            R.id.adminAppUiDeviceStatusBar to "app_ui_show_device_status_bar",
            R.id.adminAppUiWebserverSection to "app_ui_show_webserver_section",
            R.id.adminAppUiUvcFullScreen to "app_ui_uvc_full_screen",
            R.id.adminAppUiCameraOverlayMode to "app_ui_camera_overlay_mode"
        )

        /** Tab enable keys for Admin > Tabs (display label -> config key). */
        val TAB_ENABLE_KEYS = listOf(
            "Camera" to "camera_enabled", "Notes" to "notes_enabled",
            "Barcode" to "barcode_enabled", "Site Timer" to "site_timer_enabled",
            "Visit Checklist" to "visit_checklist_enabled", "Location" to "location_enabled",
            "Documents" to "documents_enabled", "Orchestrator" to "orchestrator_enabled",
            "Console" to "console_enabled", "Theme" to "theme_enabled",
            "Voice Note" to "voice_note_enabled", "Network" to "network_enabled",
            "Wireless" to "wireless_enabled", "Testing" to "testing_enabled",
            "Webserver" to "webserver_enabled", "SSH" to "ssh_enabled",
            "HTTP Client" to "http_client_enabled", "Network Probe" to "network_probe_enabled",
            "QR Generator" to "qr_generator_enabled", "FTP Client" to "ftp_client_enabled",
            "Vault" to "vault_enabled", "Voice Memo" to "voice_memo_enabled",
            "Code Lab" to "code_lab_enabled", "DNS Explorer" to "dns_explorer_enabled",
            "Syslog" to "syslog_enabled", "Asset Mapper" to "asset_mapper_enabled",
            "Automation Hub" to "automation_hub_enabled",
            "Webhook Capture" to "webhook_capture_enabled"
        )
    }
}
