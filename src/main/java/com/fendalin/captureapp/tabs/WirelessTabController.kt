/*
 * Wires the Wireless tab's views, looked up from the host activity, to their click handlers and
 * section helpers. bindTabContent finds the buttons, labels and network list, sets up collapsible
 * and resizable sections, and installs the click listeners. Three buttons toggle a coroutine
 * launched in the host's lifecycle scope: if the matching Job is active, a click cancels it and
 * restores the button label; otherwise the click relabels the button and starts the work.
 * onTabSelected and onConfigRefreshed reapply stored section policies once the tab is bound, and
 * onDestroy cancels the jobs. Each step logs and swallows its own exception, so one failing view
 * does not stop the rest of binding.
 */
package com.fendalin.captureapp.tabs

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.host.BaseTabController
import com.fendalin.captureapp.policy.SectionPolicyApplier
import com.fendalin.captureapp.policy.SectionPolicyPreferences
import com.fendalin.captureapp.ui.ExpandableSectionHelper
import com.fendalin.captureapp.ui.common.FttScrollableListDefaults
import com.fendalin.captureapp.ui.common.FttScrollableListHost
import com.fendalin.captureapp.wireless.WiFiNetworksAdapter

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Controller for the Wireless tab (WiFi scan/analysis, channel analysis and signal monitoring).
 */
class WirelessTabController(internal val host: AppHost) : BaseTabController(host) {

    companion object {
        /**
         * Log tag passed to every AppLogger.error call in this controller.
         */
        private const val TAG = "WirelessTabController"
    }

    // Jobs
    internal var wifiScanJob: Job? = null
    /**
     * Each job field also holds its button's toggle state: an active Job means the next click
     * cancels, while null or a finished Job means the next click starts new work.
     */
    internal var channelMonitorJob: Job? = null
    internal var signalMonitorJob: Job? = null

    // UI refs
    internal var wifiScanBtn: Button? = null
    /**
     * View fields are nullable because findViewById returns null for an id absent from the current
     * layout; every use goes through ?. so a missing view is simply skipped.
     */
    internal var wifiScanProgressBar: ProgressBar? = null
    internal var wifiScanStatus: TextView? = null
    internal var wifiNetworksList: RecyclerView? = null

    internal var wifiAnalysisBtn: Button? = null
    internal var wifiAnalysisResults: TextView? = null

    internal var channelAnalyzerBtn: Button? = null
    internal var signalMonitorBtn: Button? = null
    internal var wirelessToolsResults: TextView? = null
    internal var wirelessLocationWarning: TextView? = null

    // Adapters
    internal var wifiNetworksAdapter: WiFiNetworksAdapter? = null

    // The tab's root view (set in bindTabContent())
    internal var boundTabView: View? = null

