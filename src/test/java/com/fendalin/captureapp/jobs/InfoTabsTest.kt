/*
 * Opens the shell's reference and help screens against a local API server and checks what each
 * button or page does. Buttons that lead to the web are checked by the ACTION_VIEW intent they
 * start, which opened() takes from the activity's queue of started activities. Settings that must
 * persist are checked by finishing the activity and starting a new one. Remote admin configuration
 * is posted to the API server first and then picked up by a fresh start. The help and
 * standalone-host screens are built from intents, so their own start paths and extras are tested
 * too.
 */
package com.fendalin.captureapp.jobs

import android.content.Intent
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.jobs.FttApiSupport.ADMIN_TOKEN
import com.fendalin.captureapp.jobs.FttApiSupport.adminPost
import com.fendalin.captureapp.jobs.FttApiSupport.app
import com.fendalin.captureapp.jobs.FttApiSupport.idle
import com.fendalin.captureapp.jobs.FttApiSupport.layout
import com.fendalin.captureapp.jobs.FttApiSupport.start
import com.fendalin.captureapp.jobs.FttApiSupport.tapTab
import com.fendalin.captureapp.jobs.FttApiSupport.texts
import com.fendalin.captureapp.jobs.FttApiSupport.toMenu
import com.fendalin.captureapp.jobs.FttApiSupport.waitUntil
import com.fendalin.captureapp.report.ReportActivity
import com.fendalin.captureapp.settings.FeatureLockPreferences
import com.fendalin.captureapp.tabs.host.FttStandaloneHostActivity
import com.fendalin.captureapp.ui.help.KeyboardShortcutsActivity
import com.fendalin.stubs.fttapi.FttApiStub
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The reference tabs: About, Legal, Donate, Upcoming's report button, the UI contract
 * tabs, and the help and standalone-host screens. An outside browser is never opened: the
 * ACTION_VIEW intent the app starts is the result.
 */
@RunWith(RobolectricTestRunner::class)
class InfoTabsTest {

    /**
     * A new API server for each test. Its baseUrl is the root of the pages that the About buttons
     * open.
     */
    private lateinit var api: FttApiStub

    @Before
    fun setUp() {
        api = FttApiSupport.launchApi()
    }

    @After
    fun tearDown() = api.stop()

    /** Taps [button] and returns the address of the page the app asked the system to open. */
    private fun opened(ma: MainActivity, button: View): String {
        button.performClick()
        idle()
        val intent = shadowOf(ma).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        return intent.dataString!!
    }

    @Test
    fun aboutShowsTheVersionAndOpensTheFttPagesAndSocialLinks() {
        // The installed package's version: the manifest's.
        val ma = start()
        tapTab(ma, "aboutTab")
        val about = ma.aboutTabContent
        assertEquals("Version 1.2.20 (21)", about.findViewById<TextView>(R.id.aboutVersionText).text.toString())
        // The web root is the API URL with "/api" removed from its end, so a base ending
        // ".../ftt/api" gives pages such as ".../ftt/dashboard.php".
        val base = api.baseUrl.removeSuffix("/api") // the web root above the API
        assertEquals("$base/", opened(ma, about.findViewById(R.id.aboutWebsiteBtn)))
        assertEquals("$base/dashboard.php", opened(ma, about.findViewById(R.id.dashboardBtn)))
        assertEquals("$base/builds.php", opened(ma, about.findViewById(R.id.downloadPageBtn)))
        assertEquals("$base/index.php", opened(ma, about.findViewById(R.id.publicIndexBtn)))
        assertEquals("$base/support.php", opened(ma, about.findViewById(R.id.supportBtn)))
        // Social buttons are checked in the order of the list below, one intent for each tap.
        assertEquals(
            listOf("https://github.com/example-org", "https://twitter.com/examplecreator", "https://www.youtube.com/@examplecreator",
                "https://www.linkedin.com/company/example-org", "https://www.facebook.com/examplecreator"),
            listOf(R.id.githubBtn, R.id.twitterBtn, R.id.youtubeBtn, R.id.linkedinBtn, R.id.facebookBtn).map { opened(ma, about.findViewById(it)) }
        )

        // The pages hang off the web root of the API URL set now, without a rebind.
        FttApiSupport.pointAt("https://portal.example/tools/ftt/api/")
        assertEquals("https://portal.example/tools/ftt/dashboard.php", opened(ma, about.findViewById(R.id.dashboardBtn)))
    }

