/*
 * Builds and drives the tab grid and tab switching for the MainActivity it is given, reading and
 * writing that activity's shared state: the tab id to content view map, currentTabConfigList,
 * tabConfigAdapter and the server feature flags. loadTabConfigAndSetupRecyclerView seeds
 * currentTabConfigList with bundled defaults and attaches the adapter at once. It then replaces
 * the list from the server, or from the cached JSON, in a coroutine. getDisplayTabList turns that
 * list into what the grid shows by applying policy, flags, alias merging, star filters, search and
 * sort. Taps go through onTabSelected, which canonicalizes legacy ids and checks the vault PIN and
 * feature locks before it tracks usage and routes to content. navigateToTab and the shell-only
 * path serve programmatic navigation and fall back to the home view on any block or failure.
 */
package com.fendalin.captureapp

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.fendalin.captureapp.analytics.AnalyticsEventSender
import com.fendalin.captureapp.config.FttConfigApiClient
import com.fendalin.captureapp.config.TabConfigAdapter
import com.fendalin.captureapp.config.TabLaunchRegistry
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.settings.FeaturePolicyItem
import com.fendalin.captureapp.tabs.host.TabDashboardContentRouter
import com.fendalin.captureapp.tabs.host.TabStandaloneToolLauncher
import com.fendalin.captureapp.ui.vault.VaultPinManager
import com.fendalin.captureapp.ui.vault.VaultTabLockPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * Tab config, tab switching and visibility helpers for [MainActivity].
 */
class TabManager(internal val ma: MainActivity) {

    /**
     * Fills ma.tabIdToContentView, which TabDashboardContentRouter.route and
     * navigateToTabShellOnlyLegacy use to find the view to show for an id. Several ids share one
     * view: taskManagerTab reuses the tasks view, and the standalone tool ids at the end all
     * resolve to the home view, so a lookup for any listed id gets a view. The content view fields
     * must already be set when this runs, because each entry captures the current field value
     * rather than reading it later.
     */
    internal fun buildTabIdToContentViewMap() {
        ma.tabIdToContentView["homeTab"] = ma.homeTabContent
        ma.tabIdToContentView["devicesTab"] = ma.devicesTabContent
        ma.tabIdToContentView["phoneCameraTab"] = ma.phoneCameraTabContent
        ma.tabIdToContentView["uvcCameraTab"] = ma.uvcCameraTabContent
        ma.tabIdToContentView["fileExplorerTab"] = ma.fileExplorerTabContent
        ma.tabIdToContentView["networkTab"] = ma.networkTabContent
        ma.tabIdToContentView["testingTab"] = ma.testingTabContent
        ma.tabIdToContentView["wirelessTab"] = ma.wirelessTabContent
        ma.tabIdToContentView["notesTab"] = ma.notesTabContent
        ma.tabIdToContentView["donateTab"] = ma.donateTabContent
        ma.tabIdToContentView["themeTab"] = ma.themeTabContent
        ma.tabIdToContentView["voiceNoteTab"] = ma.voiceNoteTabContent
        ma.tabIdToContentView["voiceMemoTab"] = ma.voiceMemoTabContent
        ma.tabIdToContentView["barcodeTab"] = ma.barcodeTabContent
        ma.tabIdToContentView["siteTimerTab"] = ma.siteTimerTabContent
        ma.tabIdToContentView["visitChecklistTab"] = ma.visitChecklistTabContent
        ma.tabIdToContentView["locationTab"] = ma.locationTabContent
        ma.tabIdToContentView["documentsTab"] = ma.documentsTabContent
        ma.tabIdToContentView["settingsTab"] = ma.settingsTabContent
        ma.tabIdToContentView["adminTab"] = ma.adminTabContent
        ma.tabIdToContentView["blank1Tab"] = ma.blank1TabContent
        ma.tabIdToContentView["aboutTab"] = ma.aboutTabContent
        ma.tabIdToContentView["consoleTab"] = ma.consoleTabContent
        ma.tabIdToContentView["agentTab"] = ma.agentTabContent
        ma.tabIdToContentView["tasksTab"] = ma.tasksTabContent
        ma.tabIdToContentView["driveClonerTab"] = ma.driveClonerTabContent
        ma.tabIdToContentView["webserverTab"] = ma.webserverTabContent
        ma.tabIdToContentView["webhookTab"] = ma.webhookTabContent
        ma.tabIdToContentView["mobileViewerTab"] = ma.mobileViewerTabContent
        ma.tabIdToContentView["uiContractShellTab"] = ma.uiContractShellTabContent
        ma.tabIdToContentView["uiContractFormsTab"] = ma.uiContractFormsTabContent
        ma.tabIdToContentView["uiContractDataTab"] = ma.uiContractDataTabContent
        ma.tabIdToContentView["taskManagerTab"] = ma.tasksTabContent
        ma.tabIdToContentView["legalTab"] = ma.legalTabContent
        // dashboardTabContent is nullable, so the dashboard id falls back to the home view.
        // onTabSelected and the shell path still send dashboardTab to showDashboardFromHeader
        // before this map is consulted.
        ma.tabIdToContentView["dashboardTab"] = ma.dashboardTabContent ?: ma.homeTabContent
        // Backward-compat aliases for old bundled tab ids.
        ma.tabIdToContentView["cameraTab"] = ma.phoneCameraTabContent
        // These alias keys are the same legacy ids that legacyTabAliasMap maps, so a lookup by the
        // legacy id or by its canonical id gives the same view.
        ma.tabIdToContentView["featureXTab"] = ma.themeTabContent
        ma.tabIdToContentView["featureYTab"] = ma.voiceNoteTabContent
        ma.tabIdToContentView["webServerTab"] = ma.webserverTabContent
        ma.tabIdToContentView["fileManagerTab"] = ma.fileExplorerTabContent
        ma.tabIdToContentView["filesTab"] = ma.fileExplorerTabContent
        // Standalone tool tabs map to home as placeholder
        ma.tabIdToContentView["orchestratorTab"] = ma.homeTabContent
        ma.tabIdToContentView["workerControlTab"] = ma.homeTabContent
        ma.tabIdToContentView["sshTab"] = ma.homeTabContent
        ma.tabIdToContentView["httpClientTab"] = ma.homeTabContent
        ma.tabIdToContentView["networkProbeTab"] = ma.homeTabContent
        ma.tabIdToContentView["qrGeneratorTab"] = ma.homeTabContent
        ma.tabIdToContentView["ftpTab"] = ma.homeTabContent
        ma.tabIdToContentView["vaultTab"] = ma.homeTabContent
        ma.tabIdToContentView["codeLabTab"] = ma.homeTabContent
        ma.tabIdToContentView["dnsExplorerTab"] = ma.homeTabContent
        ma.tabIdToContentView["syslogTab"] = ma.homeTabContent
        ma.tabIdToContentView["assetMapperTab"] = ma.homeTabContent
        ma.tabIdToContentView["automationHubTab"] = ma.homeTabContent
        ma.tabIdToContentView["appControlTab"] = ma.homeTabContent
    }

    /** tabConfig rows for UI contract shell tabs (fallback when server/cache lacks them). */
    internal fun contractTabConfigItems(): List<FttConfigApiClient.TabConfigItem> = listOf(
        FttConfigApiClient.TabConfigItem("uiContractShellTab", "UI: Shell", "📐", 9500, "native", null, 0),
        FttConfigApiClient.TabConfigItem("uiContractFormsTab", "UI: Forms", "📋", 9501, "native", null, 0),
        FttConfigApiClient.TabConfigItem("uiContractDataTab", "UI: Data", "📊", 9502, "native", null, 0)
    )

    /**
     * Appends each UI contract row whose id is not already in the list and leaves existing rows
     * untouched, so a server-sent contract row keeps its server fields. Calling it twice adds
     * nothing the second time. Example: a server list that already holds uiContractShellTab gains
     * only the Forms and Data rows, appended in that order at the end.
     */
    internal fun mergeContractTabsIfNeeded(list: MutableList<FttConfigApiClient.TabConfigItem>) {
        try {
            // The id set is taken once before the loop, which is enough because the three contract
            // ids differ from one another.
            val ids = list.map { it.id }.toSet()
            for (item in contractTabConfigItems()) {
                if (item.id !in ids) {
                    list.add(item)
                }
            }
        } catch (e: Exception) {
            // A failure is logged both to logcat and to the in-app logger, and the list keeps
            // whatever rows were added before the exception.
            Log.e(TAG, "mergeContractTabsIfNeeded: ${e.message}", e)
            AppLogger.error("MainActivity", "mergeContractTabsIfNeeded: ${e.message}")
        }
    }

    /**
     * Forces the UI: Data demo into its "loaded" state: the loading, empty and error texts are
     * hidden and the recycler is shown. Each lookup is null-safe, so a layout without one of these
     * views is skipped quietly. runTabSpecificLogic calls it each time uiContractDataTab is
     * selected.
     */
    internal fun applyUiContractDataTabDemoVisibility() {
        try {
            ma.findViewById<TextView>(R.id.ui_contract_data_loading)?.visibility = View.GONE
            ma.findViewById<TextView>(R.id.ui_contract_data_empty)?.visibility = View.GONE
            ma.findViewById<TextView>(R.id.ui_contract_data_error)?.visibility = View.GONE
            ma.findViewById<RecyclerView>(R.id.ui_contract_data_recycler)?.visibility = View.VISIBLE
        } catch (e: Exception) {
            Log.e(TAG, "applyUiContractDataTabDemoVisibility: ${e.message}", e)
        }
    }

