package com.fendalin.captureapp.jobs

import androidx.appcompat.app.AlertDialog
import android.content.Context
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.config.DeviceApiTokenStore
import com.fendalin.captureapp.config.FttConfigApiClient
import com.fendalin.captureapp.config.FttDeviceConfigAuth
import com.fendalin.captureapp.settings.FeatureLockPreferences
import com.fendalin.captureapp.settings.SettingsPreferences
import com.fendalin.stubs.fttapi.FttApiStore
import com.fendalin.stubs.fttapi.FttApiStub
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The server-driven shell, through MainActivity against the FTT API stand-in
 * (stubs/ftt-api) on 127.0.0.1, with the app's apk_base_url pointed at it.
 */
@RunWith(RobolectricTestRunner::class)
class ServerShellTest {

    private val adminToken = "shell-admin"
    private lateinit var api: FttApiStub
    private val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        InMemoryAndroidKeyStore.install()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708")
        api = FttApiStub.launch(adminToken)
        pointAt(api.baseUrl)
    }

    @After
    fun tearDown() {
        api.stop()
        InMemoryAndroidKeyStore.uninstall()
    }

    private fun pointAt(base: String) {
        app.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE).edit().putString("apk_base_url", base).commit()
    }

    // ── driving the app ─────────────────────────────────────────────────────────────────────

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitUntil(what: String, seconds: Long = 20, check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (!check()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for: $what")
            idle()
            Thread.sleep(30)
        }
        idle()
    }

    private fun layout(ma: MainActivity) = ShellSupport.layout(ma)

    private fun start(): MainActivity = ShellSupport.start()

    private fun toMenu(ma: MainActivity) = ShellSupport.toMenu(ma)

    private fun gridIds(ma: MainActivity) = ma.displayTabList.map { it.id }

    /** Taps the grid cell of [tabId]. */
    private fun tap(ma: MainActivity, tabId: String) = ShellSupport.tapTab(ma, tabId)

    /** The dashboard side of the stand-in (admin token), as an admin changes what the app is served. */
    private fun adminPost(script: String, body: JSONObject): JSONObject = ShellSupport.adminPost(api, adminToken, script, body).second

    private fun serverTabsLoaded(ma: MainActivity) = gridIds(ma).contains("fieldGuideTab")

    private fun texts(v: View): List<String> = when {
        v is TextView -> listOf(v.text.toString())
        v is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    // ── jobs ────────────────────────────────────────────────────────────────────────────────

    @Test
    fun deviceRegistersAndKeepsItsBearerToken() {
        val ma = start()
        val store = DeviceApiTokenStore(app)
        waitUntil("token stored") { store.getToken() != null && ma.currentTabConfigList.any { it.label == "Field Guide" } }
        // Two start paths register and store their token: the install's (the plain ANDROID_ID) and
        // the config's ("ftt_" before it), which registers only while no token is stored.
        waitUntil("device record") { (api.store.read(FttApiStore.DEVICES) as JSONObject).keys().asSequence().any { it.endsWith("a1b2c3d4e5f60708") } }
        Thread.sleep(300); idle() // the start's parallel registrations settle
        val tokens = api.store.read(FttApiStore.TOKENS) as JSONObject
        assertTrue("the stored token is one the server issued to this device",
            tokens.optString(store.getToken()!!).endsWith("a1b2c3d4e5f60708"))
        assertEquals("trial", store.getTier())
        // The config path's own registrations (none where it reused the other path's token).
        fun configRegistrations() = (api.store.read(FttApiStore.DEVICES) as JSONObject)
            .optJSONObject("ftt_a1b2c3d4e5f60708")?.getInt("registrations") ?: 0
        val before = configRegistrations()
        ma.finish()

        // Next start: the config requests use the kept token; the device does not register again for them.
        val again = start()
        waitUntil("tab config with the kept token") { again.currentTabConfigList.any { it.label == "Field Guide" } }
        assertEquals(before, configRegistrations())
    }

    /**
     * The server's rows reach the app in the server's order, without the rows it switched off, and
     * come back from the cache when the server is gone. The parser reads each row's id with an
     * emptied key (FttConfigApiClient.parseTabConfig: optString("", "")), so every row has the id ""
     * and the grid's alias merge folds them into one cell; quick-link rows are skipped for the same
     * reason and Home keeps its own three links.
     */
    @Test
    fun tabGridFollowsServerConfigAndItsCacheWhenTheServerIsGone() {
        adminPost("update_tab_config.php", JSONObject().put("tab", JSONObject().put("id", "notesTab").put("enabled", false)))
        adminPost("update_tab_config.php", JSONObject().put("tab", JSONObject().put("id", "aboutTab").put("label", "About us").put("order", -5)))
        val ma = start()
        waitUntil("server tabs and the first poll") { ma.currentTabConfigList.any { it.label == "About us" } && ma.fttConfigCache?.loadTabConfig()?.first != null }
        val served = ma.currentTabConfigList.filter { !it.id.startsWith("uiContract") }
        assertEquals("About us", served.first().label)
        assertFalse(served.any { it.label == "Notes" || it.label == "Task Manager" })
        assertTrue(served.all { it.id == "" })
        toMenu(ma)
        assertEquals(listOf("Upcoming"), ma.displayTabList.map { it.label })
        assertEquals(1, ma.findViewById<RecyclerView>(R.id.tabGridRecyclerView).adapter!!.itemCount)
        ma.showHomeTab()
        idle()
        assertTrue(ma.homeQuickLinksList.isEmpty())
        assertEquals(listOf("📝 Notes", "🌐 Network", "🧪 Testing"), texts(ma.findViewById(R.id.homeQuickLinksContainer)))
        ma.finish()

        // The server is gone: the next start shows the cached server list, not the defaults.
        api.stop()
        val again = start()
        waitUntil("cached tabs") { again.currentTabConfigList.any { it.label == "About us" } }
        assertEquals(served.map { it.label }, again.currentTabConfigList.filter { !it.id.startsWith("uiContract") }.map { it.label })
        api = FttApiStub.launch(adminToken) // for tearDown
    }

    /**
     * The next poll applies the admin config: the action bar section goes and the barcode flag is
     * off. (The flag hides barcodeTab by id; the server's rows carry no id, see above, so the grid's
     * one cell stays.)
     */
    @Test
    fun adminConfigFlagsSwitchTabsAndSectionsOnTheNextPoll() {
        // A session that unlocked earlier keeps its token; the poll fetches the admin config with it.
        FeatureLockPreferences(app).lastValidToken = adminToken
        val ma = start()
        waitUntil("first poll") { ma.featureLockPreferences.isUnlocked }
        assertTrue(ma.barcodeEnabledFromServer)
        assertEquals(View.VISIBLE, ma.findViewById<View>(R.id.actionButtonsBarContainer).visibility)

        adminPost("update_admin_config_dashboard.php", JSONObject()
            .put("tab_enable", JSONObject().put("barcode_enabled", "0"))
            .put("app_ui_show_action_buttons_bar", false))
        // Nothing changes before the next poll (2 minutes later).
        Thread.sleep(300); idle()
        assertTrue(ma.barcodeEnabledFromServer)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        waitUntil("next poll applied") { !ma.barcodeEnabledFromServer }
        assertEquals(View.GONE, ma.findViewById<View>(R.id.actionButtonsBarContainer).visibility)
    }

    /** The dynamic tab's page: the server page for its slug in the dynamic WebView, the cached page when the server is gone. */
    @Test
    fun dynamicWebTabShowsTheServerPageForItsSlug() {
        val ma = start()
        waitUntil("server tabs") { ma.currentTabConfigList.any { it.label == "Field Guide" } }
        val row = ma.currentTabConfigList.first { it.label == "Field Guide" }
        assertEquals("web", row.contentType)
        assertEquals("field-guide", row.contentSlug)
        // Its cell is folded into the grid's one cell (the row's id is ""), so the page is loaded as the router does.
        assertFalse(ma.displayTabList.any { it.label == "Field Guide" })
        val web = ma.findViewById<WebView>(R.id.dynamicTabWebView)
        ma.tabManager.loadDynamicTabContent(row.contentSlug!!)
        waitUntil("page loaded") { shadowOf(web).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("<h1>Field Guide</h1>"))

        api.stop()
        web.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null)
        ma.tabManager.loadDynamicTabContent("field-guide")
        waitUntil("cached page") { shadowOf(web).lastLoadDataWithBaseURL.data.isNotEmpty() }
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("<h1>Field Guide</h1>"))
        api = FttApiStub.launch(adminToken)
    }

    @Test
    fun appNewsShowsOnHomeAndDashboard() {
        adminPost("update_app_news.php", JSONObject().put("title", "Server shell news").put("body", "Fresh from the server").put("date", "2099-01-01"))
        val ma = start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)) // the shell loads the Dashboard's news 100 ms after start
        ma.showHomeTab()
        val home = ma.homeTabContent.findViewById<RecyclerView>(R.id.homeNewsRecyclerView)
        waitUntil("news on Home") { home.visibility == View.VISIBLE && (home.adapter?.itemCount ?: 0) == 4 }
        layout(ma)
        assertTrue(texts(home).toString(), texts(home).contains("Server shell news"))
        assertEquals(View.GONE, ma.homeTabContent.findViewById<View>(R.id.homeNewsText).visibility)

        // The header's dashboard (the grid has no dashboard cell with the server's rows).
        ma.showDashboardFromHeader()
        idle()
        assertTrue(ma.isTabActive("dashboardTab"))
        val dash = ma.dashboardTabContent!!.findViewById<RecyclerView>(R.id.homeNewsRecyclerView)
        waitUntil("news on Dashboard") { dash.visibility == View.VISIBLE && (dash.adapter?.itemCount ?: 0) == 4 }
        layout(ma)
        assertTrue(texts(dash).toString(), texts(dash).contains("Server shell news"))
    }

    /**
     * Admin as the startup tab (Settings): the App Admin sheet asks for the token. A wrong one is
     * refused with a message, the right one unlocks the locked tabs, and the next start restores
     * the unlock from the stored token.
     */
    @Test
    fun adminTokenUnlocksLockedTabsAndTheUnlockIsRestoredOnTheNextStart() {
        SettingsPreferences(app).setStartupTabId("adminTab")
        FeatureLockPreferences(app).lockedFeatureIds = setOf("documentsTab")
        val ma = start()
        assertTrue(ma.tabManager.isFeatureLockedForTabId("documentsTab"))
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        val status = sheet.findViewById<TextView>(R.id.adminAppAdminStatus)
        val input = sheet.findViewById<TextView>(R.id.adminAppAdminTokenInput)
        val validate = sheet.findViewById<Button>(R.id.adminAppAdminValidateBtn)

        input.text = "not-the-token"
        validate.performClick()
        waitUntil("refused") { status.text.startsWith("Invalid token") }
        assertEquals("Invalid token: HTTP 401", status.text.toString())
        assertTrue(sheet.isShowing)
        assertFalse(ma.featureLockPreferences.isUnlocked)

        // An empty field is caught before any request.
        input.text = ""
        validate.performClick()
        assertEquals("Enter token first", status.text.toString())

        input.text = adminToken
        validate.performClick()
        waitUntil("unlocked") { !sheet.isShowing }
        assertTrue(ma.featureLockPreferences.isUnlocked)
        assertEquals(View.VISIBLE, ma.adminTabContent.findViewById<View>(R.id.adminUnlockedContent).visibility)
        assertFalse(ma.tabManager.isFeatureLockedForTabId("documentsTab"))
        ma.finish()

        // Next start: not the flag (cleared here) but the stored token, validated by the start's poll, unlocks.
        FeatureLockPreferences(app).isUnlocked = false
        SettingsPreferences(app).setStartupTabId("main_menu")
        val again = start()
        waitUntil("unlock restored") { again.featureLockPreferences.isUnlocked }
        assertFalse(again.tabManager.isFeatureLockedForTabId("documentsTab"))
    }

    @Test
    fun apkUpdateCheckShowsTheServerVersionAndDownloadsTheFile() {
        val ma = start()
        ma.findViewById<View>(R.id.downloadApkButton).performClick()
        waitUntil("APK dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(R.id.apkDialogServerVersion)?.text?.isNotEmpty() == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("1.2.21", dialog.findViewById<TextView>(R.id.apkDialogServerVersion)!!.text.toString())
        assertEquals("ftt-capture-1.2.21.apk", dialog.findViewById<TextView>(R.id.apkDialogServerFilename)!!.text.toString())
        // The installed build is the manifest's (1.2.20, code 21).
        assertEquals("Update available: 1.2.21  (installed: 1.2.20)", dialog.findViewById<TextView>(R.id.apkDialogStatusBadge)!!.text.toString())
        assertEquals("21", dialog.findViewById<TextView>(R.id.apkDialogInstalledCode)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("download complete") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString() == "Download Complete" }
        val dir = ma.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: ma.filesDir
        assertArrayEquals(File("stubs/ftt-api/data/apk/ftt-capture-1.2.21.apk").readBytes(), File(dir, "ftt-capture-1.2.21.apk").readBytes())
    }

    // ── rules and error paths ───────────────────────────────────────────────────────────────

    /** A bearer the server no longer knows: one forced re-registration, the new token stored, the config served. */
    @Test
    fun staleBearerIsReplacedOnceAndAnUnreachableServerGivesAnError() {
        val store = DeviceApiTokenStore(app)
        store.saveToken("ftt_dev_forgotten", "pro")
        val result = kotlinx.coroutines.runBlocking { FttDeviceConfigAuth.fetchTabConfig(app) }
        assertTrue(result is FttConfigApiClient.TabConfigResult.Success)
        val tokens = api.store.read(FttApiStore.TOKENS) as JSONObject
        assertEquals("ftt_a1b2c3d4e5f60708", tokens.optString(store.getToken()!!))
        assertEquals("trial", store.getTier())

        api.stop()
        val down = kotlinx.coroutines.runBlocking { FttDeviceConfigAuth.fetchTabConfig(app) }
        assertTrue((down as FttConfigApiClient.TabConfigResult.Error).message.startsWith("Network error"))
        api = FttApiStub.launch(adminToken)
    }

    /** A stored token the server refuses (another admin token now) does not restore the unlock. */
    @Test
    fun refusedStoredTokenKeepsTheAppLocked() {
        FeatureLockPreferences(app).lastValidToken = "an-old-admin-token"
        FeatureLockPreferences(app).lockedFeatureIds = setOf("documentsTab")
        val ma = start()
        waitUntil("poll done") { ma.featureLockPreferences.lastValidToken != null && api.store.read(FttApiStore.DEVICES).toString().contains("ftt_") }
        Thread.sleep(500); idle()
        assertFalse(ma.featureLockPreferences.isUnlocked)
        assertTrue(ma.tabManager.isFeatureLockedForTabId("documentsTab"))
    }

    /** No build on the server: the dialog says so. */
    @Test
    fun apkCheckWithNoBuildOnTheServerSaysSo() {
        api.stop()
        api = FttApiStub.launch(adminToken, dataDir = java.nio.file.Files.createTempDirectory("ftt-empty").toFile())
        pointAt(api.baseUrl)
        val ma = start()
        ma.findViewById<View>(R.id.downloadApkButton).performClick()
        waitUntil("APK dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(R.id.apkDialogServerVersion)?.text?.isNotEmpty() == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("No APK on server.", dialog.findViewById<TextView>(R.id.apkDialogServerVersion)!!.text.toString())
    }
}
