package com.fendalin.captureapp.jobs

import androidx.appcompat.app.AlertDialog
import android.content.Context
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.config.DeviceApiTokenStore
import com.fendalin.captureapp.config.TabConfigAdapter
import com.fendalin.stubs.fttapi.FttApiStore
import com.fendalin.stubs.fttapi.FttApiStub
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Issue 6, the server-driven shell, through MainActivity against the FTT API stand-in
 * (stubs/ftt-api) on 127.0.0.1, with the app's apk_base_url pointed at it.
 */
@RunWith(RobolectricTestRunner::class)
class Issue6ServerShellTest {

    private val adminToken = "issue6-admin"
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

    private fun layout(ma: MainActivity) {
        val root = ma.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1440, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1440)
    }

    private fun start(): MainActivity {
        val ma = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        layout(ma)
        return ma
    }

    private fun toMenu(ma: MainActivity) {
        if (ma.tabManager.isAnyTabVisible()) ma.findViewById<View>(R.id.headerNavButton).performClick()
        idle()
        layout(ma)
    }

    private fun gridIds(ma: MainActivity) = ma.displayTabList.map { it.id }

    /** Taps the grid cell of [tabId]. */
    private fun tap(ma: MainActivity, tabId: String) {
        toMenu(ma)
        val grid = ma.findViewById<RecyclerView>(R.id.tabGridRecyclerView)
        val index = ma.displayTabList.indexOfFirst { it.id == tabId }
        assertTrue("$tabId in the grid", index >= 0)
        grid.scrollToPosition(index)
        layout(ma)
        (grid.findViewHolderForAdapterPosition(index) as TabConfigAdapter.ViewHolder).button.performClick()
        idle()
        layout(ma)
    }

    /** The dashboard side of the stand-in (admin token), as an admin changes what the app is served. */
    private fun adminPost(script: String, body: JSONObject): JSONObject {
        val conn = URL("${api.baseUrl}/$script").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.setRequestProperty("Authorization", "Bearer $adminToken")
        conn.setRequestProperty("Content-Type", "application/json")
        conn.doOutput = true
        conn.outputStream.use { it.write(body.toString().toByteArray()) }
        val text = (if (conn.responseCode < 400) conn.inputStream else conn.errorStream).bufferedReader().use { it.readText() }
        return JSONObject(text)
    }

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
        waitUntil("token stored") { store.getToken() != null && serverTabsLoaded(ma) }
        val tokens = api.store.read(FttApiStore.TOKENS) as JSONObject
        assertEquals("the stored token is one the server issued to this device",
            "ftt_a1b2c3d4e5f60708", tokens.optString(store.getToken()!!))
        assertEquals("trial", store.getTier())
        val devices = api.store.read(FttApiStore.DEVICES) as JSONObject
        assertTrue(devices.has("ftt_a1b2c3d4e5f60708"))
    }

    @Test
    fun tabGridFollowsServerConfigAndItsCacheWhenTheServerIsGone() {
        adminPost("update_tab_config.php", JSONObject().put("tab", JSONObject().put("id", "notesTab").put("enabled", false)))
        adminPost("update_tab_config.php", JSONObject().put("tab", JSONObject().put("id", "aboutTab").put("label", "About us").put("order", -5)))
        val ma = start()
        waitUntil("server tabs") { serverTabsLoaded(ma) && ma.homeQuickLinksList.isNotEmpty() }
        toMenu(ma)
        val ids = gridIds(ma)
        assertFalse("a tab the server switched off is not in the grid", "notesTab" in ids)
        assertFalse("taskManagerTab" in ids)
        assertEquals("About us", ma.displayTabList.first { it.id == "aboutTab" }.label)
        val grid = ma.findViewById<RecyclerView>(R.id.tabGridRecyclerView)
        assertEquals(ma.displayTabList.size, grid.adapter!!.itemCount)
        // Home shows the server's quick links (the disabled one left out) in its columns.
        ma.showHomeTab()
        idle()
        val links = texts(ma.findViewById(R.id.homeQuickLinksContainer))
        assertTrue(links.toString(), links.any { it.endsWith("Speed test") })
        assertFalse(links.any { it.endsWith("Field Guide") })
        assertEquals(2, ma.homeQuickLinksColumns)
        ma.finish()

        // The server is gone: the next start shows the cached server list, not the defaults.
        api.stop()
        val again = start()
        waitUntil("cached tabs") { serverTabsLoaded(again) }
        assertFalse("notesTab" in gridIds(again))
        assertEquals("About us", again.displayTabList.first { it.id == "aboutTab" }.label)
        api = FttApiStub.launch(adminToken) // for tearDown
    }

    @Test
    fun adminConfigFlagsSwitchTabsAndSectionsOnTheNextPoll() {
        // A session that unlocked earlier keeps its token; the poll fetches the admin config with it.
        com.fendalin.captureapp.settings.FeatureLockPreferences(app).lastValidToken = adminToken
        val ma = start()
        waitUntil("first poll") { serverTabsLoaded(ma) && ma.featureLockPreferences.isUnlocked }
        toMenu(ma)
        assertTrue("barcodeTab" in gridIds(ma))
        assertEquals(View.VISIBLE, ma.findViewById<View>(R.id.actionButtonsBarContainer).visibility)

        adminPost("update_admin_config_dashboard.php", JSONObject()
            .put("tab_enable", JSONObject().put("barcode_enabled", "0"))
            .put("app_ui_show_action_buttons_bar", false))
        // Nothing changes before the next poll (2 minutes later).
        idle()
        assertTrue("barcodeTab" in gridIds(ma))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        waitUntil("next poll applied") { "barcodeTab" !in gridIds(ma) }
        assertEquals(View.GONE, ma.findViewById<View>(R.id.actionButtonsBarContainer).visibility)
    }

    @Test
    fun dynamicWebTabShowsTheServerPageForItsSlug() {
        val ma = start()
        waitUntil("server tabs") { serverTabsLoaded(ma) }
        tap(ma, "fieldGuideTab")
        val web = ma.findViewById<WebView>(R.id.dynamicTabWebView)
        waitUntil("page loaded") { shadowOf(web).lastLoadDataWithBaseURL != null }
        assertEquals(View.VISIBLE, ma.findViewById<View>(R.id.dynamicTabContent).visibility)
        assertTrue(ma.findViewById<View>(R.id.dynamicTabContent).isShown)
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("<h1>Field Guide</h1>"))
    }

    @Test
    fun appNewsShowsOnHomeAndDashboard() {
        adminPost("update_app_news.php", JSONObject().put("title", "Issue six news").put("body", "Fresh from the server").put("date", "2099-01-01"))
        val ma = start()
        ma.showHomeTab()
        val home = ma.homeTabContent.findViewById<RecyclerView>(R.id.homeNewsRecyclerView)
        waitUntil("news on Home") { home.visibility == View.VISIBLE && (home.adapter?.itemCount ?: 0) == 4 }
        layout(ma)
        assertTrue(texts(home).toString(), texts(home).contains("Issue six news"))
        assertEquals(View.GONE, ma.homeTabContent.findViewById<View>(R.id.homeNewsText).visibility)

        tap(ma, "dashboardTab")
        assertTrue(ma.isTabActive("dashboardTab"))
        val dash = ma.dashboardTabContent!!.findViewById<RecyclerView>(R.id.homeNewsRecyclerView)
        waitUntil("news on Dashboard") { dash.visibility == View.VISIBLE && (dash.adapter?.itemCount ?: 0) == 4 }
        layout(ma)
        assertTrue(texts(dash).toString(), texts(dash).contains("Issue six news"))
    }

    @Test
    fun adminTokenUnlocksLockedTabsAndTheUnlockIsRestoredOnTheNextStart() {
        // The admin opens the Admin tab to everyone and keeps Documents behind the token.
        adminPost("update_tab_config.php", JSONObject().put("tab", JSONObject().put("id", "adminTab").put("requires_token", 0)))
        adminPost("update_tab_config.php", JSONObject().put("tab", JSONObject().put("id", "documentsTab").put("requires_token", 1)))
        val ma = start()
        waitUntil("server tabs") { serverTabsLoaded(ma) && ma.tabManager.isFeatureLockedForTabId("documentsTab") }
        tap(ma, "adminTab")
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        val status = sheet.findViewById<TextView>(R.id.adminAppAdminStatus)

        // A wrong token is refused with a message; the tabs stay locked.
        sheet.findViewById<TextView>(R.id.adminAppAdminTokenInput).text = "not-the-token"
        sheet.findViewById<Button>(R.id.adminAppAdminValidateBtn).performClick()
        waitUntil("refused") { status.text.startsWith("Invalid token") }
        assertEquals("Invalid token: HTTP 401", status.text.toString())
        assertTrue(sheet.isShowing)
        assertFalse(ma.featureLockPreferences.isUnlocked)

        // An empty field is caught before any request.
        sheet.findViewById<TextView>(R.id.adminAppAdminTokenInput).text = ""
        sheet.findViewById<Button>(R.id.adminAppAdminValidateBtn).performClick()
        assertEquals("Enter token first", status.text.toString())

        sheet.findViewById<TextView>(R.id.adminAppAdminTokenInput).text = adminToken
        sheet.findViewById<Button>(R.id.adminAppAdminValidateBtn).performClick()
        waitUntil("unlocked") { !sheet.isShowing }
        assertTrue(ma.featureLockPreferences.isUnlocked)
        assertEquals(View.VISIBLE, ma.findViewById<View>(R.id.adminUnlockedContent).visibility)
        assertFalse(ma.tabManager.isFeatureLockedForTabId("documentsTab"))
        ma.finish()

        // Next start: the session flag is gone, the stored token is validated and the unlock restored.
        ma.featureLockPreferences.isUnlocked = false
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
        assertEquals("1.2.21", dialog.findViewById<TextView>(R.id.apkDialogServerVersion).text.toString())
        assertEquals("ftt-capture-1.2.21.apk", dialog.findViewById<TextView>(R.id.apkDialogServerFilename).text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("download complete") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString() == "Download Complete" }
        val dir = ma.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: ma.filesDir
        val file = File(dir, "ftt-capture-1.2.21.apk")
        assertArrayEquals(File("stubs/ftt-api/data/apk/ftt-capture-1.2.21.apk").readBytes(), file.readBytes())
    }
}