    /**
     * Bundled tab list that seeds currentTabConfigList before the server answers.
     * applyStartupTabPreference also uses it to find a startup id that the current list lacks, and
     * tabsForStartupSpinner falls back to it when the current list is empty. The order field is
     * not used for sorting anywhere in this class, so the grid shows rows in list order unless a
     * sort mode is enabled in getDisplayTabList. Both tasksTab and taskManagerTab are present, and
     * getDisplayTabList folds the latter into the former.
     */
    internal fun getDefaultTabConfigList(): List<FttConfigApiClient.TabConfigItem> {
        val base = mutableListOf<FttConfigApiClient.TabConfigItem>(
            FttConfigApiClient.TabConfigItem("dashboardTab", "Dashboard", "📊", -1, "native", null, 0),
            FttConfigApiClient.TabConfigItem("homeTab", "Home", "🏠", 0, "native", null, 0),
            FttConfigApiClient.TabConfigItem("devicesTab", "Devices", "📱", 1, "native", null, 0),
            FttConfigApiClient.TabConfigItem("networkTab", "Network", "🌐", 2, "native", null, 0),
            FttConfigApiClient.TabConfigItem("wirelessTab", "Wireless", "📶", 3, "native", null, 0),
            FttConfigApiClient.TabConfigItem("testingTab", "Testing", "🧪", 4, "native", null, 0),
            FttConfigApiClient.TabConfigItem("phoneCameraTab", "Camera", "📱", 5, "native", null, 0),
            FttConfigApiClient.TabConfigItem("uvcCameraTab", "UVC Viewer", "📷", 6, "native", null, 0),
            FttConfigApiClient.TabConfigItem("fileExplorerTab", "File Explorer", "📁", 7, "native", null, 0),
            FttConfigApiClient.TabConfigItem("notesTab", "Notes", "📝", 8, "native", null, 0),
            FttConfigApiClient.TabConfigItem("themeTab", "Theme", "🎨", 9, "native", null, 0),
            FttConfigApiClient.TabConfigItem("voiceNoteTab", "Voice Note", "🎤", 8, "native", null, 0),
            FttConfigApiClient.TabConfigItem("barcodeTab", "Barcode", "📷", 9, "native", null, 0),
            FttConfigApiClient.TabConfigItem("siteTimerTab", "Site Timer", "⏱", 10, "native", null, 0),
            FttConfigApiClient.TabConfigItem("visitChecklistTab", "Visit", "☑", 11, "native", null, 0),
            FttConfigApiClient.TabConfigItem("locationTab", "Location", "📍", 12, "native", null, 0),
            FttConfigApiClient.TabConfigItem("documentsTab", "Documents", "📄", 13, "native", null, 0),
            FttConfigApiClient.TabConfigItem("settingsTab", "Settings", "⚙", 14, "native", null, 0),
            FttConfigApiClient.TabConfigItem("adminTab", "Admin", "🔐", 15, "native", null, 0),
            FttConfigApiClient.TabConfigItem("orchestratorTab", "Orchestrator", "📋", 16, "native", null, 0),
            FttConfigApiClient.TabConfigItem("blank1Tab", "Upcoming", "⋯", 17, "native", null, 0),
            FttConfigApiClient.TabConfigItem("aboutTab", "About", "ℹ", 18, "native", null, 0),
            FttConfigApiClient.TabConfigItem("legalTab", "Legal", "⚖️", -1, "native", null, 0),
            FttConfigApiClient.TabConfigItem("donateTab", "Donate", "❤", 19, "native", null, 0),
            FttConfigApiClient.TabConfigItem("consoleTab", "Console", "📟", 20, "native", null, 0),
            FttConfigApiClient.TabConfigItem("agentTab", "Agent", "💬", 21, "native", null, 0),
            FttConfigApiClient.TabConfigItem("driveClonerTab", "Drive Cloner", "💾", 22, "native", null, 0),
            FttConfigApiClient.TabConfigItem("workerControlTab", "Worker Control", "👷", 23, "native", null, 0),
            FttConfigApiClient.TabConfigItem("webserverTab", "Webserver", "🌐", 24, "native", null, 0),
            FttConfigApiClient.TabConfigItem("mobileViewerTab", "Mobile Viewer", "📱", 30, "native", null, 0),
            FttConfigApiClient.TabConfigItem("vaultTab", "Field Vault", "vault", 31, "native", null, 0),
            FttConfigApiClient.TabConfigItem("voiceMemoTab", "Voice Memo", "mic", 32, "native", null, 0),
            FttConfigApiClient.TabConfigItem("codeLabTab", "Code Lab", "code", 33, "native", null, 0),
            FttConfigApiClient.TabConfigItem("dnsExplorerTab", "DNS & Whois", "dns", 34, "native", null, 0),
            FttConfigApiClient.TabConfigItem("syslogTab", "Syslog", "log", 35, "native", null, 0),
            FttConfigApiClient.TabConfigItem("assetMapperTab", "Asset Mapper", "asset", 36, "native", null, 0),
            FttConfigApiClient.TabConfigItem("automationHubTab", "Automation", "hub", 37, "native", null, 0),
            FttConfigApiClient.TabConfigItem("webhookTab", "Webhook", "hook", 38, "native", null, 0),
            // The other standalone tools of TabLaunchRegistry, so each opens from the grid without a server list.
            FttConfigApiClient.TabConfigItem("sshTab", "SSH Terminal", "⌨", 39, "native", null, 0),
            FttConfigApiClient.TabConfigItem("httpClientTab", "HTTP Client", "🔗", 40, "native", null, 0),
            FttConfigApiClient.TabConfigItem("networkProbeTab", "Network Probe", "📡", 41, "native", null, 0),
            FttConfigApiClient.TabConfigItem("qrGeneratorTab", "QR Generator", "▦", 42, "native", null, 0),
            FttConfigApiClient.TabConfigItem("ftpTab", "FTP Client", "📂", 43, "native", null, 0),
            FttConfigApiClient.TabConfigItem("tasksTab", "Tasks", "✓", 59, "native", null, 0),
            FttConfigApiClient.TabConfigItem("taskManagerTab", "Task Manager", "📋", 60, "native", null, 0)
        )
        // The contract rows go last. With no feature policy for them, isTabHiddenByPolicy hides
        // them and isFeatureLockedForTabId reports them locked.
        base.addAll(contractTabConfigItems())
        return base
    }

    /**
     * Ranks caller and policy tiers so isFeatureLockedForTabId can compare them with "<". A null
     * or unrecognised tier ranks 0, the same as "trial". Example: caller "member" gives 2, policy
     * minTier "developer" gives 3, and 2 < 3, so the tab is locked.
     */
    private fun tierOrder(tier: String?): Int = when (tier) {
        "admin" -> 4
        "developer" -> 3
        "pro", "member" -> 2
        "basic", "user" -> 1
        "trial" -> 0
        else -> 0
    }

    /**
     * A "hide" policy hides the tab unless developer/admin override is allowed both globally and for the tab.
     */
    internal fun isTabHiddenByPolicy(tabId: String): Boolean {
        // The policy is matched by exact id, not canonicalized. getDisplayTabList calls this with
        // raw row ids before the alias merge, so a legacy row is checked against a policy stored
        // under the legacy id, if one exists.
        val policy = ma.featureLockPreferences.featurePolicy.find { it.tabId == tabId }
        if (policy == null) {
            // With no policy, only the three UI contract tabs are hidden. Adding a policy entry
            // for one of them whose visibility is not "hide" makes it visible.
            val forcedHiddenDefaults = setOf(
                "uiContractShellTab",
                "uiContractFormsTab",
                "uiContractDataTab"
            )
            if (tabId in forcedHiddenDefaults) {
                return true
            }
            // No policy = leave visible.
            return false
        }
        val callerTier = ma.featureLockPreferences.callerTier
        val isDevAdmin = callerTier == "developer" || callerTier == "admin"
        val globalOverride = ma.featureLockPreferences.globalOverrideDeveloperAdmin
        val tabOverride = policy.allowOverrideForDeveloperAdmin
        // Overriding needs all three conditions together. Example: an "admin" caller with the
        // global override on but the tab's allowOverrideForDeveloperAdmin off cannot override, so
        // a "hide" tab stays hidden.
        val canOverride = globalOverride && tabOverride && isDevAdmin
        // Only "hide" hides here. "lock", "disabled" and other visibilities keep the tab in the
        // grid and are handled as locks by isFeatureLockedForTabId.
        return policy.visibility == "hide" && !canOverride
    }