    @Test
    fun aboutSectionsToggleAndKeepTheirStateOnTheNextStart() {
        val ma = start()
        tapTab(ma, "aboutTab")
        val mission = ma.aboutTabContent.findViewById<Button>(R.id.aboutMissionToggleBtn)
        val ecosystem = ma.aboutTabContent.findViewById<Button>(R.id.aboutEcosystemToggleBtn)
        // At first the mission section is open ("[-]") and the ecosystem section is closed
        // ("[+]"), with its content hidden.
        assertEquals("[-] Why FTT exists", mission.text.toString())
        assertEquals("[+] Agent-Coms and development ecosystem", ecosystem.text.toString())
        assertEquals(View.GONE, ma.aboutTabContent.findViewById<View>(R.id.aboutEcosystemContent).visibility)
        mission.performClick()
        ecosystem.performClick()
        assertEquals(View.GONE, ma.aboutTabContent.findViewById<View>(R.id.aboutMissionContent).visibility)
        assertEquals(View.VISIBLE, ma.aboutTabContent.findViewById<View>(R.id.aboutEcosystemContent).visibility)
        // Finishing forces the next start() to build a new activity, which can show the flipped
        // states only by reading them back from storage.
        ma.finish()

        val again = start()
        tapTab(again, "aboutTab")
        assertEquals("[+] Why FTT exists", again.aboutTabContent.findViewById<Button>(R.id.aboutMissionToggleBtn).text.toString())
        assertEquals("[-] Agent-Coms and development ecosystem", again.aboutTabContent.findViewById<Button>(R.id.aboutEcosystemToggleBtn).text.toString())
    }

    /** The legal page loads when the tab is first opened; a failed main page shows the code's message. */
    @Test
    fun legalTabLoadsThePageOnFirstOpen() {
        // The WebView has loaded nothing before the tab is opened; the first tap loads the legal
        // page, with JavaScript off.
        val ma = start()
        val web = ma.legalTabContent.findViewById<WebView>(R.id.legalWebView)
        assertNull(shadowOf(web).lastLoadedUrl)
        tapTab(ma, "legalTab")
        assertTrue(ma.isTabActive("legalTab"))
        assertEquals("https://legal.example/tools/ftt/legal.html", shadowOf(web).lastLoadedUrl)
        assertFalse(web.settings.javaScriptEnabled)

        // The WebView reports that the page is not there, then a later page finishes.
        val client = shadowOf(web).webViewClient
        // The request is marked as main-frame, which is the kind of failure that makes the tab
        // show its error text.
        val request = object : WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse("https://legal.example/tools/ftt/legal.html")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // The shown text, "Page not found.", is not the error's description, so the message comes
        // from the app and depends on the error code.
        val error = object : WebResourceError() {
            override fun getErrorCode() = -14
            override fun getDescription() = "not found"
        }
        client.onReceivedError(web, request, error)
        idle()
        val message = ma.legalTabContent.findViewById<TextView>(R.id.legalErrorText)
        assertEquals(View.VISIBLE, message.visibility)
        assertEquals("Page not found.", message.text.toString())
        // A page that finishes after the error hides the message again.
        client.onPageFinished(web, "https://legal.example/tools/ftt/legal.html")
        assertEquals(View.GONE, message.visibility)
    }

    @Test
    fun donateButtonsOpenTheDonationSites() {
        val ma = start()
        tapTab(ma, "donateTab")
        // Checks one intent for each of the five donate buttons, in the order of the ID list.
        assertEquals(
            listOf("https://www.paypal.com/donate/?hosted_button_id=YOUR_HOSTED_BUTTON_ID", "https://buymeacoffee.com/examplecreator",
                "https://ko-fi.com/examplecreator", "https://github.com/sponsors/example-org/", "https://www.patreon.com/examplecreator"),
            listOf(R.id.paypalBtn, R.id.buymeacoffeeBtn, R.id.kofiBtn, R.id.githubSponsorsBtn, R.id.patreonBtn).map { opened(ma, ma.donateTabContent.findViewById(it)) }
        )
        // The "Why donate?" section starts open.
        assertEquals("[-] Why donate?", ma.donateTabContent.findViewById<Button>(R.id.donateWhyToggleBtn).text.toString())
    }

    @Test
    fun upcomingReportIssueButtonOpensReports() {
        val ma = start()
        // "blank1Tab" is the id of the Upcoming tab that holds the report button.
        tapTab(ma, "blank1Tab")
        assertTrue(ma.isTabActive("blank1Tab"))
        ma.findViewById<View>(R.id.upcomingReportIssueBtn).performClick()
        val started = shadowOf(ma).nextStartedActivity
        // The report button starts the report screen, matched by its component class name.
        assertEquals(ReportActivity::class.java.name, started.component!!.className)
    }