    override fun bindTabContent(tabView: View) {
        try {
            // Kept so applySectionPolicies can search this tab later; it stays null until binding
            // runs, and policy application does nothing before then.
            boundTabView = tabView
            // These lookups search the whole activity hierarchy, while the collapsible sections
            // and policy cards below are searched inside tabView only.
            val activity = host.activity

            // Scan section
            wifiScanBtn = activity.findViewById(R.id.wifiScanBtn)
            wifiScanProgressBar = activity.findViewById(R.id.wifiScanProgressBar)
            wifiScanStatus = activity.findViewById(R.id.wifiScanStatus)
            wifiNetworksList = activity.findViewById(R.id.wifiNetworksList)

            // Analysis section
            wifiAnalysisBtn = activity.findViewById(R.id.wifiAnalysisBtn)
            wifiAnalysisResults = activity.findViewById(R.id.wifiAnalysisResults)

            // Tools section
            channelAnalyzerBtn = activity.findViewById(R.id.channelAnalyzerBtn)
            signalMonitorBtn = activity.findViewById(R.id.signalMonitorBtn)
            wirelessToolsResults = activity.findViewById(R.id.wirelessToolsResults)
            wirelessLocationWarning = activity.findViewById(R.id.wirelessLocationWarning)

            // setupCollapsibleSections catches its own errors, so the list and listener setup
            // below still run if a section fails to bind.
            setupCollapsibleSections(tabView)

            // Setup RecyclerView for WiFi networks
            wifiNetworksAdapter = WiFiNetworksAdapter()
            // The adapter is created even when the list view is missing; styling, empty state and
            // attachment happen only when the RecyclerView exists.
            wifiNetworksList?.let { wifiNetworksListVal ->
                try {
                    // Separate try blocks keep a styling failure from blocking the empty-state
                    // binding and adapter attachment that follow.
                    FttScrollableListDefaults.applyStandardList(wifiNetworksListVal)
                } catch (e: Exception) {
                    AppLogger.error(TAG, "FttScrollableListDefaults.applyStandardList: " + e.message)
                }
                try {
                    // requireNotNull converts the nullable field into the non-null argument the
                    // call needs; the field was assigned just above.
                    FttScrollableListHost.bindEmptyState(
                        wifiNetworksListVal,
                        null,
                        requireNotNull(wifiNetworksAdapter)
                    )
                } catch (e: Exception) {
                    AppLogger.error(TAG, "FttScrollableListHost.bindEmptyState: " + e.message)
                }
                // The adapter is attached after bindEmptyState has been given the same adapter.
                wifiNetworksListVal.adapter = wifiNetworksAdapter
                // Disabling nested scrolling stops the list from taking part in nested scrolling
                // with an enclosing scroll parent.
                wifiNetworksListVal.isNestedScrollingEnabled = false
            }

            val wifiScannerScrollContainer = activity.findViewById<View>(R.id.wifiScannerScrollContainer)
            val wifiScannerModeToggle = activity.findViewById<View>(R.id.wifiScannerModeToggle)
            val wifiScannerHeightControls = activity.findViewById<ViewGroup>(R.id.wifiScannerHeightControls)
            val wifiScannerHeightLabel = activity.findViewById<TextView>(R.id.wifiScannerHeightLabel)
            // Only the scroll container is required; the toggle, height controls and label may
            // each be null and are passed on as they are.
            wifiScannerScrollContainer?.let { wifiScannerScrollContainerVal ->
                try {
                    ExpandableSectionHelper.bind(
                        activity,
                        "wifi_scanner",
                        wifiScannerScrollContainerVal,
                        wifiScannerModeToggle,
                        wifiScannerHeightControls,
                        wifiScannerHeightLabel
                    )
                } catch (e: Exception) {
                    AppLogger.error(TAG, "ExpandableSectionHelper.bind wifi_scanner: " + e.message)
                }
            }

            // Same binding as the scanner container, under the key "wireless_tools", which
            // setupCollapsibleSections also uses as a section id.
            val wirelessToolsScrollContainer = activity.findViewById<View>(R.id.wirelessToolsScrollContainer)
            val wirelessToolsModeToggle = activity.findViewById<View>(R.id.wirelessToolsModeToggle)
            val wirelessToolsHeightControls = activity.findViewById<ViewGroup>(R.id.wirelessToolsHeightControls)
            val wirelessToolsHeightLabel = activity.findViewById<TextView>(R.id.wirelessToolsHeightLabel)
            wirelessToolsScrollContainer?.let { wirelessToolsScrollContainerVal ->
                try {
                    ExpandableSectionHelper.bind(
                        activity,
                        "wireless_tools",
                        wirelessToolsScrollContainerVal,
                        wirelessToolsModeToggle,
                        wirelessToolsHeightControls,
                        wirelessToolsHeightLabel
                    )
                } catch (e: Exception) {
                    AppLogger.error(TAG, "ExpandableSectionHelper.bind wireless_tools: " + e.message)
                }
            }

            // Button listeners with toggle functionality
            wifiScanBtn?.setOnClickListener {
                try {
                    // Comparing with true treats both a null job and a completed job as idle, so
                    // after a scan ends on its own the next click starts a fresh one.
                    if (wifiScanJob?.isActive == true) {
                        wifiScanJob?.cancel()
                        // Clearing the field makes the button read as idle at once, without
                        // waiting for the cancelled coroutine to finish.
                        wifiScanJob = null
                        wifiScanBtn?.text = "Scan Networks"
                        wifiScanProgressBar?.visibility = View.GONE
                        wifiScanStatus?.text = "⏹ Scan cancelled."
                        host.sendLog("WiFi scan cancelled by user", "info")
                    } else {
                        // The label changes before launch, so the button shows the stop action as
                        // soon as it is tapped; the job runs in the host's lifecycle scope.
                        wifiScanBtn?.text = "⏹ Stop Scan"
                        wifiScanJob = host.hostLifecycleScope.launch {
                            performWifiScanJob()
                        }
                    }
                } catch (e: Exception) {
                    AppLogger.error(TAG, "wifiScanBtn click: " + e.message)
                }
            }
            // Analysis is not tracked as a job: each click runs performWifiAnalysis directly, with
            // no toggle or cancellation.
            wifiAnalysisBtn?.setOnClickListener {
                try {
                    performWifiAnalysis()
                } catch (e: Exception) {
                    AppLogger.error(TAG, "wifiAnalysisBtn click: " + e.message)
                }
            }
            channelAnalyzerBtn?.setOnClickListener {
                try {
                    if (channelMonitorJob?.isActive == true) {
                        channelMonitorJob?.cancel()
                        channelMonitorJob = null
                        channelAnalyzerBtn?.text = "Analyze Channels"
                        // Cancelling channel analysis replaces the whole shared results text,
                        // whereas stopping signal monitoring appends to it.
                        wirelessToolsResults?.text = "⏹ Channel analysis cancelled."
                        host.sendLog("Channel analysis cancelled by user", "info")
                    } else {
                        channelAnalyzerBtn?.text = "⏹ Stop Analysis"
                        channelMonitorJob = host.hostLifecycleScope.launch {
                            performChannelAnalysisJob()
                        }
                    }
                } catch (e: Exception) {
                    AppLogger.error(TAG, "channelAnalyzerBtn click: " + e.message)
                }
            }
            signalMonitorBtn?.setOnClickListener {
                try {
                    if (signalMonitorJob?.isActive == true) {
                        signalMonitorJob?.cancel()
                        signalMonitorJob = null
                        signalMonitorBtn?.text = "Monitor Signal"
                        // Appending keeps earlier monitor output visible in the shared tools
                        // results view.
                        wirelessToolsResults?.append("\n⏹ Signal monitoring stopped.")
                        host.sendLog("Signal monitoring stopped by user", "info")
                    } else {
                        signalMonitorBtn?.text = "⏹ Stop Monitor"
                        signalMonitorJob = host.hostLifecycleScope.launch {
                            performSignalMonitoringJob()
                        }
                    }
                } catch (e: Exception) {
                    AppLogger.error(TAG, "signalMonitorBtn click: " + e.message)
                }
            }

            // Wireless tab settings gear
            try {
                // The nullable lookup means a layout without the gear button just gets no
                // listener; the catch covers exceptions thrown by the lookup itself.
                activity.findViewById<android.widget.ImageButton?>(R.id.wirelessSettingsGearBtn)?.let { gearBtn ->
                    gearBtn.setOnClickListener { showWirelessSettingsModal() }
                }
            } catch (e: Exception) {
                AppLogger.error(TAG, "wirelessSettingsGearBtn not found: " + e.message)
            }
        } catch (e: Exception) {
            // Only exceptions that escape the inner handlers reach here, and they show the crash
            // screen in addition to the log entry.
            AppLogger.error(TAG, "bind: " + e.message)
            host.showCrashScreen(e, "Wireless Tab Bind")
        }
    }