    /** Respects hide policy and feature master toggles. */
    internal fun isTabBlockedFromNavigation(tabId: String): Boolean {
        // Canonicalizing first makes a legacy id such as "cameraTab" obey the phoneCameraTab
        // policy and flag.
        val canonicalId = canonicalizeTabId(tabId)
        if (isTabHiddenByPolicy(canonicalId)) return true
        // Checks the same server flags that getDisplayTabList filters on, so a tab removed from
        // the grid by a flag is also refused here. fileExplorerTab is always enabled,
        // mobileViewerTab is also enabled by the force-show setting, and any id not listed counts
        // as enabled.
        val enabled = when (canonicalId) {
            "phoneCameraTab" -> ma.cameraEnabledFromServer
            "uvcCameraTab" -> ma.uvcCameraEnabledFromServer
            "notesTab" -> ma.notesEnabledFromServer
            "barcodeTab" -> ma.barcodeEnabledFromServer
            "themeTab" -> ma.themeEnabledFromServer
            "voiceNoteTab" -> ma.voiceNoteEnabledFromServer
            "networkTab" -> ma.networkEnabledFromServer
            "webserverTab" -> ma.webserverEnabledFromServer
            "fileExplorerTab" -> true
            "locationTab" -> ma.locationEnabledFromServer
            "documentsTab" -> ma.documentsEnabledFromServer
            "visitChecklistTab" -> ma.visitChecklistEnabledFromServer
            "networkProbeTab" -> ma.networkProbeEnabledFromServer
            "sshTab" -> ma.sshEnabledFromServer
            "consoleTab" -> ma.consoleEnabledFromServer
            "driveClonerTab" -> ma.driveClonerEnabledFromServer
            "testingTab" -> ma.testingEnabledFromServer
            "qrGeneratorTab" -> ma.qrGeneratorEnabledFromServer
            "wirelessTab" -> ma.wirelessEnabledFromServer
            "orchestratorTab" -> ma.orchestratorEnabledFromServer
            "siteTimerTab" -> ma.siteTimerEnabledFromServer
            "mobileViewerTab" -> ma.mobileViewerEnabledFromServer || ma.isForceShowMobileViewerTab
            "voiceMemoTab" -> ma.voiceMemoEnabledFromServer
            "vaultTab" -> ma.vaultEnabledFromServer
            "codeLabTab" -> ma.codeLabEnabledFromServer
            "dnsExplorerTab" -> ma.dnsExplorerEnabledFromServer
            "syslogTab" -> ma.syslogEnabledFromServer
            "httpClientTab" -> ma.httpClientEnabledFromServer
            "assetMapperTab" -> ma.assetMapperEnabledFromServer
            "ftpTab" -> ma.ftpClientEnabledFromServer
            "automationHubTab" -> ma.automationHubEnabledFromServer
            "workerControlTab" -> ma.workerControlEnabledFromServer
            "webhookTab" -> ma.webhookCaptureEnabledFromServer
            else -> true
        }
        return !enabled
    }

    /**
     * Maps each legacy id to its canonical id. No value is also a key, so canonicalizing an id a
     * second time leaves it unchanged. Because taskManagerTab is listed, the bundled
     * taskManagerTab row is merged into tasksTab for display and is treated as tasksTab on
     * selection.
     */
    private fun legacyTabAliasMap(): Map<String, String> = mapOf(
        "cameraTab" to "phoneCameraTab",
        "featureXTab" to "themeTab",
        "featureYTab" to "voiceNoteTab",
        "webServerTab" to "webserverTab",
        "taskManagerTab" to "tasksTab",
        "fileManagerTab" to "fileExplorerTab",
        "filesTab" to "fileExplorerTab"
    )

    /**
     * Tries an exact key match first, then a case-insensitive one. Example: "FilesTab" becomes
     * "fileExplorerTab", and "homeTab" is returned unchanged. Note that "webserverTab" equals the
     * key "webServerTab" when case is ignored, but that key maps back to "webserverTab", so the
     * result is the same.
     */
    private fun canonicalizeTabId(tabId: String): String {
        legacyTabAliasMap()[tabId]?.let { return it }
        val alias = legacyTabAliasMap().entries.firstOrNull { it.key.equals(tabId, ignoreCase = true) }
        return alias?.value ?: tabId
    }

    private fun defaultLabelForId(tabId: String): String =
        tabId.removeSuffix("Tab")
            .replace(Regex("([a-z])([A-Z])"), "$1 $2")
            .replace('_', ' ')
            .trim()
            .lowercase(Locale.getDefault())

    /**
     * The legacy label wins only when it is non-blank and the canonical label is blank or looks
     * generated, meaning it equals the lowercased id or the derived label. Example: the canonical
     * "Tasks" lowercases to "tasks", which equals defaultLabelForId("tasksTab"), so the merged row
     * shows the legacy "Task Manager". A hand-written label such as "My Camera" is kept.
     */
    private fun shouldUseLegacyLabel(canonicalId: String, canonicalLabel: String, legacyLabel: String): Boolean {
        if (legacyLabel.isBlank()) return false
        if (canonicalLabel.isBlank()) return true
        val c = canonicalLabel.trim().lowercase(Locale.getDefault())
        val defaultLabel = defaultLabelForId(canonicalId)
        return c == canonicalId.lowercase(Locale.getDefault()) ||
            c == defaultLabel ||
            (canonicalId == "phoneCameraTab" && c == "phone camera")
    }

    /**
     * Folds each legacy row into its canonical row so the grid shows at most one entry per
     * canonical id. The LinkedHashMap keeps first-insertion order, and for a repeated id the last
     * row wins while keeping the first position. When both rows exist, the canonical row keeps its
     * position and fills only its blank fields from the legacy row. The theme override flag is
     * true if either row sets it.
     */
    private fun mergeLegacyAliasEntries(items: List<FttConfigApiClient.TabConfigItem>): List<FttConfigApiClient.TabConfigItem> {
        val byId = LinkedHashMap<String, FttConfigApiClient.TabConfigItem>()
        items.forEach { byId[it.id] = it }
        legacyTabAliasMap().forEach { (legacyId, canonicalId) ->
            val legacy = byId[legacyId] ?: return@forEach
            val canonical = byId[canonicalId]
            if (canonical == null) {
                // With no canonical row, the legacy row is renamed. It is inserted as a new key,
                // so it moves to the end of the order.
                byId[canonicalId] = legacy.copy(id = canonicalId)
                byId.remove(legacyId)
            } else {
                byId[canonicalId] = canonical.copy(
                    label = if (shouldUseLegacyLabel(canonicalId, canonical.label, legacy.label)) legacy.label else canonical.label,
                    tabTitle = if (canonical.tabTitle.isBlank() && legacy.tabTitle.isNotBlank()) legacy.tabTitle else canonical.tabTitle,
                    icon = if (canonical.icon.isBlank() && legacy.icon.isNotBlank()) legacy.icon else canonical.icon,
                    buttonColorHex = if (canonical.buttonColorHex.isBlank() && legacy.buttonColorHex.isNotBlank()) legacy.buttonColorHex else canonical.buttonColorHex,
                    activeColorHex = if (canonical.activeColorHex.isBlank() && legacy.activeColorHex.isNotBlank()) legacy.activeColorHex else canonical.activeColorHex,
                    disabledColorHex = if (canonical.disabledColorHex.isBlank() && legacy.disabledColorHex.isNotBlank()) legacy.disabledColorHex else canonical.disabledColorHex,
                    overrideThemeColor = canonical.overrideThemeColor || legacy.overrideThemeColor
                )
                // Removing the legacy key after the copy ensures the merged entry is the only one
                // left for that tab.
                byId.remove(legacyId)
            }
        }
        return byId.values.toList()
    }