    /**
     * The UI contract tabs stay out of the grid until the admin config's policy names them; then
     * they open, and the Data tab's demos work.
     */
    @Test
    fun uiContractTabsAppearWithAPolicyRowAndTheirDemosWork() {
        val first = start()
        toMenu(first)
        // With no policy row yet, no tab id starting with "uiContract" is in the grid.
        assertFalse(first.displayTabList.any { it.id.startsWith("uiContract") })
        first.finish()

        // Posts a feature policy that shows all three contract tabs from the "trial" tier upward.
        adminPost(api, "update_admin_config_dashboard.php", JSONObject().put("feature_policy", JSONArray().apply {
            listOf("uiContractShellTab", "uiContractFormsTab", "uiContractDataTab").forEach {
                put(JSONObject().put("tab_id", it).put("visibility", "show").put("min_tier", "trial"))
            }
        }))
        // The admin token is stored as the last valid token before the next start, and that start
        // has to bring the contract tabs in.
        FeatureLockPreferences(app).lastValidToken = ADMIN_TOKEN
        val ma = start()
        // The policy arrives on a background path, so the test waits until all three tabs are in
        // the grid.
        waitUntil("contract tabs in the grid") { ma.displayTabList.count { it.id.startsWith("uiContract") } == 3 }
        tapTab(ma, "uiContractShellTab")
        assertEquals(View.VISIBLE, ma.uiContractShellTabContent.visibility)
        tapTab(ma, "uiContractFormsTab")
        assertEquals(View.VISIBLE, ma.uiContractFormsTabContent.visibility)
        tapTab(ma, "uiContractDataTab")
        val data = ma.uiContractDataTabContent
        assertTrue(ma.isTabActive("uiContractDataTab"))

        // The list pattern: + raises the height in steps of 50 (applied twice over).
        data.findViewById<View>(R.id.example_list_height_inc).performClick()
        assertEquals("200dp", data.findViewById<TextView>(R.id.example_list_height_label).text.toString())
        assertEquals(400, data.findViewById<View>(R.id.example_list_scroll_container).layoutParams.height)
        val list = data.findViewById<RecyclerView>(R.id.example_list_recycler)
        assertTrue((list.adapter?.itemCount ?: 0) > 0)

        // The modal catalog: an info alert and a list picker.
        data.findViewById<View>(R.id.modal_btn_alert_info).performClick()
        idle()
        val info = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Information", info.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // The info alert is dismissed so that the next latest dialog is the picker.
        info.dismiss()
        data.findViewById<View>(R.id.modal_btn_alert_list_picker).performClick()
        idle()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        // The list picker offers 5 choices.
        assertEquals(5, picker.listView.adapter.count)
    }

    /** Help: the screen its start() opens lists the shortcuts. */
    @Test
    fun keyboardShortcutsScreenListsTheShortcuts() {
        val ma = start()
        // The screen is built from the intent that start() sent, so the extras that start() adds
        // are tested too.
        KeyboardShortcutsActivity.start(ma)
        val intent = shadowOf(ma).nextStartedActivity
        val help = Robolectric.buildActivity(KeyboardShortcutsActivity::class.java, intent).setup().get()
        idle()
        layout(help)
        val list = help.findViewById<RecyclerView>(R.id.shortcutsRecyclerView)
        // 14 shortcuts; the first row shows the key, the action and its description.
        assertEquals(14, list.adapter!!.itemCount)
        val first = texts(list.getChildAt(0))
        assertTrue(first.toString(), first.containsAll(listOf("Space", "Start/Stop Timer", "Start or pause the current timer")))
    }

    /** The standalone host shows its tab's allow_standalone_host toggle, from the admin config. */
    @Test
    fun standaloneHostShowsTheTabsToggle() {
        val ma = start()
        // Turns allow_standalone_host off for sshTab only. ftpTab has no row, and reports true.
        ma.configManager.applyAdminConfigFromJson(JSONObject().put("tab_feature_toggles", JSONArray()
            .put(JSONObject().put("tab_id", "sshTab").put("feature_key", "allow_standalone_host").put("enabled", false))))
        // A null tabId leaves out the extra; a given id, even a blank one, is passed as it is.
        fun body(tabId: String?): String {
            val intent = Intent(app, FttStandaloneHostActivity::class.java).apply { tabId?.let { putExtra(FttStandaloneHostActivity.EXTRA_TAB_ID, it) } }
            val host = Robolectric.buildActivity(FttStandaloneHostActivity::class.java, intent).setup().get()
            return host.findViewById<TextView>(R.id.standaloneHostBody).text.toString()
        }
        assertEquals("Scaffold host for tabId=sshTab. Feature allow_standalone_host=false.", body("sshTab"))
        assertEquals("Scaffold host for tabId=ftpTab. Feature allow_standalone_host=true.", body("ftpTab"))
        // A blank id is a harmless mistake: it reads as "unknown".
        assertEquals("Scaffold host for tabId=unknown. Feature allow_standalone_host=true.", body("  "))
    }
}
