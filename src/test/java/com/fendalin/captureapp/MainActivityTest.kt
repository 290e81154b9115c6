/*
 * Drives MainActivity under Robolectric the way a user would, through clicks on header, grid and
 * dialog views. Each start runs the queued main-looper work and forces a fixed-size layout so the
 * grid's RecyclerView binds cells that can be clicked. The tap helper returns to the grid, scrolls
 * to the cell and clicks it, then settles the looper and layout again. Tests that wait on
 * background requests poll with a deadline, idling the main looper between short sleeps. Results
 * are read from the activity's public fields, the shell host's current surface and the intents
 * Robolectric records as started.
 */
package com.fendalin.captureapp

import android.app.Dialog
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.config.FttConfigApiClient
import com.fendalin.captureapp.config.TabConfigAdapter
import com.fendalin.captureapp.config.TabLaunchRegistry
import com.fendalin.captureapp.settings.FeatureLockPreferences
import com.fendalin.captureapp.settings.FeaturePolicyItem
import com.fendalin.captureapp.settings.SettingsPreferences
import com.fendalin.captureapp.ui.dnsexplorer.DnsExplorerActivity
import com.fendalin.captureapp.ui.ssh.SshActivity
import com.fendalin.captureapp.ui.vault.VaultPinManager
import com.fendalin.captureapp.ui.vault.VaultTabLockPreferences
import com.fendalin.captureapp.ui.workercontrol.WorkerControlActivity
import com.fendalin.stubs.fttapi.FttApiStub
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
 * The main shell as a user meets it: the grid from the default tab list (the FTT API is not
 * reachable), its search and filters, and the open path's rules (feature lock, vault PIN,
 * standalone tools, server-disabled tabs). Every tab of the content map opens from the grid.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun resetVault() {
        // VaultPinManager is used without an instance, so its lock state can outlive one test;
        // locking first keeps an earlier PIN unlock from opening vault-locked tabs.
        VaultPinManager.lock()
    }

    /**
     * Runs everything queued on the main looper, so posted work such as grid refreshes and dialogs
     * takes effect before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup() takes the activity to resumed; the idle and layout that follow let its first posted
     * work run and its grid cells exist.
     */
    private fun start(): MainActivity {
        val ma = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        layout(ma)
        return ma
    }

    private fun layout(ma: MainActivity) {
        val root = ma.window.decorView
        // A forced measure and layout at a fixed 720 by 1440 size gives the RecyclerView a
        // viewport, so it binds view holders for the visible positions.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1440, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1440)
    }

    /** Back to the grid the way a user gets there: the header's Menu button. */
    private fun toMenu(ma: MainActivity) {
        // Menu is clicked only while a tab is showing; on the grid already, nothing is clicked.
        if (ma.tabManager.isAnyTabVisible()) ma.findViewById<View>(R.id.headerNavButton).performClick()
        idle()
        layout(ma)
    }

    /**
     * Reads the filtered list behind the grid, so it reflects the search text and the active
     * filter.
     */
    private fun gridIds(ma: MainActivity): List<String> = ma.displayTabList.map { it.id }

    /** Taps the grid cell of [tabId]; false when the grid does not list it. */
    private fun tap(ma: MainActivity, tabId: String): Boolean {
        toMenu(ma)
        val grid = ma.findViewById<RecyclerView>(R.id.tabGridRecyclerView)
        val index = ma.displayTabList.indexOfFirst { it.id == tabId }
        if (index < 0) return false
        // findViewHolderForAdapterPosition returns only holders that are laid out, so without the
        // scroll and relayout an off-screen cell gives null and the cast fails.
        grid.scrollToPosition(index)
        layout(ma)
        val holder = grid.findViewHolderForAdapterPosition(index) as TabConfigAdapter.ViewHolder
        // Clicking the cell's button takes the same open path a user does, with its lock checks
        // and dialogs.
        holder.button.performClick()
        idle()
        layout(ma)
        return true
    }

    /**
     * Null means no tab content is shown, as on the grid or after a tab refused to open.
     */
    private fun shownContent(ma: MainActivity): View? = ma.mainShellTabHost.currentSurface

    @Test
    fun startsOnTheStartupTabWithThemedHeader() {
        val ma = start()
        assertTrue(ma.isTabActive("homeTab"))
        assertEquals(View.VISIBLE, ma.homeTabContent.visibility)
        // While a tab is open the header joins the app name and the tab label with a middle dot;
        // on the grid it shows the app name alone.
        assertEquals("${ma.getString(R.string.app_name)} · Home", ma.findViewById<TextView>(R.id.headerTitleText).text.toString())
        toMenu(ma)
        assertEquals(View.VISIBLE, ma.tabGridRecyclerView.visibility)
        assertEquals(ma.getString(R.string.app_name), ma.findViewById<TextView>(R.id.headerTitleText).text.toString())
        // resolveAttribute returns false when the theme does not define fttColorSurface.
        assertTrue(ma.theme.resolveAttribute(R.attr.fttColorSurface, TypedValue(), true))
    }

    @Test
    fun searchAndFiltersNarrowTheGrid() {
        val ma = start()
        toMenu(ma)
        val all = gridIds(ma)
        assertTrue("default list in the grid", all.containsAll(listOf("homeTab", "notesTab", "vaultTab")))
        // The contract tabs stay hidden without a policy row; the server-disabled worker tab too.
        assertFalse(all.any { it.startsWith("uiContract") })
        assertFalse("workerControlTab" in all)

        val input = ma.findViewById<EditText>(R.id.menuSearchInput)
        // Search ignores case: the upper-case query matches the wireless tab alone.
        input.setText("WIRE")
        assertEquals(listOf("wirelessTab"), gridIds(ma))
        // The adapter count must match the filtered list, so the grid itself was refreshed and not
        // only the list.
        assertEquals(1, ma.tabGridRecyclerView.adapter!!.itemCount)
        // The second query yields a tab outside the first result, so each query filters the full
        // list afresh.
        input.setText("field vault")
        assertEquals(listOf("vaultTab"), gridIds(ma))
        ma.findViewById<View>(R.id.menuSearchClearBtn).performClick()
        assertEquals("", input.text.toString())
        // Clearing the search restores exactly the earlier list, in the same order.
        assertEquals(all, gridIds(ma))

        // As the filters below show, level 1 marks a favourite, listed under Favorites, and level
        // 4 hides the tab, listed under Hidden.
        ma.favoritesPreferences.setTabStarLevel("notesTab", 1)
        ma.favoritesPreferences.setTabStarLevel("aboutTab", 4)
        ma.findViewById<Button>(R.id.menuFilterFavorites).performClick()
        assertEquals(listOf("notesTab"), gridIds(ma))
        ma.findViewById<Button>(R.id.menuFilterHidden).performClick()
        assertEquals(listOf("aboutTab"), gridIds(ma))
        ma.findViewById<Button>(R.id.menuFilterAll).performClick()
        assertTrue("notesTab" in gridIds(ma))
        assertFalse("a red star hides the tab from the main menu", "aboutTab" in gridIds(ma))
        assertEquals(gridIds(ma).size, ma.tabGridRecyclerView.adapter!!.itemCount)
    }

    @Test
    fun lockedFeatureStaysClosedUntilUnlocked() {
        val ma = start()
        // With the lock not lifted, the lock list and the policy below both apply.
        ma.featureLockPreferences.isUnlocked = false
        // The Admin tab's lock list: a tab, a legacy id (the theme tab's featureXTab) and the APK button.
        ma.featureLockPreferences.lockedFeatureIds = setOf("notesTab", "featureXTab", "downloadApkButton")
        ma.featureLockPreferences.featurePolicy = listOf(
            FeaturePolicyItem("settingsTab", "lock", "custom", "<b>Ask your admin</b>", "trial", true)
        )
        // Rebuilds the grid so the new lock settings show in the cell labels before they are read.
        ma.refreshTabGridFromLockedState()
        toMenu(ma)
        val grid = ma.findViewById<RecyclerView>(R.id.tabGridRecyclerView)
        val index = ma.displayTabList.indexOfFirst { it.id == "notesTab" }
        grid.scrollToPosition(index)
        layout(ma)
        val cell = grid.findViewHolderForAdapterPosition(index) as TabConfigAdapter.ViewHolder
        // A locked cell's label begins with LOCKED.
        assertTrue(cell.button.text.startsWith("LOCKED"))

        assertTrue(tap(ma, "notesTab"))
        // The locked tab neither becomes active nor puts any content on screen.
        assertFalse(ma.isTabActive("notesTab"))
        assertNull(shownContent(ma))
        // themeTab is blocked through its legacy id featureXTab in the lock list.
        assertTrue(tap(ma, "themeTab"))
        assertFalse(ma.isTabActive("themeTab"))
        // The APK button's id is in the lock list, so it shows the locked notice instead of its
        // usual dialog.
        ma.findViewById<View>(R.id.downloadApkButton).performClick()
        idle()
        val apkDialog = ShadowDialog.getLatestDialog()
        assertEquals("APK is locked. Unlock it with an admin token in Settings or Admin.", apkDialog.findViewById<TextView>(android.R.id.message).text.toString())
        apkDialog.dismiss()

        // A policy with its own message shows that message instead of opening the tab.
        assertTrue(tap(ma, "settingsTab"))
        assertFalse(ma.isTabActive("settingsTab"))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The policy message is HTML: the dialog shows its text without the bold tags.
        assertEquals("Ask your admin", dialog.findViewById<TextView>(android.R.id.message).text.toString())
        dialog.dismiss()

        // Lifting the lock and refreshing the grid lets the same tap open the tab and show its
        // content.
        ma.featureLockPreferences.isUnlocked = true
        ma.refreshTabGridFromLockedState()
        assertTrue(tap(ma, "notesTab"))
        assertTrue(ma.isTabActive("notesTab"))
        assertEquals(ma.notesTabContent, shownContent(ma))
    }

    @Test
    fun vaultLockedTabAsksForThePin() {
        val ma = start()
        // A PIN is set, the vault locked and barcodeTab put under the vault lock, so opening that
        // tab needs the PIN.
        VaultPinManager.setPin(ma, "2468")
        VaultPinManager.lock()
        VaultTabLockPreferences.setLockedTabIds(ma, setOf("barcodeTab"))

        assertTrue(tap(ma, "barcodeTab"))
        assertFalse(ma.isTabActive("barcodeTab"))
        val sheet: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        val pin = sheet.findViewById<EditText>(R.id.vaultPinUnlockInput)
        // A wrong PIN keeps the sheet open, shows the error text and leaves the tab closed.
        pin.setText("1111")
        sheet.findViewById<Button>(R.id.vaultPinActionBtn).performClick()
        idle()
        assertTrue(sheet.isShowing)
        assertEquals(View.VISIBLE, sheet.findViewById<TextView>(R.id.vaultPinErrorText).visibility)
        assertFalse(ma.isTabActive("barcodeTab"))

        // The right PIN closes the sheet and opens the requested tab with no second tap.
        pin.setText("2468")
        sheet.findViewById<Button>(R.id.vaultPinActionBtn).performClick()
        idle()
        assertFalse(sheet.isShowing)
        assertTrue(ma.isTabActive("barcodeTab"))
        assertEquals(ma.barcodeTabContent, shownContent(ma))
    }

    @Test
    fun standaloneToolsStartTheirScreens() {
        val ma = start()
        toMenu(ma)
        assertTrue(tap(ma, "sshTab"))
        // nextStartedActivity takes the oldest recorded intent; a standalone tool is started as
        // its own activity.
        val ssh = shadowOf(ma).nextStartedActivity
        assertEquals(SshActivity::class.java.name, ssh.component!!.className)
        // The tool opens in its own screen; the shell stays where it was.
        assertNull(shownContent(ma))
        // A quick trigger takes the same path; the tab on screen stays the active one.
        assertTrue(tap(ma, "notesTab"))
        // The quick action open_dns starts the DNS explorer, while the header still names the
        // Notes tab.
        ma.runQuickAction("open_dns")
        idle()
        assertEquals(DnsExplorerActivity::class.java.name, shadowOf(ma).nextStartedActivity.component!!.className)
        assertTrue(ma.isTabActive("notesTab"))
        assertEquals("${ma.getString(R.string.app_name)} · Notes", ma.findViewById<TextView>(R.id.headerTitleText).text.toString())

        // Worker control is off by default; the admin config turns it on with its API URL.
        ma.configManager.applyAdminConfigFromJson(
            JSONObject("""{"worker_control_enabled": true, "worker_control_api_url": "https://workers.example/api"}""")
        )
        idle()
        // The tab is listed in the grid only after the config turns it on.
        assertTrue(tap(ma, "workerControlTab"))
        val worker = shadowOf(ma).nextStartedActivity
        assertEquals(WorkerControlActivity::class.java.name, worker.component!!.className)
        // The API URL from the admin config travels to the tool as an intent extra.
        assertEquals("https://workers.example/api", worker.getStringExtra("worker_control_api_url"))
    }

    @Test
    fun serverDisabledTabIsHiddenAndRedirectsHome() {
        val ma = start()
        toMenu(ma)
        assertTrue("notesTab" in gridIds(ma))
        // With notes_enabled false the tab leaves the grid once the posted refresh runs.
        ma.configManager.applyAdminConfigFromJson(JSONObject("""{"notes_enabled": false}"""))
        idle()
        assertFalse("notesTab" in gridIds(ma))

        // A link to the tab (widget, notification, quick link) lands on Home instead.
        ma.navigateToTabId("notesTab")
        idle()
        assertEquals(ma.homeTabContent, shownContent(ma))
        // The Notes content stays hidden; Home's content is shown in its place.
        assertEquals(View.GONE, ma.notesTabContent.visibility)
    }

    @Test
    fun cachedAdminConfigAppliesWhenTheServerIsUnreachable() {
        // What an earlier session stored: a token and the last admin config it received.
        val app = RuntimeEnvironment.getApplication()
        // Stored before the activity is built, so the first poll finds this token and cached
        // config.
        FeatureLockPreferences(app).lastValidToken = "token-1"
        SettingsPreferences(app).setLastAdminConfigJson("""{"success": true, "barcode_enabled": false}""")
        // Built without start() so the loop below can watch the first poll take effect.
        val ma = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first poll runs at start; the request fails (no server), the cache is applied.
        val deadline = System.currentTimeMillis() + 30_000
        // Polls up to 30 seconds, running main-looper work between sleeps, until barcodeTab drops
        // out of the grid list.
        while (!ma.displayTabList.none { it.id == "barcodeTab" } && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(50)
        }
        assertFalse(ma.barcodeEnabledFromServer)
        assertTrue(ma.displayTabList.none { it.id == "barcodeTab" })
        // Without a server reply the stored token does not lift the feature lock.
        assertFalse("the stored token is not valid without the server", ma.featureLockPreferences.isUnlocked)
    }

    @Test
    fun webTabFromTheConfigOpensInTheDynamicWebView() {
        val ma = start()
        // A server row with web content and a slug (as a cached config brings it).
        applyTabList(ma.tabManager, ma.currentTabConfigList + FttConfigApiClient.TabConfigItem("fieldGuideTab", "Field Guide", "📖", 45, "web", "field-guide", 0))
        assertTrue(tap(ma, "fieldGuideTab"))
        // A web row opens in the shared dynamic content view rather than a view of its own.
        assertEquals(ma.dynamicTabContent, shownContent(ma))
        assertTrue(ma.isTabActive("fieldGuideTab"))
        // The page request fails here and nothing is cached: the WebView gets an empty page.
        val deadline = System.currentTimeMillis() + 10_000
        // Waits up to ten seconds for the WebView's first loadDataWithBaseURL call.
        while (shadowOf(ma.dynamicTabWebView).lastLoadDataWithBaseURL == null && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }
        assertEquals("", shadowOf(ma.dynamicTabWebView).lastLoadDataWithBaseURL.data)
    }

    @Test
    fun apkButtonShowsTheServersNewestBuild() {
        // Starts a local stub of the FTT API; the finally block stops it even when an assertion
        // fails.
        val api = FttApiStub.launch("admin-secret")
        try {
            // commit() writes at once, so the APK base URL points at the stub before the activity
            // reads it.
            RuntimeEnvironment.getApplication().getSharedPreferences("settings_prefs", android.content.Context.MODE_PRIVATE)
                .edit().putString("apk_base_url", api.baseUrl).commit()
            val ma = start()
            ma.findViewById<View>(R.id.downloadApkButton).performClick()
            val deadline = System.currentTimeMillis() + 20_000
            // Waits up to 20 seconds for a dialog, as the version request runs off the main
            // looper.
            while (ShadowDialog.getLatestDialog()?.isShowing != true && System.currentTimeMillis() < deadline) {
                idle()
                Thread.sleep(50)
            }
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            assertEquals("1.2.21", dialog.findViewById<TextView>(R.id.apkDialogServerVersion).text.toString())
            // The info tab container shows once the stub's reply has filled the dialog.
            assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.apkDialogInfoTabContainer).visibility)
        } finally {
            api.stop()
        }
    }

    @Test
    fun intentsOpenTheirTabs() {
        // The controller is kept so newIntent can deliver further intents to the running activity.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val ma = controller.get()
        idle()
        // launch_tab_id opens a tab by its id.
        controller.newIntent(android.content.Intent(ma, MainActivity::class.java).putExtra("launch_tab_id", "webhookTab"))
        idle()
        assertTrue(ma.isTabActive("webhookTab"))
        // A widget action maps to its tab: share_location opens the location tab.
        controller.newIntent(android.content.Intent(ma, MainActivity::class.java).putExtra("widget_action", "share_location").putExtra("source", "widget"))
        idle()
        assertTrue(ma.isTabActive("locationTab"))
        // Back returns to the menu, then leaves the app.
        ma.onBackPressedDispatcher.onBackPressed()
        idle()
        assertNull(shownContent(ma))
        ma.onBackPressedDispatcher.onBackPressed()
        // The second back press, on the grid, finishes the activity.
        assertTrue(ma.isFinishing)
    }

    /**
     * Every tab id of the content map opens from the grid: its content view is shown, or its tool
     * screen is started; no crash screen is started. Aliases open their canonical tab.
     */
    @Test
    fun everyMappedTabOpensFromTheGrid() {
        val ma = start()
        // Contract tabs show with a policy row; worker control with its server flag.
        ma.featureLockPreferences.featurePolicy = listOf("uiContractShellTab", "uiContractFormsTab", "uiContractDataTab")
            .map { FeaturePolicyItem(it, "show", "none", null, "trial", true) }
        ma.configManager.applyAdminConfigFromJson(JSONObject("""{"worker_control_enabled": true}"""))
        idle()
        // Content-map ids that the grid lists under another id; each is opened through that
        // canonical id.
        val aliases = mapOf(
            "cameraTab" to "phoneCameraTab", "featureXTab" to "themeTab", "featureYTab" to "voiceNoteTab",
            "webServerTab" to "webserverTab", "taskManagerTab" to "tasksTab", "fileManagerTab" to "fileExplorerTab",
            "filesTab" to "fileExplorerTab",
        )
        // Failures are collected rather than asserted at once, so one run reports every broken
        // tab.
        val failures = mutableListOf<String>()
        for (id in ma.tabIdToContentView.keys.toList()) {
            val canonical = aliases[id] ?: id
            // appControlTab has no grid row in the default list: it is reached through the content map only.
            if (canonical !in gridIds(ma.also { toMenu(it) })) {
                if (id != "appControlTab") failures.add("$id: not in the grid")
                continue
            }
            // The result is not checked, since the id was just found in the grid.
            tap(ma, canonical)
            val started = shadowOf(ma).nextStartedActivity
            when {
                // A started crash screen is checked first and reported with its error message.
                started?.component?.className == CrashDisplayActivity::class.java.name -> failures.add("$id: crash screen ${started.getStringExtra("error_message")}")
                canonical in TabLaunchRegistry.standaloneTabIds -> {
                    val expected = TabLaunchRegistry.activityClassForTab(canonical)!!
                    if (started?.component?.className != expected.name) {
                        failures.add("$id: started ${started?.component?.className}, not ${expected.name}")
                    } else {
                        // The tool's own screen starts from that intent.
                        try {
                            @Suppress("UNCHECKED_CAST")
                            Robolectric.buildActivity(expected as Class<out android.app.Activity>, started).setup()
                            idle()
                        } catch (t: Throwable) {
                            failures.add("$id: ${expected.simpleName} failed to start: $t")
                        }
                    }
                }
                // The dashboard is compared with its own content field rather than with the map
                // entry.
                canonical == "dashboardTab" -> if (shownContent(ma) !== ma.dashboardTabContent) failures.add("$id: dashboard not shown")
                else -> {
                    val view = ma.tabIdToContentView[canonical]
                    // Identity comparison: the host's surface must be the very view in the map,
                    // and it must be visible.
                    if (shownContent(ma) !== view || view?.visibility != View.VISIBLE) failures.add("$id: content not shown")
                    if (!ma.isTabActive(canonical)) failures.add("$id: not active")
                }
            }
            // Drains the recorded intents so the next tab's check reads only what its own tap
            // started.
            while (shadowOf(ma).nextStartedActivity != null) { /* drain */ }
            // A dialog left open by this tab is dismissed before the next tap.
            ShadowDialog.getLatestDialog()?.dismiss()
        }
        // The message lists every failure, one per line.
        assertTrue(failures.joinToString("\n"), failures.isEmpty())
        assertNotNull(ma.mainShellTabHost)
    }
}