    /**
     * Recomputes the grid contents from ma.currentTabConfigList on every call, with no caching.
     * The stages run in order: policy hide, then server feature flags, then legacy alias merge,
     * then the star-based menu filter, then the search query, then an optional sort. Every change
     * to config, flags, stars or search must call this again, through updateItems, to show up.
     */
    internal fun getDisplayTabList(): List<FttConfigApiClient.TabConfigItem> {
        // Policy hiding runs on raw ids before aliases are merged, so the policy lookup sees each
        // row's own id.
        var filtered = ma.currentTabConfigList.filter { !isTabHiddenByPolicy(it.id) }
        if (!ma.workerControlEnabledFromServer) {
            filtered = filtered.filter { it.id != "workerControlTab" }
        }
        if (!ma.cameraEnabledFromServer) {
            filtered = filtered.filter { it.id != "phoneCameraTab" }
        }
        if (!ma.uvcCameraEnabledFromServer) {
            filtered = filtered.filter { it.id != "uvcCameraTab" }
        }
        if (!ma.notesEnabledFromServer) {
            filtered = filtered.filter { it.id != "notesTab" }
        }
        // Remove barcode tab when flag is off
        if (!ma.barcodeEnabledFromServer) {
            filtered = filtered.filter { it.id != "barcodeTab" }
        }
        // Remove site timer tab when flag is off
        if (!ma.siteTimerEnabledFromServer) {
            filtered = filtered.filter { it.id != "siteTimerTab" }
        }
        // Remove visit checklist tab when flag is off
        if (!ma.visitChecklistEnabledFromServer) {
            filtered = filtered.filter { it.id != "visitChecklistTab" }
        }
        // Remove location tab when flag is off
        if (!ma.locationEnabledFromServer) {
            filtered = filtered.filter { it.id != "locationTab" }
        }
        // Remove documents tab when flag is off
        if (!ma.documentsEnabledFromServer) {
            filtered = filtered.filter { it.id != "documentsTab" }
        }
        // Remove orchestrator tab when flag is off
        if (!ma.orchestratorEnabledFromServer) {
            filtered = filtered.filter { it.id != "orchestratorTab" }
        }
        // Remove console tab when flag is off
        if (!ma.consoleEnabledFromServer) {
            filtered = filtered.filter { it.id != "consoleTab" }
        }
        // Remove theme tab when flag is off
        if (!ma.themeEnabledFromServer) {
            filtered = filtered.filter { it.id != "themeTab" }
        }
        // Remove voice note tab when flag is off
        if (!ma.voiceNoteEnabledFromServer) {
            filtered = filtered.filter { it.id != "voiceNoteTab" }
        }
        // Remove network tab when flag is off
        if (!ma.networkEnabledFromServer) {
            filtered = filtered.filter { it.id != "networkTab" }
        }
        // Remove wireless tab when flag is off
        if (!ma.wirelessEnabledFromServer) {
            filtered = filtered.filter { it.id != "wirelessTab" }
        }
        // Remove testing tab when flag is off
        if (!ma.testingEnabledFromServer) {
            filtered = filtered.filter { it.id != "testingTab" }
        }
        // Remove webserver tab when flag is off
        if (!ma.webserverEnabledFromServer) {
            filtered = filtered.filter { it.id != "webserverTab" }
        }
        // Remove drive cloner tab when flag is off
        if (!ma.driveClonerEnabledFromServer) {
            filtered = filtered.filter { it.id != "driveClonerTab" }
        }
        // Remove Mobile Viewer tab when server flag is off and it is not force-shown
        if (!ma.mobileViewerEnabledFromServer && !ma.isForceShowMobileViewerTab) {
            filtered = filtered.filter { it.id != "mobileViewerTab" }
        }
        // Remove SSH tab when flag is off
        if (!ma.sshEnabledFromServer) { filtered = filtered.filter { it.id != "sshTab" } }
        // Remove HTTP Client tab when flag is off
        if (!ma.httpClientEnabledFromServer) { filtered = filtered.filter { it.id != "httpClientTab" } }
        // Remove Network Probe tab when flag is off
        if (!ma.networkProbeEnabledFromServer) { filtered = filtered.filter { it.id != "networkProbeTab" } }
        // Remove QR Generator tab when flag is off
        if (!ma.qrGeneratorEnabledFromServer) { filtered = filtered.filter { it.id != "qrGeneratorTab" } }
        // Remove FTP tab when flag is off
        if (!ma.ftpClientEnabledFromServer) { filtered = filtered.filter { it.id != "ftpTab" } }
        if (!ma.vaultEnabledFromServer) { filtered = filtered.filter { it.id != "vaultTab" } }
        if (!ma.voiceMemoEnabledFromServer) { filtered = filtered.filter { it.id != "voiceMemoTab" } }
        if (!ma.codeLabEnabledFromServer) { filtered = filtered.filter { it.id != "codeLabTab" } }
        if (!ma.dnsExplorerEnabledFromServer) { filtered = filtered.filter { it.id != "dnsExplorerTab" } }
        if (!ma.syslogEnabledFromServer) { filtered = filtered.filter { it.id != "syslogTab" } }
        if (!ma.assetMapperEnabledFromServer) { filtered = filtered.filter { it.id != "assetMapperTab" } }
        if (!ma.automationHubEnabledFromServer) { filtered = filtered.filter { it.id != "automationHubTab" } }
        // Remove Webhook tab when flag is off
        if (!ma.webhookCaptureEnabledFromServer) { filtered = filtered.filter { it.id != "webhookTab" } }
        // The merge runs after flag filtering, so the rows it renames or combines are those that
        // survived the earlier filters.
        filtered = mergeLegacyAliasEntries(filtered)
        val present = filtered.map { it.id }.toSet()
        filtered = filtered.filter { item ->
            when (item.id) {
                "featureXTab" -> "themeTab" !in present
                "featureYTab" -> "voiceNoteTab" !in present
                "cameraTab" -> ("phoneCameraTab" !in present && "uvcCameraTab" !in present)
                "webServerTab" -> "webserverTab" !in present
                else -> true
            }
        }
        // The star levels match the log lines in the star-cycle callback: 0 is default, 1 is
        // favorite, 2 is favorite plus quick, 3 is favorite plus quick plus hidden from the main
        // menu, and 4 is hidden. Level 3 therefore appears in the favorites, quick and hidden
        // views at once. The default mode drops whatever favoritesPreferences marks as hidden from
        // the main menu.
        filtered = when (ma.menuFilterMode) {
            "favorites" -> filtered.filter {
                val level = ma.favoritesPreferences.getTabStarLevel(it.id)
                level == 1 || level == 2 || level == 3
            }
            "hidden" -> filtered.filter {
                val level = ma.favoritesPreferences.getTabStarLevel(it.id)
                level == 4 || level == 3
            }
            "quick" -> filtered.filter {
                val level = ma.favoritesPreferences.getTabStarLevel(it.id)
                level == 2 || level == 3
            }
            else -> filtered.filter { !ma.favoritesPreferences.isHiddenFromMainMenu(it.id) }
        }
        // The query is trimmed and lowercased. A blank query skips filtering.
        val q = ma.menuSearchQuery.trim().lowercase(Locale.getDefault())
        if (q.isNotBlank()) {
            // The match is a substring test on the lowercased id, label, tab title or description
            // from ma.tabDescriptions. Example: "cam" keeps phoneCameraTab and uvcCameraTab
            // through their ids, even if their labels do not contain it.
            filtered = filtered.filter { item ->
                val byId = item.id.lowercase(Locale.getDefault()).contains(q)
                val byLabel = item.label.lowercase(Locale.getDefault()).contains(q)
                val byTitle = item.tabTitle.lowercase(Locale.getDefault()).contains(q)
                val byDescription = (ma.tabDescriptions[item.id]?.lowercase(Locale.getDefault())?.contains(q) == true)
                byId || byLabel || byTitle || byDescription
            }
        }
        // Sorting applies only when enabled. Kotlin's sortedBy is stable, so ties keep the order
        // left by the earlier stages, and an unknown sort mode leaves the order unchanged. The
        // "most_used" and "last_used" modes read values that onTabSelected records through
        // recordTabUsage.
        if (ma.tabSortPreferences.isSortEnabled) {
            filtered = when (ma.tabSortPreferences.sortMode) {
                "most_used" -> filtered.sortedByDescending { ma.tabSortPreferences.getUseCount(it.id) }
                "last_used" -> filtered.sortedByDescending { ma.tabSortPreferences.getLastUsed(it.id) }
                "az" -> filtered.sortedBy { it.label.lowercase(Locale.getDefault()) }
                "za" -> filtered.sortedByDescending { it.label.lowercase(Locale.getDefault()) }
                else -> filtered
            }
        }
        return filtered
    }

    /**
     * Rebuilds the display list and pushes it to the adapter, so changed policies, flags or lock
     * state add or remove grid rows. If the adapter is not yet created, the call does nothing.
     */
    internal fun refreshTabGridFromLockedState() {
        try {
            ma.tabConfigAdapter?.updateItems(getDisplayTabList())
        } catch (e: Exception) {
            Log.e(TAG, "refreshTabGridFromLockedState: ${e.message}", e)
            AppLogger.error("MainActivity", "refreshTabGridFromLockedState: ${e.message}")
        }
    }

    /**
     * Rebinds the existing rows without recomputing the list. This re-reads per-row callbacks such
     * as the site timer badge and lock state, but no row is added or removed.
     */
    internal fun refreshTabGridBadges() {
        try {
            ma.tabConfigAdapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            Log.e(TAG, "refreshTabGridBadges: ${e.message}", e)
            AppLogger.error("MainActivity", "refreshTabGridBadges: ${e.message}")
        }
    }

