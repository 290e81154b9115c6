package com.fendalin.captureapp.tabs

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.Button
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.databinding.TabAboutBinding
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.host.TabController

/**
 * About tab: app version, expandable sections (Mission, Ecosystem, Consolidation), buttons for the
 * FTT web pages (website, dashboard, download page, public index, support) and social links. Every
 * link is opened through host.openExternalUri.
 */
class AboutTabController(private val host: AppHost) : TabController {
    override var isBound: Boolean = false
        private set
    private var binding: TabAboutBinding? = null

    override fun bind(tabView: View) {
        // bind is idempotent, like the Donate tab: listeners are attached once.
        if (isBound) return
        try {
            val b = TabAboutBinding.bind(tabView)
            binding = b
            setupAboutExpandableSections(b)
            setupAboutButtons(b)
            updateVersionText()
            isBound = true
        } catch (e: Exception) {
            Log.e(TAG, "bind: ${e.message}", e)
            AppLogger.error(TAG, "bind: ${e.message}")
            host.showCrashScreen(e, "About Tab Bind")
        }
    }

    /** The version is read again on every open, so an update installed meanwhile shows at once. */
    override fun onTabSelected() {
        updateVersionText()
    }

    override fun onDestroy() {
        binding = null
    }

    private fun updateVersionText() {
        try {
            val b = binding ?: return
            val activity = host.activity
            val info = activity.packageManager.getPackageInfo(activity.packageName, 0)
            b.aboutVersionText.text = "Version ${info.versionName ?: "?"} (${info.longVersionCode})"
        } catch (e: Exception) {
            Log.e(TAG, "updateVersionText: ${e.message}", e)
            AppLogger.error(TAG, "updateVersionText: ${e.message}")
        }
    }

    private fun setupAboutExpandableSections(b: TabAboutBinding) {
        try {
            // Same "app_ui" preferences file as the Donate tab's sections, each under its own key.
            val prefs = host.activity.getSharedPreferences(PREFS_APP_UI, Context.MODE_PRIVATE)
            // Only the mission starts expanded; a stored choice always wins over the default.
            setupSectionToggle(b.root, prefs, R.id.aboutMissionToggleBtn, R.id.aboutMissionContent, "Why FTT exists", KEY_MISSION_EXPANDED, true)
            setupSectionToggle(b.root, prefs, R.id.aboutEcosystemToggleBtn, R.id.aboutEcosystemContent, "Agent-Coms and development ecosystem", KEY_ECOSYSTEM_EXPANDED, false)
            setupSectionToggle(b.root, prefs, R.id.aboutConsolidationToggleBtn, R.id.aboutConsolidationContent, "Consolidation", KEY_CONSOLIDATION_EXPANDED, false)
        } catch (e: Exception) {
            Log.e(TAG, "setupAboutExpandableSections: ${e.message}", e)
            AppLogger.error(TAG, "setupAboutExpandableSections: ${e.message}")
        }
    }

    private fun setupAboutButtons(b: TabAboutBinding) {
        try {
            // The FTT pages hang off the web base of the configured API, read at click time so a
            // changed API URL applies without a rebind.
            link(b.aboutWebsiteBtn, "Website") { webBase() + "/" }
            link(b.dashboardBtn, "Dashboard") { webBase() + PATH_DASHBOARD }
            link(b.downloadPageBtn, "Download page") { webBase() + PATH_BUILDS }
            link(b.publicIndexBtn, "Public index") { webBase() + PATH_PUBLIC_INDEX }
            link(b.supportBtn, "Support") { webBase() + PATH_SUPPORT }
            link(b.githubBtn, "GitHub") { URL_GITHUB }
            link(b.twitterBtn, "Twitter") { URL_TWITTER }
            link(b.youtubeBtn, "YouTube") { URL_YOUTUBE }
            link(b.linkedinBtn, "LinkedIn") { URL_LINKEDIN }
            link(b.facebookBtn, "Facebook") { URL_FACEBOOK }
        } catch (e: Exception) {
            Log.e(TAG, "setupAboutButtons: ${e.message}", e)
            AppLogger.error(TAG, "setupAboutButtons: ${e.message}")
        }
    }

    /** Each click logs first, then hands the URI and a display label to the host. */
    private fun link(button: Button, label: String, uri: () -> String) {
        button.setOnClickListener {
            host.sendLog("About: $label button clicked", "info")
            host.openExternalUri(uri(), label)
        }
    }

    /** "https://portal.example/tools/ftt/api" gives "https://portal.example/tools/ftt". */
    private fun webBase(): String = host.apiBaseUrl.trim().trimEnd('/').removeSuffix("/api").trimEnd('/')

    companion object {
        private const val TAG = "AboutTabController"
        private const val PREFS_APP_UI = "app_ui"
        private const val KEY_MISSION_EXPANDED = "about_mission_expanded"
        private const val KEY_ECOSYSTEM_EXPANDED = "about_ecosystem_expanded"
        private const val KEY_CONSOLIDATION_EXPANDED = "about_consolidation_expanded"
        // builds.php is the download page the Settings tab falls back to as well.
        private const val PATH_BUILDS = "/builds.php"
        private const val PATH_DASHBOARD = "/dashboard.php"
        private const val PATH_PUBLIC_INDEX = "/index.php"
        private const val PATH_SUPPORT = "/support.php"
        private const val URL_GITHUB = "https://github.com/example-org"
        private const val URL_TWITTER = "https://twitter.com/examplecreator"
        private const val URL_YOUTUBE = "https://www.youtube.com/@examplecreator"
        private const val URL_LINKEDIN = "https://www.linkedin.com/company/example-org"
        private const val URL_FACEBOOK = "https://www.facebook.com/examplecreator"
    }
}
