/*
 * Wires up the donate tab once per controller: four collapsible text sections and five buttons.
 * Each section's open or closed state is kept in the private "app_ui" preferences. Each button
 * logs its click through the host and then asks the host to open an external address. bind runs
 * the section setup before the button setup, and each helper catches and logs its own exceptions,
 * so a failure in one still lets the other run. setupSectionToggle is internal rather than
 * private, so other tabs in the module can reuse the same persisted-toggle behaviour.
 */
package com.fendalin.captureapp.tabs

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.view.View
import android.widget.Button
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.host.TabController

/**
 * Donate tab: expandable sections (Why donate?, How we use support, Mission, Ecosystem) and donation buttons
 * that open external URIs via host.openExternalUri.
 */
class DonateTabController(private val host: AppHost) : TabController {
    /**
     * Becomes true only after both setup steps have returned, and the private setter stops other
     * classes from marking the tab as bound.
     */
    override var isBound: Boolean = false
        private set

    override fun bind(tabView: View) {
        // A second bind would attach the listeners again, so once the tab is bound later calls
        // return at once.
        if (isBound) return
        try {
            setupDonateExpandableSections(tabView)
            setupDonateButtons(tabView)
            isBound = true
        } catch (e: Exception) {
            Log.e(TAG, "bind: ${e.message}", e)
            AppLogger.error(TAG, "bind: ${e.message}")
            // This branch runs only for exceptions that escape the helpers, which catch their own,
            // and the host then shows its crash screen with this tab's label.
            host.showCrashScreen(e, "Donate Tab Bind")
        }
    }

    override fun onTabSelected() {}

    private fun setupDonateExpandableSections(tabView: View) {
        try {
            // One preferences file holds every section's state under its own key. The last
            // argument of each call is the state used before the user has ever toggled that
            // section, so on first run only the first section starts open.
            val prefs = host.activity.getSharedPreferences(PREFS_APP_UI, Context.MODE_PRIVATE)
            setupSectionToggle(tabView, prefs, R.id.donateWhyToggleBtn, R.id.donateWhyContent, "Why donate?", KEY_WHY_EXPANDED, true)
            setupSectionToggle(tabView, prefs, R.id.donateHowToggleBtn, R.id.donateHowContent, "How we use support", KEY_HOW_EXPANDED, false)
            setupSectionToggle(tabView, prefs, R.id.donateMissionToggleBtn, R.id.donateMissionContent, "Why FTT exists (from About)", KEY_MISSION_EXPANDED, false)
            setupSectionToggle(tabView, prefs, R.id.donateEcosystemToggleBtn, R.id.donateEcosystemContent, "Agent-Coms and development ecosystem", KEY_ECOSYSTEM_EXPANDED, false)
        } catch (e: Exception) {
            Log.e(TAG, "setupDonateExpandableSections: ${e.message}", e)
            AppLogger.error(TAG, "setupDonateExpandableSections: ${e.message}")
        }
    }

    private fun setupDonateButtons(tabView: View) {
        try {
            // A null from findViewById skips that button silently, so a layout without one of
            // these ids still binds. The click is logged before the host is asked to open the
            // address.
            tabView.findViewById<Button>(R.id.paypalBtn)?.setOnClickListener {
                host.sendLog("PayPal donate button clicked", "info")
                host.openExternalUri(URL_PAYPAL, "PayPal")
            }
            tabView.findViewById<Button>(R.id.buymeacoffeeBtn)?.setOnClickListener {
                host.sendLog("Buy Me a Coffee button clicked", "info")
                host.openExternalUri(URL_BUYMEACOFFEE, "Buy Me a Coffee")
            }
            tabView.findViewById<Button>(R.id.kofiBtn)?.setOnClickListener {
                host.sendLog("Ko-fi button clicked", "info")
                host.openExternalUri(URL_KOFI, "Ko-fi")
            }
            tabView.findViewById<Button>(R.id.githubSponsorsBtn)?.setOnClickListener {
                host.sendLog("GitHub Sponsors button clicked", "info")
                host.openExternalUri(URL_GITHUB_SPONSORS, "GitHub Sponsors")
            }
            tabView.findViewById<Button>(R.id.patreonBtn)?.setOnClickListener {
                host.sendLog("Patreon button clicked", "info")
                host.openExternalUri(URL_PATREON, "Patreon")
            }
        } catch (e: Exception) {
            Log.e(TAG, "setupDonateButtons: ${e.message}", e)
            AppLogger.error(TAG, "setupDonateButtons: ${e.message}")
        }
    }

    companion object {
        private const val TAG = "DonateTabController"
        /**
         * Key names must stay stable, or saved open and closed states are lost.
         */
        private const val PREFS_APP_UI = "app_ui"
        private const val KEY_WHY_EXPANDED = "donate_why_expanded"
        private const val KEY_HOW_EXPANDED = "donate_how_expanded"
        private const val KEY_MISSION_EXPANDED = "donate_mission_expanded"
        private const val KEY_ECOSYSTEM_EXPANDED = "donate_ecosystem_expanded"
        private const val URL_PAYPAL = "https://www.paypal.com/donate/?hosted_button_id=YOUR_HOSTED_BUTTON_ID"
        private const val URL_BUYMEACOFFEE = "https://buymeacoffee.com/examplecreator"
        private const val URL_KOFI = "https://ko-fi.com/examplecreator"
        private const val URL_GITHUB_SPONSORS = "https://github.com/sponsors/example-org/"
        private const val URL_PATREON = "https://www.patreon.com/examplecreator"
    }
}

/** Shared by the Donate and About tabs: a [+]/[-] toggle whose expanded state lives in [prefs]. */
internal fun setupSectionToggle(tabView: View, prefs: SharedPreferences, toggleButtonId: Int, contentId: Int, title: String, prefKey: String, expandedInitially: Boolean) {
    // A missing toggle or content view turns the whole section into a no-op rather than an error,
    // and the layout's own visibility is left in place.
    val toggleButton = tabView.findViewById<Button>(toggleButtonId) ?: return
    val contentView = tabView.findViewById<View>(contentId) ?: return
    // A saved value overrides expandedInitially. For example, a stored false for "Why donate?"
    // shows "[+] Why donate?" with its content GONE, even though that section defaults to open.
    var expanded = prefs.getBoolean(prefKey, expandedInitially)
    // The local function closes over expanded, so the initial call and the click handler both
    // render from the same variable.
    fun applyState() {
        contentView.visibility = if (expanded) View.VISIBLE else View.GONE
        toggleButton.text = if (expanded) "[-] $title" else "[+] $title"
    }
    applyState()
    toggleButton.setOnClickListener {
        expanded = !expanded
        // apply() writes asynchronously without blocking the click, and the in-memory flag has
        // already flipped, so the view updates at once.
        prefs.edit().putBoolean(prefKey, expanded).apply()
        applyState()
    }
}