    /**
     * Runs in two phases. First it synchronously sets the grid layout, seeds the defaults and
     * attaches the adapter, so the grid is usable at once. Then a coroutine fetches the server
     * config and swaps the list in. The coroutine is launched outside the try block, so it still
     * runs when the synchronous setup fails and only a toast was shown.
     */
    internal fun loadTabConfigAndSetupRecyclerView() {
        try {
            val columns = ma.settingsPreferences.getTabGridColumns()
            // The grid column count comes from settingsPreferences and is read only here, so a
            // changed column setting takes effect the next time this runs.
            ma.tabGridRecyclerView.layoutManager = GridLayoutManager(ma, columns)
            val defaultList = getDefaultTabConfigList()
            // The list is seeded before the adapter is built because getDisplayTabList reads
            // currentTabConfigList. The defaults already include the contract rows, so no merge is
            // needed at this point.
            ma.currentTabConfigList.clear()
            ma.currentTabConfigList.addAll(defaultList)
            // The adapter gets the filtered list plus callbacks. A tap goes through onTabSelected,
            // star level and lock state are looked up by id, star cycling is handled by the lambda
            // below, and the trailing lambda gives each row's badge text.
            ma.tabConfigAdapter = TabConfigAdapter(
                getDisplayTabList(),
                { item -> onTabSelected(item) },
                { tabId -> ma.favoritesPreferences.getTabStarLevel(tabId) },
                { tabId -> isFeatureLockedForTabId(tabId) },
                { item ->
                    val next = ma.favoritesPreferences.cycleTabStarLevel(item.id)
                    // After the star level is cycled, the list is recomputed because the new level
                    // can move the row into or out of the current filter. Example: in "favorites"
                    // mode, cycling from 3 to 4 removes the row from the grid.
                    ma.tabConfigAdapter?.refreshFavoriteState()
                    when (next) {
                        0 -> ma.sendLog("Tab star: gray/default for ${item.label}", "info")
                        1 -> ma.sendLog("Tab star: yellow/favorite for ${item.label}", "info")
                        2 -> ma.sendLog("Tab star: blue/favorite+quick for ${item.label}", "info")
                        3 -> ma.sendLog("Tab star: green/favorite+quick+hide-main for ${item.label}", "info")
                        4 -> ma.sendLog("Tab star: red/hidden for ${item.label}", "info")
                    }
                    ma.tabConfigAdapter?.updateItems(getDisplayTabList())
                },
                ma.settingsPreferences
            ) { tabId ->
                val cnt = if (tabId == "siteTimerTab") (ma.siteTimerTabController?.getRunningTimerCount() ?: 0) else 0
                if (cnt > 0) "⏱ $cnt" else ""
            }
            ma.tabGridRecyclerView.adapter = ma.tabConfigAdapter
            // Open a pending UI contract tab once the adapter is set.
            Handler(Looper.getMainLooper()).post { ma.tryOpenPendingUiContractTab() }
        } catch (e: Exception) {
            Log.e(TAG, "loadTabConfigAndSetupRecyclerView setup: ${e.message}", e)
            AppLogger.error("MainActivity", "loadTabConfigAndSetupRecyclerView setup: ${e.message}")
            Toast.makeText(ma, ma.getString(R.string.error_config_default_tabs), Toast.LENGTH_SHORT).show()
        }
        // Fetch tab config in the background; on error fall back to the cached config.
        ma.scope.launch {
            // fetchTabConfig runs off the main thread. Its result picks between the success and
            // error branches below.
            val result = withContext(Dispatchers.IO) {
                fetchTabConfig(this@TabManager)
            }
            when (result) {
                is FttConfigApiClient.TabConfigResult.Success -> {
                    // The list and adapter are updated on the main thread, where the adapter also
                    // reads them.
                    withContext(Dispatchers.Main) {
                        ma.currentTabConfigList.clear()
                        // The server list replaces the defaults entirely, so tabs the server omits
                        // drop out of the grid. The contract rows are the exception, because
                        // mergeContractTabsIfNeeded adds them back.
                        ma.currentTabConfigList.addAll(result.tabs)
                        mergeContractTabsIfNeeded(ma.currentTabConfigList)
                        ma.tabConfigAdapter?.updateItems(getDisplayTabList())
                    }
                }
                is FttConfigApiClient.TabConfigResult.Error -> {
                    val cache = ma.fttConfigCache
                    // A missing cache object becomes a (null, null) pair. Only the JSON half is
                    // used.
                    val (cachedJson, _) = cache?.loadTabConfig() ?: (null to null)
                    // With no usable cache, the bundled defaults seeded earlier stay in place.
                    if (cachedJson.isNullOrBlank()) return@launch
                    try {
                        val json = JSONObject(cachedJson)
                        // A missing "tabs" array yields no rows, and entries that are not objects
                        // are skipped. Absent fields take defaults: "native" content type, an
                        // empty label or color, and a null slug when "content_slug" is empty.
                        val arr = json.optJSONArray("tabs") ?: JSONArray()
                        val list = mutableListOf<FttConfigApiClient.TabConfigItem>()
                        for (i in 0 until arr.length()) {
                            val o = arr.optJSONObject(i) ?: continue
                            list.add(FttConfigApiClient.TabConfigItem(
                                id = o.optString("id", ""),
                                label = o.optString("label", ""),
                                icon = o.optString("icon", ""),
                                order = o.optInt("order", 0),
                                contentType = o.optString("content_type", "native"),
                                contentSlug = o.optString("content_slug", "").takeIf { it.isNotEmpty() },
                                requiresToken = o.optInt("requires_token", 0),
                                tabTitle = o.optString("tab_title", ""),
                                buttonColorHex = o.optString("button_color_hex", ""),
                                activeColorHex = o.optString("active_color_hex", ""),
                                disabledColorHex = o.optString("disabled_color_hex", ""),
                                overrideThemeColor = o.optBoolean("override_theme_color", false)
                            ))
                        }
                        // Only a non-empty parsed list replaces the current one, so a cached
                        // config with zero tabs keeps the defaults.
                        if (list.isNotEmpty()) withContext(Dispatchers.Main) {
                            ma.currentTabConfigList.clear()
                            ma.currentTabConfigList.addAll(list)
                            mergeContractTabsIfNeeded(ma.currentTabConfigList)
                            ma.tabConfigAdapter?.updateItems(getDisplayTabList())
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "loadTabConfig cache parse: ${e.message}", e)
                        AppLogger.error("MainActivity", "loadTabConfig cache parse: ${e.message}")
                    }
                }
            }
        }
    }

    /**
     * Handles every grid tap and every programmatic selection. It resolves the item to its
     * canonical form, runs the vault PIN check and then the feature lock check, each of which can
     * stop the selection. Only then does it update the active tab, usage timing and selection
     * highlight before handing off to the standalone coordinator or the content router. On any
     * exception it falls back to showing the home view.
     */
    internal fun onTabSelected(item: FttConfigApiClient.TabConfigItem) {
        try {
            val canonicalItem = run {
                val canonicalId = canonicalizeTabId(item.id)
                if (canonicalId == item.id) {
                    // tasksTab and fileExplorerTab always open natively, even when the config
                    // gives them another content type. Example: a tasksTab row with content type
                    // "web" becomes native with a null slug.
                    if (canonicalId in setOf("tasksTab", "fileExplorerTab") && item.contentType.lowercase(Locale.getDefault()) != "native") {
                        item.copy(contentType = "native", contentSlug = null)
                    } else {
                        item
                    }
                } else {
                    // Legacy alias ids always open as the native canonical tab.
                    item.copy(id = canonicalId, contentType = "native", contentSlug = null)
                }
            }
            // The PIN check comes first. If it fails, no state changes. When the unlock sheet
            // succeeds, it calls onTabSelected again with the canonical item.
            if (!ensureVaultPinUnlockedForTab(canonicalItem)) return
            // Locked tab: show the custom policy message, or load feature content in the background.
            if (isFeatureLockedForTabId(canonicalItem.id)) {
                val policy = getPolicyForTab(canonicalItem.id)
                if (policy != null && policy.messageType == "custom" && !policy.messageContent.isNullOrBlank()) {
                    ma.showFeatureMessageDialog(canonicalItem.label, policy.messageContent)
                } else {
                    // Without a custom message, the tab's HTML is fetched in the background.
                    // Non-blank HTML is shown in the home tab's WebView. A null or blank result
                    // shows the generic feature dialog instead.
                    ma.scope.launch {
                        val html = withContext(Dispatchers.IO) {
                            fetchTabHtml(this@TabManager, canonicalItem)
                        }
                        withContext(Dispatchers.Main) {
                            val content = html?.takeIf { it.isNotBlank() }
                            if (content != null) {
                                ma.showHomeTab()
                                ma.homeTabController?.showHtmlInWebView(content)
                            } else {
                                FttDialogUtils.showFeatureDialog(ma, canonicalItem.label)
                            }
                        }
                    }
                }
                return
            }
            // Dashboard is shown from the header instead of the tab router
            if (canonicalItem.id == "dashboardTab") {
                // Dashboard selection also returns early, before any active id or usage update.
                ma.showDashboardFromHeader()
                return
            }
            // The active id and search hint are updated before routing, so they change even if the
            // router then throws.
            ma.currentActiveTabId = canonicalItem.id
            ma.updateSearchHint()
            // This closes the usage interval of the previous tab in whole seconds, using integer
            // division. Example: 1500 ms gives 1, so a usage event and a page_view are sent, while
            // 900 ms gives 0 and nothing is sent. Selecting the same tab again also closes and
            // restarts its interval.
            ma.usageTrackingTabId?.let { prevId ->
                val dur = ((System.currentTimeMillis() - ma.usageTrackingTabStartMs) / 1000).toInt()
                if (dur > 0) {
                    ma.sendUsageEvent(prevId, dur)
                    AnalyticsEventSender.send(ma, "page_view", prevId, durationSeconds = dur)
                }
            }
            // A new interval starts for this tab. The next selection reports it.
            ma.usageTrackingTabId = canonicalItem.id
            ma.usageTrackingTabStartMs = System.currentTimeMillis()
            // Recording usage here feeds the "most_used" and "last_used" sort modes in
            // getDisplayTabList.
            ma.tabSortPreferences.recordTabUsage(canonicalItem.id)
            updateTabButtonsWithId(canonicalItem.id)
            ma.applyHeaderTitleUi()
            // Standalone tool tabs may be presented by the router coordinator instead.
            if (ma.isTabRouterCoordinatorInitialized && ma.tabRouterCoordinator.presentStandaloneToolForShellOrLaunch(canonicalItem)) {
                return
            }
            // Show the tab content
            TabDashboardContentRouter.route(
                canonicalItem,
                ma.tabIdToContentView,
                ma.homeTabContent,
                ma.dynamicTabContent,
                { showTab(it) },
                { loadDynamicTabContent(it) },
                { runTabSpecificLogic(it) }
            )
        } catch (e: Exception) {
            Log.e(TAG, "onTabSelected: ${e.message}", e)
            AppLogger.error("MainActivity", "onTabSelected: ${e.message}")
            // The fallback to home is wrapped on its own so that a second failure does not escape.
            // The active id may already have changed before the exception.
            try {
                showTab(ma.homeTabContent)
                updateTabButtonsWithId("homeTab")
            } catch (_: Exception) { }
        }
    }