    override fun onTabSelected() {
        try {
            // isBound comes from the base class; before binding there are no views to apply
            // policies to, so the log line is skipped too.
            if (!isBound) return
            try {
                applySectionPolicies()
            } catch (e: Exception) {
                AppLogger.error(TAG, "applySectionPolicies: " + e.message)
            }
            // The tab switch is logged even when applying the policies failed.
            host.sendLog("Switched to Wireless tab", "info")
        } catch (e: Exception) {
            AppLogger.error(TAG, "onTabSelected: " + e.message)
        }
    }

    private fun setupCollapsibleSections(tabView: View) {
        try {
            // Each section id is stored under the "wirelessTab" scope, so these ids must stay
            // stable for saved expand and collapse state to be found.
            bindCollapsibleSection(tabView, "wireless_scanner", R.id.wirelessScannerSectionContent, R.id.wirelessScannerHeaderRow, R.id.wirelessScannerToggleLabel)
            bindCollapsibleSection(tabView, "wireless_analysis", R.id.wirelessAnalysisSectionContent, R.id.wirelessAnalysisHeaderRow, R.id.wirelessAnalysisToggleLabel)
            bindCollapsibleSection(tabView, "wireless_tools", R.id.wirelessToolsSectionContent, R.id.wirelessToolsHeaderRow, R.id.wirelessToolsToggleLabel)
        } catch (e: Exception) {
            AppLogger.error(TAG, "setupCollapsibleSections: " + e.message)
        }
    }