    /**
     * Returns true when the selection may go on. An unlocked tab always passes. A locked tab with
     * no PIN set is refused with a toast. In require-every-access mode, an existing unlock is
     * consumed by lock() and the tab opens, so the next access needs the PIN again. Otherwise an
     * unlocked vault opens the tab and a locked one shows the unlock sheet.
     */
    private fun ensureVaultPinUnlockedForTab(item: FttConfigApiClient.TabConfigItem): Boolean {
        try {
            val canonicalTabId = canonicalizeTabId(item.id)
            if (!VaultTabLockPreferences.isTabLocked(ma.applicationContext, canonicalTabId)) return true
            if (!VaultPinManager.isPinSet(ma.applicationContext)) {
                Toast.makeText(ma, "Set a Vault PIN in Field Vault settings first", Toast.LENGTH_SHORT).show()
                return false
            }
            val requireEvery = VaultPinManager.isRequirePinEveryTabAccess(ma.applicationContext)
            if (requireEvery) {
                if (VaultPinManager.isUnlocked) {
                    VaultPinManager.lock()
                    return true
                }
                // The item passed to the sheet carries the canonical id, so the retry from the
                // sheet needs no alias lookup.
                showVaultTabUnlockBottomSheet(item.copy(id = canonicalTabId))
                return false
            }
            if (VaultPinManager.isUnlocked) return true
            showVaultTabUnlockBottomSheet(item.copy(id = canonicalTabId))
            return false
        } catch (e: Exception) {
            Log.e(TAG, "ensureVaultPinUnlockedForTab: ${e.message}", e)
            return true
        }
    }

    /**
     * Shows the PIN sheet fully expanded with no collapsed state. A correct PIN dismisses it and
     * reselects the tab through onTabSelected, so every check runs again. A wrong PIN shows the
     * error, clears the input and keeps the sheet open. Cancel only dismisses it. Each view lookup
     * is null-safe, so a layout without a view skips that step.
     */
    private fun showVaultTabUnlockBottomSheet(item: FttConfigApiClient.TabConfigItem) {
        try {
            val dialog = BottomSheetDialog(ma)
            val view = LayoutInflater.from(ma).inflate(R.layout.bottom_sheet_vault_pin, null)
            dialog.setContentView(view)
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            dialog.behavior.skipCollapsed = true
            view.findViewById<TextView>(R.id.vaultPinTitle)?.text = "PIN Required"
            view.findViewById<TextView>(R.id.vaultPinSubtitle)?.apply {
                text = "Unlock to open ${item.label}."
                visibility = View.VISIBLE
            }
            view.findViewById<LinearLayout>(R.id.vaultPinUnlockSection)?.visibility = View.VISIBLE
            val unlockInput = view.findViewById<EditText>(R.id.vaultPinUnlockInput)
            val errorText = view.findViewById<TextView>(R.id.vaultPinErrorText)
            val confirmBtn = view.findViewById<Button>(R.id.vaultPinActionBtn)
            val cancelBtn = view.findViewById<Button>(R.id.vaultPinCancelBtn)
            confirmBtn?.text = "Unlock"
            cancelBtn?.text = "Cancel"
            confirmBtn?.setOnClickListener {
                // The PIN is trimmed. A missing input view or null text is checked as an empty
                // string.
                val pin = unlockInput?.text?.toString()?.trim().orEmpty()
                if (VaultPinManager.checkPin(ma.applicationContext, pin)) {
                    dialog.dismiss()
                    onTabSelected(item)
                } else {
                    errorText?.text = "Incorrect PIN"
                    errorText?.visibility = View.VISIBLE
                    unlockInput?.text?.clear()
                }
            }
            cancelBtn?.setOnClickListener { dialog.dismiss() }
            dialog.show()
        } catch (e: Exception) {
            Log.e(TAG, "showVaultTabUnlockBottomSheet: ${e.message}", e)
            Toast.makeText(ma, "Could not open PIN sheet", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Decides whether a tab counts as locked. This greys the row through the adapter callback and
     * blocks the selection in onTabSelected. With no policy, the three contract tabs are always
     * locked. Any other tab is locked only while the feature lock is not unlocked and the tab is
     * either in the locked ids or requires a token. With a policy, the visibility value picks the
     * rule below, and the tier comparison uses tierOrder.
     */
    internal fun isFeatureLockedForTabId(tabId: String): Boolean {
        val unlocked = ma.featureLockPreferences.isUnlocked
        val policy = ma.featureLockPreferences.featurePolicy.find { it.tabId == tabId }
        // The Admin tab stores some locks under legacy ids (featureXTab, featureYTab); they lock the tab they open.
        val lockedIds = ma.featureLockPreferences.lockedFeatureIds.map { canonicalizeTabId(it) }.toSet()
        // The token requirement comes from the config row with this exact id. If no such row
        // exists, the requirement is ignored.
        val item = ma.currentTabConfigList.find { it.id == tabId }
        val callerTier = ma.featureLockPreferences.callerTier
        val callerTierOrder = tierOrder(callerTier)
        val isDevAdmin = callerTier == "developer" || callerTier == "admin"
        val globalOverride = ma.featureLockPreferences.globalOverrideDeveloperAdmin
        val tabOverride = policy?.allowOverrideForDeveloperAdmin ?: true
        val canOverride = globalOverride && tabOverride && isDevAdmin

        if (policy == null) {
            val forcedHiddenDefaults = setOf(
                "uiContractShellTab",
                "uiContractFormsTab",
                "uiContractDataTab"
            )
            if (tabId in forcedHiddenDefaults) {
                return true
            }
            return !unlocked && (tabId in lockedIds || (item?.requiresToken == 1))
        }
        // A null or unknown minTier ranks 0, so every caller tier meets it.
        val minOrder = tierOrder(policy.minTier)
        // Examples. A "lock" policy with minTier "pro", an unlocked feature lock and a "basic"
        // caller gives 1 < 2, so the tab is locked. The same policy with an overriding developer
        // gives false. An unknown visibility is handled like "disabled".
        return when (policy.visibility) {
            "hide" -> !canOverride
            "disabled" -> if (canOverride) false else callerTierOrder < minOrder
            "lock" -> {
                if (canOverride) false
                else if (!unlocked) true
                else callerTierOrder < minOrder
            }
            else -> if (canOverride) false else callerTierOrder < minOrder
        }
    }

    /**
     * Uses the same exact-id match as the lock check, so callers should pass the canonical id that
     * onTabSelected uses.
     */
    internal fun getPolicyForTab(tabId: String): FeaturePolicyItem? =
        ma.featureLockPreferences.featurePolicy.find { it.tabId == tabId }

    /**
     * Runs the per-tab entry hook after a tab is shown. The id is canonicalized first, each known
     * tab calls its controller's onTabSelected and then sends a switch log, and an unknown id does
     * nothing. Each controller call has its own catch, so a throwing controller still lets the log
     * line run. Only errors outside those inner catches reach the outer toast.
     */
    internal fun runTabSpecificLogic(tabId: String) {
        try {
            when (canonicalizeTabId(tabId)) {
                "adminTab" -> {
                    try { ma.adminTabController?.onTabSelected() } catch (_: Exception) { }
                    ma.sendLog("Switched to Admin tab", "info")
                }
                "agentTab" -> {
                    try { ma.agentTabController?.onTabSelected() } catch (_: Exception) { }
                    ma.sendLog("Switched to Agent tab", "info")
                }
                "settingsTab" -> {
                    try { ma.settingsTabController?.onTabSelected() } catch (_: Exception) { }
                    ma.sendLog("Switched to Settings tab", "info")
                }
                "legalTab" -> {
                    try { ma.legalTabController?.onTabSelected() } catch (_: Exception) { }
                    ma.sendLog("Switched to Legal tab", "info")
                }
                "consoleTab" -> {
                    AppLogger.info("Console", "Switched to Console tab")
                    try { ma.consoleTabController?.onTabSelected() } catch (_: Exception) { }
                    ma.sendLog("Switched to Console tab", "info", context = "Console")
                }
                "dashboardTab" -> {
                    try { ma.dashboardTabController?.onTabSelected() } catch (_: Exception) { }
                    ma.sendLog("Switched to Dashboard", "info")
                }
                "homeTab" -> {
                    // Sync the confirm-exit toggle when Home tab is shown
                    ma.homeConfirmExitSwitch.isChecked = ma.confirmBeforeExit
                    try { ma.homeTabController?.onTabSelected() } catch (_: Exception) { }
                    ma.sendLog("Switched to Home tab", "info")
                }
                "devicesTab" -> {
                    try { ma.devicesTabController?.onTabSelected() } catch (_: Exception) { }
                    ma.sendLog("Switched to Devices tab", "info")
                }
                "fileExplorerTab" -> {
                    try { ma.fileExplorerTabController?.onTabSelected() } catch (_: Exception) { }
                    ma.sendLog("Switched to File Explorer tab", "info")
                }
                "tasksTab" -> {
                    try { ma.tasksTabController?.onTabSelected() } catch (_: Exception) { }
                    ma.sendLog("Switched to Tasks tab", "info")
                }
                "networkTab" -> {
                    try { ma.networkTabController?.onTabSelected() } catch (_: Exception) { }
                    ma.sendLog("Switched to Network tab", "info")
                }
                "testingTab" -> {
                    try { ma.testingTabController?.onTabSelected() } catch (_: Exception) { }
                    ma.sendLog("Switched to Testing tab", "info")
                }
                "phoneCameraTab" -> {
                    try { ma.phoneCameraTabController?.onTabSelected() } catch (_: Exception) { }
                    ma.sendLog("Switched to Camera tab", "info")
                }
                "uvcCameraTab" -> {
                    try { ma.uvcCameraTabController?.onTabSelected() } catch (_: Exception) { }
                    ma.sendLog("Switched to UVC Viewer tab", "info")
                }
                "mobileViewerTab" -> {
                    try {
                        // Mobile Viewer gets the server URL, token and FPS pushed on every
                        // selection instead of an onTabSelected call. A failure is logged rather
                        // than silently dropped.
                        ma.mobileViewerTabController?.applyAdminConfig(
                            serverUrl = ma.mobileViewerServerUrlFromServer,
                            authToken = ma.mobileViewerAuthTokenFromServer,
                            fps = ma.mobileViewerFpsFromServer
                        )
                    } catch (e: Exception) {
                        Log.e(TAG, "MobileViewer tab bind: ${e.message}", e)
                        AppLogger.error("MobileViewer", "Tab bind: ${e.message}")
                    }
                    AppLogger.info("MobileViewer", "Switched to Mobile Viewer tab")
                    ma.sendLog("Switched to Mobile Viewer tab", "info")
                }
                "voiceNoteTab" -> {
                    try { ma.voiceNoteTabController?.onTabSelected() } catch (_: Exception) { }
                    ma.sendLog("Switched to Voice Note tab", "info")
                }
                "voiceMemoTab" -> {
                    try { ma.voiceMemoTabController?.onTabSelected() } catch (_: Exception) { }
                    ma.sendLog("Switched to Voice Memo tab", "info")
                }
                "barcodeTab" -> {
                    try { ma.barcodeTabController?.onTabSelected() } catch (_: Exception) { }
                    ma.sendLog("Switched to Barcode tab", "info")
                }
                "siteTimerTab" -> {
                    try { ma.siteTimerTabController?.onTabSelected() } catch (_: Exception) { }
                    ma.sendLog("Switched to Site Timer tab", "info")
                }
                "locationTab" -> {
                    try { ma.locationTabController?.onTabSelected() } catch (_: Exception) { }
                    ma.sendLog("Switched to Location tab", "info")
                }
                "blank1Tab" -> {
                    ma.sendLog("Switched to Upcoming tab", "info")
                }
                "themeTab" -> {
                    try { ma.themeTabController?.onTabSelected() } catch (_: Exception) { }
                    ma.sendLog("Switched to Theme tab", "info")
                }
                "notesTab" -> {
                    try { ma.notesTabController?.onTabSelected() } catch (_: Exception) { }
                    ma.sendLog("Switched to Notes tab", "info")
                }
                "aboutTab" -> {
                    try { ma.aboutTabController?.onTabSelected() } catch (_: Exception) { }
                    ma.sendLog("Switched to About tab", "info")
                }
                "documentsTab" -> {
                    // This refresh has no inner catch. If it throws, the outer catch shows the
                    // error toast and the switch log is not sent.
                    ma.documentsCtrl?.refresh()
                    ma.sendLog("Switched to Documents tab", "info")
                }
                "donateTab" -> {
                    try { ma.donateTabController?.onTabSelected() } catch (_: Exception) { }
                    ma.sendLog("Switched to Donate tab", "info")
                }
                "driveClonerTab" -> {
                    try { ma.driveClonerTabController?.onTabSelected() } catch (_: Exception) { }
                    ma.sendLog("Switched to Drive Cloner tab", "info")
                }
                "webhookTab" -> {
                    try { ma.webhookTabController?.onTabSelected() } catch (_: Exception) { }
                    ma.sendLog("Switched to Webhook tab", "info")
                }
                "sshTab" -> {
                    // The standalone tools only log here. Their presentation is handled by the
                    // coordinator or launcher.
                    ma.sendLog("Opened SSH Terminal", "info")
                }
                "httpClientTab" -> {
                    ma.sendLog("Opened HTTP Client", "info")
                }
                "networkProbeTab" -> {
                    ma.sendLog("Opened Network Probe", "info")
                }
                "qrGeneratorTab" -> {
                    ma.sendLog("Opened QR Generator", "info")
                }
                "ftpTab" -> {
                    ma.sendLog("Opened FTP Client", "info")
                }
                "webserverTab" -> {
                    try { ma.webserverTabController?.onTabSelected() } catch (_: Exception) { }
                    ma.sendLog("Switched to Webserver tab", "info")
                }
                "uiContractShellTab" -> {
                    AppLogger.info("UiContract", "Switched to UI: Shell")
                    ma.sendLog("Switched to UI: Shell (contract reference)", "info")
                }
                "uiContractFormsTab" -> {
                    AppLogger.info("UiContract", "Switched to UI: Forms")
                    ma.sendLog("Switched to UI: Forms (contract reference)", "info")
                }
                "uiContractDataTab" -> {
                    applyUiContractDataTabDemoVisibility()
                    AppLogger.info("UiContract", "Switched to UI: Data")
                    ma.sendLog("Switched to UI: Data (contract reference)", "info")
                }
                "visitChecklistTab" -> {
                    try { ma.visitChecklistTabController?.onTabSelected() } catch (_: Exception) { }
                    ma.sendLog("Switched to Visit Checklist tab", "info")
                }
                "wirelessTab" -> {
                    try { ma.wirelessTabController?.onTabSelected() } catch (_: Exception) { }
                    ma.sendLog("Switched to Wireless tab", "info")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "runTabSpecificLogic($tabId): ${e.message}", e)
            Toast.makeText(ma, ma.getString(R.string.error_loading_tab, tabId, e.message ?: e.javaClass.simpleName), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Fetches a dynamic page by slug off the main thread. On success the body is cached and then
     * shown. On error the cached copy for that slug is used instead. If neither exists, an empty
     * page is loaded, which replaces whatever the WebView showed before. If the WebView is null,
     * the cache is still updated but nothing is displayed.
     */
    internal fun loadDynamicTabContent(slug: String) {
        ma.scope.launch {
            val result = withContext(Dispatchers.IO) {
                fetchDynamicTabPage(this@TabManager, slug)
            }
            val body = when (result) {
                is FttConfigApiClient.PageContentResult.Success -> {
                    val b = result.content.body
                    ma.fttConfigCache?.savePageContent(slug, b)
                    b
                }
                is FttConfigApiClient.PageContentResult.Error -> {
                    ma.fttConfigCache?.loadPageContent(slug)
                }
            }
            withContext(Dispatchers.Main) {
                ma.dynamicTabWebView?.loadDataWithBaseURL(null, body ?: "", "text/html", "UTF-8", null)
            }
        }
    }

    /**
     * Only moves the grid highlight. It does not switch the visible content, so callers pair it
     * with showTab or the router.
     */
    internal fun updateTabButtonsWithId(activeTabId: String?) {
        // Update RecyclerView adapter selection state only
        ma.tabConfigAdapter?.selectedTabId = activeTabId
    }

    /**
     * Opens the startup tab chosen in settings. "main_menu" shows the menu. Otherwise the id is
     * looked up in the current list and then in the defaults, so it resolves even before the
     * server list arrives. A found item goes through onTabSelected, with its PIN and lock checks.
     * An unknown id, or an exception, falls back to the home view.
     */
    internal fun applyStartupTabPreference() {
        try {
            val startupId = ma.settingsPreferences.getStartupTabId()
            if (startupId == "main_menu") {
                ma.showMainMenu()
                return
            }
            val item = ma.currentTabConfigList.find { it.id == startupId }
                ?: getDefaultTabConfigList().find { it.id == startupId }
            if (item != null) {
                onTabSelected(item)
            } else {
                showTab(ma.homeTabContent)
                updateTabButtonsWithId("homeTab")
            }
        } catch (e: Exception) {
            Log.e(TAG, "applyStartupTabPreference: ${e.message}", e)
            showTab(ma.homeTabContent)
            updateTabButtonsWithId("homeTab")
        }
    }

    /**
     * Offers the current config when it has rows, and the bundled defaults otherwise.
     */
    internal fun tabsForStartupSpinner(): List<FttConfigApiClient.TabConfigItem> {
        return if (ma.currentTabConfigList.isNotEmpty()) ma.currentTabConfigList else getDefaultTabConfigList()
    }

    /** No-op. */
    internal fun populateStartupTabSpinner() {
    }

    /**
     * Wires the home screen's confirm-exit switch, opens the startup tab, syncs the switch and
     * status text, and then schedules the news load. The listener is attached first, so any later
     * change to the switch, including the re-sync below, is written back to confirmBeforeExit.
     */
    internal fun setupTabListeners() {
        try {
            Log.d("TabDebug", "Setting up tab listeners")
            ma.homeConfirmExitSwitch.setOnCheckedChangeListener { _, isChecked ->
                ma.confirmBeforeExit = isChecked
            }
            applyStartupTabPreference()
            // Re-apply toggle state
            ma.homeConfirmExitSwitch.isChecked = ma.confirmBeforeExit
            ma.updateHomeStatusText()

            // Load app news after a short delay
            Handler(Looper.getMainLooper()).postDelayed({ try { ma.loadAppNewsIfNeeded() } catch (_: Exception) { } }, 100)
        } catch (e: Exception) {
            Log.e(TAG, "setupTabListeners: ${e.message}", e)
            AppLogger.error("MainActivity", "setupTabListeners: ${e.message}")
        }
    }

    /** Open a tab by its config ID and (optionally) trigger a UI action after showing it. */
    internal fun navigateToTab(tabId: String) {
        try {
            val canonicalTabId = canonicalizeTabId(tabId)
            if (isTabBlockedFromNavigation(canonicalTabId)) {
                Log.d(TAG, "navigateToTab: $canonicalTabId is blocked by policy/toggle — redirecting to home")
                try {
                    showTab(ma.homeTabContent)
                    updateTabButtonsWithId("homeTab")
                } catch (_: Exception) { }
                return
            }
            val item = ma.currentTabConfigList.find { canonicalizeTabId(it.id) == canonicalTabId }
            if (item != null) {
                // Quick-action permission is computed before onTabSelected. In
                // require-every-access mode, selection calls VaultPinManager.lock(), so checking
                // afterwards would wrongly see the vault as locked. When the PIN sheet is shown
                // instead, the vault was not unlocked, so no button is clicked behind the sheet.
                val quickActionAllowed = (!VaultTabLockPreferences.isTabLocked(ma.applicationContext, canonicalTabId) ||
                    VaultPinManager.isUnlocked) && !isFeatureLockedForTabId(canonicalTabId)
                onTabSelected(item)
                // The quick action runs right after selection when the tab is not locked: barcode
                // starts a scan, and location shares the current location.
                if (quickActionAllowed && canonicalTabId == "barcodeTab") {
                    ma.findViewById<Button>(R.id.barcodeScanBtn)?.performClick()
                } else if (quickActionAllowed && canonicalTabId == "locationTab") {
                    ma.findViewById<Button>(R.id.locationShareMyLocationBtn)?.performClick()
                }
                ma.sendLog("Navigate: $canonicalTabId (config item)", "info")
                return
            } else {
                navigateToTabShellOnlyLegacy(canonicalTabId)
            }
        } catch (e: Exception) {
            Log.e(TAG, "navigateToTab: ${e.message}", e)
            AppLogger.error("MainActivity", "navigateToTab: ${e.message}")
            try {
                showTab(ma.homeTabContent)
                updateTabButtonsWithId("homeTab")
            } catch (_: Exception) { }
        }
    }

    /**
     * Shows the tab's mapped content view directly instead of going through the content router,
     * then runs its tab logic and the barcode/location quick action.
     */
    internal fun navigateToTabShellOnlyLegacy(tabId: String) {
        try {
            val canonicalTabId = canonicalizeTabId(tabId)
            if (isTabBlockedFromNavigation(canonicalTabId)) {
                Log.d(TAG, "navigateToTabShellOnlyLegacy: $canonicalTabId is blocked — redirecting to home")
                try {
                    showTab(ma.homeTabContent)
                    updateTabButtonsWithId("homeTab")
                } catch (_: Exception) { }
                return
            }
            val fullItem = ma.currentTabConfigList.find { canonicalizeTabId(it.id) == canonicalTabId }
            // For an id with no config row, a placeholder item is built whose label is the id
            // itself. Only the PIN sheet uses that label.
            val effectiveItem = fullItem ?: FttConfigApiClient.TabConfigItem(
                id = canonicalTabId,
                label = canonicalTabId,
                icon = "🔒",
                order = 0,
                contentType = "native",
                contentSlug = null,
                requiresToken = 0
            )
            if (!ensureVaultPinUnlockedForTab(effectiveItem)) return
            if (canonicalTabId == "dashboardTab") {
                ma.showDashboardFromHeader()
                return
            }
            val tabContentView = ma.tabIdToContentView[canonicalTabId] ?: ma.homeTabContent
            showTab(tabContentView)
            updateTabButtonsWithId(canonicalTabId)
            runTabSpecificLogic(canonicalTabId)
            if (canonicalTabId == "barcodeTab") {
                ma.findViewById<Button>(R.id.barcodeScanBtn)?.performClick()
            } else if (canonicalTabId == "locationTab") {
                ma.findViewById<Button>(R.id.locationShareMyLocationBtn)?.performClick()
            }
            ma.sendLog("FAB: $canonicalTabId (legacy shell)", "info")
        } catch (e: Exception) {
            Log.e(TAG, "navigateToTabShellOnlyLegacy: ${e.message}", e)
            AppLogger.error("MainActivity", "navigateToTabShellOnlyLegacy: ${e.message}")
            try {
                showTab(ma.homeTabContent)
                updateTabButtonsWithId("homeTab")
            } catch (_: Exception) { }
        }
    }

    /**
     * Launches a [TabLaunchRegistry.standaloneTabIds] tool as an activity with optional intent extras.
     * Honors the vault PIN lock; does not use the embedded tab bar.
     */
    internal fun launchStandaloneToolTabForAppHost(
        tabId: String,
        applyExtras: (Intent.() -> Unit)? = null
    ) {
        try {
            if (tabId !in TabLaunchRegistry.standaloneTabIds) {
                Toast.makeText(
                    ma,
                    ma.getString(R.string.error_standalone_tool_unknown, tabId),
                    Toast.LENGTH_SHORT
                ).show()
                ma.sendLog("launchStandaloneToolTab: not a registry tool: $tabId", "warn")
                return
            }
            val item = ma.currentTabConfigList.find { it.id == tabId }
                ?: FttConfigApiClient.TabConfigItem(
                    id = tabId,
                    label = tabId,
                    icon = "🔗",
                    order = 0,
                    contentType = "native",
                    contentSlug = null,
                    requiresToken = 0
                )
            if (!ensureVaultPinUnlockedForTab(item)) return
            val intent = TabStandaloneToolLauncher.buildIntent(
                ma,
                item,
                ma.workerControlApiUrlFromServer,
                applyExtras
            )
            if (intent != null) {
                ma.startActivity(intent)
                ma.sendLog("Launched standalone tool (deep link): $tabId", "info")
            } else {
                Toast.makeText(
                    ma,
                    ma.getString(R.string.error_could_not_switch_tab, tabId),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (e: Exception) {
            Log.e(TAG, "launchStandaloneToolTabForAppHost: ${e.message}", e)
            AppLogger.error("MainActivity", "launchStandaloneToolTabForAppHost: ${e.message}")
            Toast.makeText(
                ma,
                ma.getString(
                    R.string.error_could_not_switch_tab,
                    e.message ?: ""
                ),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    internal fun highlightTabButtons() {
        // No-op: RecyclerView grid does not use per-button highlight; adapter handles selection via setSelectedTabId()
        Log.d("TabDebug", "Tab grid is populated by RecyclerView adapter")
    }

    /**
     * Does nothing but log when the shell host is not yet initialized. Callers that also call
     * updateTabButtonsWithId then move the highlight even though no view changed.
     */
    internal fun showTab(tabContent: View) {
        if (!ma.isMainShellTabHostInitialized) {
            Log.e(TAG, "showTab called before mainShellTabHost init")
            return
        }
        ma.mainShellTabHost.showTab(tabContent)
    }

    /**
     * Reports false until the shell host is initialized.
     */
    internal fun isAnyTabVisible(): Boolean {
        return if (ma.isMainShellTabHostInitialized) {
            ma.mainShellTabHost.isAnyTabSurfaceVisible
        } else {
            false
        }
    }

    /**
     * Steps through three selections for manual checking: camera at once, network one second
     * later, and devices one second after that, two seconds in total. Each step is skipped when
     * the tab has no config row and goes through onTabSelected, so PIN and lock checks apply. The
     * log line is sent right away, before the delayed steps run.
     */
    internal fun testTabVisibility() {
        Log.d("TabDebug", "=== Tab Visibility Test ===")
        // Test camera tab
        val cameraTabConfig = ma.currentTabConfigList.find { it.id == "phoneCameraTab" }
        if (cameraTabConfig != null) onTabSelected(cameraTabConfig)
        
        // Wait and test network tab
        Handler(Looper.getMainLooper()).postDelayed({
            val networkTabConfig = ma.currentTabConfigList.find { it.id == "networkTab" }
            if (networkTabConfig != null) onTabSelected(networkTabConfig)
            
            // Wait and test devices tab
            Handler(Looper.getMainLooper()).postDelayed({
                val devicesTabConfig = ma.currentTabConfigList.find { it.id == "devicesTab" }
                if (devicesTabConfig != null) onTabSelected(devicesTabConfig)
            }, 1000)
        }, 1000)
        
        ma.sendLog("Tab visibility test initiated", "debug")
    }

    companion object {
        private const val TAG = "TabManager"
    }
}