    /** Binds expand/collapse behaviour for one section; skipped when its content or header is missing. */
    private fun bindCollapsibleSection(tabView: View, sectionId: String, contentViewId: Int, headerViewId: Int, toggleLabelId: Int) {
        // With no content or header view there is nothing to toggle, so the section is left
        // unbound; the label is optional.
        val content = tabView.findViewById<View>(contentViewId) ?: return
        val header = tabView.findViewById<View>(headerViewId) ?: return
        val label = tabView.findViewById<android.widget.TextView?>(toggleLabelId)
        val ctx = tabView.context
        // The expand and collapse captions come from the shared site_timer string resources.
        ExpandableSectionHelper.bindExpandCollapseTabSection(
            ctx,
            "wirelessTab",
            sectionId,
            content,
            header,
            label,
            tabView.getContext().getString(R.string.site_timer_expand),
            tabView.getContext().getString(R.string.site_timer_collapse)
        )
    }

    /** Applies the stored section policy to each section card, or resets cards without one. */
    private fun applySectionPolicies() {
        // Returns until bindTabContent has stored the root view.
        val tabView = boundTabView ?: return
        val ctx = tabView.context
        // The caller tier is read once and used for every section card in the loop.
        val tier = host.callerTier()
        // These policy section ids are separate from the collapsible section ids and map each one
        // to its card view.
        val sections = mapOf(
            "wirelessBluetooth" to R.id.sectionWirelessBluetooth,
            "wirelessNfc" to R.id.sectionWirelessNfc,
            "wirelessHotspot" to R.id.sectionWirelessHotspot
        )
        for ((sectionId, viewId) in sections) {
            // A card missing from the layout is skipped, so the other cards still get their
            // policies.
            val cv = tabView.findViewById<View?>(viewId) ?: continue
            val policy = SectionPolicyPreferences.get(ctx, "wirelessTab", sectionId)
            // A card with a stored policy gets it applied for the current tier; a card with none
            // is reset. For example, if only wirelessNfc has a stored policy, that card is applied
            // and the other two are reset.
            if (policy != null) SectionPolicyApplier.apply(ctx, cv, policy, tier)
            else SectionPolicyApplier.reset(cv)
        }
    }

    override fun onConfigRefreshed() {
        try {
            // Like onTabSelected, but without logging, so a config refresh does not add a
            // tab-switch entry.
            if (!isBound) return
            try {
                applySectionPolicies()
            } catch (e: Exception) {
                AppLogger.error(TAG, "applySectionPolicies: " + e.message)
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "onConfigRefreshed: " + e.message)
        }
    }

    /**
     * All three jobs are cancelled here; each job's finally block clears its own field as it ends.
     */
    override fun onDestroy() {
        try {
            // Each ?.cancel() does nothing for a job that was never started or was already cleared
            // by a toggle click.
            wifiScanJob?.cancel()
            channelMonitorJob?.cancel()
            signalMonitorJob?.cancel()
        } catch (e: Exception) {
            AppLogger.error(TAG, "onDestroy: " + e.message)
        }
    }
}
