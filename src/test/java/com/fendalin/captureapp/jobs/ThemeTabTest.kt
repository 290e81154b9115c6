/*
 * Drives the Theme tab of a started MainActivity against a ThemeManagerStub that each test
 * launches with its own token and stops afterwards. Every test opens the tab through openTheme,
 * finds views inside the tab's content view and clicks them. Results that arrive later are awaited
 * with waitUntil on a status text or toast. State is then read back through the preference
 * classes: ThemeManagerPreferences, SettingsPreferences and CustomThemeManager. The third test
 * stops the stub partway and must launch a new one before tearDown.
 */
package com.fendalin.captureapp.jobs

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.jobs.ApiBaseSupport.all
import com.fendalin.captureapp.jobs.ApiBaseSupport.app
import com.fendalin.captureapp.jobs.ApiBaseSupport.idle
import com.fendalin.captureapp.jobs.ApiBaseSupport.layout
import com.fendalin.captureapp.jobs.ApiBaseSupport.leave
import com.fendalin.captureapp.jobs.ApiBaseSupport.start
import com.fendalin.captureapp.jobs.ApiBaseSupport.tapTab
import com.fendalin.captureapp.jobs.ApiBaseSupport.texts
import com.fendalin.captureapp.jobs.ApiBaseSupport.waitUntil
import com.fendalin.captureapp.settings.SettingsPreferences
import com.fendalin.captureapp.theme.CustomThemeManager
import com.fendalin.captureapp.theme.ThemeManagerPreferences
import com.fendalin.captureapp.ui.ssh.SshActivity
import com.fendalin.stubs.thememanager.ThemeManagerStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The Theme tab as a user runs it: the connection test and the themes of the Theme
 * Manager stand-in (stubs/theme-manager), the custom theme builder, custom themes (create, edit,
 * import, delete) and the display preferences.
 */
@RunWith(RobolectricTestRunner::class)
class ThemeTabTest {

    /**
     * The token the stub is launched with. The first test sends "wrong" first to get the refusal,
     * then this value to get acceptance.
     */
    private val tmToken = "tm-16-token"
    /**
     * A var, not a val, because unreachableThemeManagerKeepsTheCachedList stops the stub and
     * assigns a fresh one, so tearDown always stops the latest instance.
     */
    private lateinit var tm: ThemeManagerStub

    /**
     * A new stub for every test, launched before ApiBaseSupport.device(), so no test sees themes
     * that another test published.
     */
    @Before
    fun setUp() {
        tm = ThemeManagerStub.launch(tmToken)
        ApiBaseSupport.device()
    }

    /**
     * Stops whatever instance tm holds at the end of the test, including one relaunched inside the
     * test.
     */
    @After
    fun tearDown() = tm.stop()

    /**
     * Every test starts here: a fresh MainActivity with the Theme tab tapped. Views are then
     * looked up inside the returned themeTabContent.
     */
    private fun openTheme(): Pair<MainActivity, View> {
        val ma = start()
        tapTab(ma, "themeTab")
        return ma to ma.themeTabContent
    }

    /**
     * Idles and lays out first so the RecyclerView has attached children. Only the children laid
     * out on screen are returned, not every adapter item.
     */
    private fun rows(ma: MainActivity, list: RecyclerView): List<View> {
        idle(); layout(ma)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Only fills the base URL and token fields and presses nothing, so the caller picks which test
     * button to click.
     */
    private fun connect(tab: View, base: String, token: String) {
        val baseInput = tab.findViewById<EditText>(R.id.themeConnBaseUrlDisplay)
        baseInput.setText(base)
        leave(baseInput)
        tab.findViewById<EditText>(R.id.themeConnToken).setText(token)
    }

    @Test
    fun connectionTest_loadSelectApplyThemes_thenNewlyPublishedOnes() {
        val (ma, tab) = openTheme()
        val result = tab.findViewById<TextView>(R.id.themeConnTestResultText)
        connect(tab, tm.baseUrl, "wrong")
        tab.findViewById<Button>(R.id.themeConnTestConnectionBtn).performClick()
        // The wait accepts either an "Error" or an "OK" prefix, so an unexpected success fails at
        // the assertEquals below instead of timing out.
        waitUntil("auth refused") { result.text.startsWith("Error") || result.text.startsWith("OK") }
        assertEquals("Error: Invalid or expired token", result.text.toString())
        tab.findViewById<EditText>(R.id.themeConnToken).setText(tmToken)
        // The second check uses the auth test button rather than the connection test button, and
        // its result starts with "Auth".
        tab.findViewById<Button>(R.id.themeConnTestAuthBtn).performClick()
        waitUntil("auth ok") { result.text.startsWith("Auth") }
        assertEquals("Auth OK – Token accepted.", result.text.toString())

        val status = tab.findViewById<TextView>(R.id.themeApplyResultText)
        tab.findViewById<Button>(R.id.loadThemesBtn).performClick()
        waitUntil("themes loaded") { status.text.startsWith("Added") }
        // The stub starts with two themes, so a first load reports 2 new out of 2 total.
        assertTrue(status.text.toString(), status.text.startsWith("Added 2 new; 2 total."))
        val list = tab.findViewById<RecyclerView>(R.id.themeListRecyclerView)
        val names = rows(ma, list).map { it.findViewById<TextView>(R.id.itemThemeName).text.toString() }
        // Rows appear in the order forest, then harbor.
        assertEquals(listOf("forest", "harbor"), names)

        // Tap a theme: with apply-on-selection (the default) its payload is fetched and applied.
        rows(ma, list).first { it.findViewById<TextView>(R.id.itemThemeName).text.toString() == "harbor" }.performClick()
        // Only the selection is made here, with no apply button, so the apply comes from tapping
        // the row.
        waitUntil("applied") { status.text.startsWith("Applied") }
        assertTrue(status.text.toString(), status.text.startsWith("Applied harbor (4 colors)."))
        // The selection is persisted: the selected id is "harbor", and the accent colour from the
        // payload is stored as an ARGB int.
        val prefs = ThemeManagerPreferences(app)
        assertEquals("harbor", prefs.getSelectedThemeId())
        assertEquals(0xFFFFB300.toInt(), prefs.getSavedColor("accent"))
        // A standalone edit field (the grid's search box) gets the theme's surface as its fill.
        val search = ma.findViewById<EditText>(R.id.menuSearchInput)
        // The cast requires the search box background to be a GradientDrawable. Its fill must
        // equal the surface colour of the applied theme.
        assertEquals(0xFF12324F.toInt(), (search.background as android.graphics.drawable.GradientDrawable).color!!.defaultColor)

        // A theme published later is added on the next load; the others stay.
        tm.publish("sunrise", "2.0.0", ":root { --tstp-bg: #2b1400; --tstp-accent: #ff7043; }")
        // Reloading after the stub publishes "sunrise" is awaited by the total reaching 3.
        tab.findViewById<Button>(R.id.loadThemesBtn).performClick()
        waitUntil("reloaded") { status.text.contains("3 total") }
        // Existing rows keep their places and the new theme is appended, giving three rows.
        assertEquals(listOf("forest", "harbor", "sunrise"), rows(ma, list).map { it.findViewById<TextView>(R.id.itemThemeName).text.toString() })
    }

    @Test
    fun builderCustomThemesAndDisplayPreferences() {
        val (ma, tab) = openTheme()
        // Builder: one valid colour is enough; none is refused.
        val builderStatus = tab.findViewById<TextView>(R.id.themeBuilderStatusText)
        // Clicking with every builder field empty is refused at once; the message is asserted with
        // no wait.
        tab.findViewById<Button>(R.id.themeBuilderApplyBtn).performClick()
        assertEquals("Enter at least one valid hex color (e.g. #1A73E8)", builderStatus.text.toString())
        tab.findViewById<EditText>(R.id.themeBuilderPrimaryInput).setText("#1A73E8")
        tab.findViewById<EditText>(R.id.themeBuilderAccentInput).setText("not-a-colour")
        tab.findViewById<Button>(R.id.themeBuilderApplyBtn).performClick()
        waitUntil("builder applied") { builderStatus.text.startsWith("Custom theme applied") }
        // The status reports 2 colours, although only the primary field holds a valid hex and the
        // accent field holds text that isn't one.
        assertEquals("Custom theme applied: 2 color(s)", builderStatus.text.toString())
        // Applying the builder theme sets the selected theme id to "builder".
        assertEquals("builder", ThemeManagerPreferences(app).getSelectedThemeId())

        // Custom themes: create, edit, import, delete.
        val customList = tab.findViewById<RecyclerView>(R.id.customThemeListRecyclerView)
        // Lays the list out again on each call, so it reflects the adapter after every dialog.
        fun names() = rows(ma, customList).map { it.findViewById<TextView>(R.id.customThemeItemName).text.toString() }
        tab.findViewById<Button>(R.id.customThemeCreateBtn).performClick()
        // The same variable is reused for the create, edit and import dialogs, each fetched as the
        // latest dialog just after its button is clicked.
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.customThemeNameInput)!!.setText("Ocean")
        dialog.findViewById<EditText>(R.id.customThemePrimaryInput)!!.setText("#0277BD")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(listOf("Ocean"), names())

        // single() also asserts that exactly one custom theme exists before the edit.
        rows(ma, customList).single().findViewById<Button>(R.id.customThemeItemEditBtn).performClick()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The edit dialog opens pre-filled with the stored primary colour.
        assertEquals("#0277BD", dialog.findViewById<EditText>(R.id.customThemePrimaryInput)!!.text.toString())
        dialog.findViewById<EditText>(R.id.customThemeNameInput)!!.setText("Deep Ocean")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(listOf("Deep Ocean"), names())

        tab.findViewById<Button>(R.id.customThemeImportBtn).performClick()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The import dialog holds exactly one EditText, found by type rather than by id. The JSON
        // it receives carries a name and four colour fields.
        all(dialog.window!!.decorView, EditText::class.java).single()
            .setText("""{"name":"Desert","primaryColor":"#C2B280","surfaceColor":"#F4E7C5","onSurfaceColor":"#3E2723","accentColor":"#BF360C"}""")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Sorted, because the order of rows after an import is not asserted.
        assertEquals(listOf("Deep Ocean", "Desert"), names().sorted())
        val desert = CustomThemeManager(app).getAllCustomThemes().single { it.name == "Desert" }
        // Compared in uppercase so the case of the stored hex string does not matter.
        assertEquals("#BF360C", desert.accentColor.uppercase())

        // Delete asks for confirmation first. The positive button of the latest dialog confirms
        // it.
        rows(ma, customList).first { it.findViewById<TextView>(R.id.customThemeItemName).text.toString() == "Deep Ocean" }
            .findViewById<Button>(R.id.customThemeItemDeleteBtn).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(listOf("Desert"), names())

        // Display preferences: the padding level is kept as soon as it is picked; header chrome profile.
        tab.findViewById<View>(R.id.themeContentPaddingCompactBtn).performClick()
        // The value is asserted straight after the click, so picking the level stores it with no
        // save step.
        assertEquals("compact", SettingsPreferences(app).getCardContentPadding())
        val prefs = ThemeManagerPreferences(app)
        // Clicks whichever header chrome button is not the current one, so the stored profile
        // always changes: Btn1 gives "modern", Btn0 gives "legacy".
        val other = if (prefs.mainHeaderChromeProfile == "modern") R.id.themeMainHeaderChromeBtn0 else R.id.themeMainHeaderChromeBtn1
        tab.findViewById<View>(other).performClick()
        assertEquals(if (other == R.id.themeMainHeaderChromeBtn1) "modern" else "legacy", prefs.mainHeaderChromeProfile)

        // Per-tab presentation: the global default, and overrides, where an unknown tab id is refused.
        tab.findViewById<android.widget.Spinner>(R.id.settingsTabPresentationGlobalSpinner).setSelection(2)
        // Idling lets the spinner's selection callback run before the stored default is read.
        // Position 2 maps to "prefer_standalone".
        idle()
        assertEquals("prefer_standalone", SettingsPreferences(app).getTabPresentationGlobalDefault())
        val overrides = tab.findViewById<EditText>(R.id.settingsTabPresentationOverridesInput)
        overrides.setText("""{"notATab":"prefer_main_shell"}""")
        tab.findViewById<Button>(R.id.settingsTabPresentationSaveOverridesBtn).performClick()
        // The override "notATab" is not a known tab id, so the save is refused with a toast.
        waitUntil("refused") { ShadowToast.getTextOfLatestToast() == "Error saving tab presentation settings" }
        overrides.setText("""{"sshTab":"main_shell"}""")
        tab.findViewById<Button>(R.id.settingsTabPresentationSaveOverridesBtn).performClick()
        // After a valid override is saved, the raw JSON read back contains "sshTab".
        waitUntil("saved") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.settings_tab_presentation_saved) }
        assertTrue(SettingsPreferences(app).getTabPresentationOverridesJsonRaw().contains("sshTab"))
        // The override wins over prefer_standalone: SSH opens as a card in the shell, whose button opens its screen.
        tapTab(ma, "sshTab")
        // With the override, tapping SSH starts no activity and shows the tool shell host card
        // instead.
        assertEquals(null, shadowOf(ma).nextStartedActivity)
        assertTrue(ma.toolShellHostTabContent.isShown)
        ma.findViewById<Button>(R.id.toolShellHostOpenButton).performClick()
        // Only the card's open button starts SshActivity.
        assertEquals(SshActivity::class.java.name, shadowOf(ma).nextStartedActivity.component!!.className)
    }

    /** The Theme Manager gone: loading keeps the cached list and says so; applying says it is offline. */
    @Test
    fun unreachableThemeManagerKeepsTheCachedList() {
        // The stub is live at first, so the load below fills the list and the cache.
        val (ma, tab) = openTheme()
        connect(tab, tm.baseUrl, tmToken)
        // The connection test is clicked but its result is not awaited. The load below waits on
        // its own status.
        tab.findViewById<Button>(R.id.themeConnTestConnectionBtn).performClick()
        val status = tab.findViewById<TextView>(R.id.themeApplyResultText)
        tab.findViewById<Button>(R.id.loadThemesBtn).performClick()
        // The wait goes on until the preview colours of both themes are loaded, not just the
        // names, so the cached list is complete before the stub stops.
        waitUntil("themes and their preview colours loaded") { status.text.contains("Loaded preview colors for 2") }
        // From here on, requests to the base URL fail.
        tm.stop()
        tab.findViewById<Button>(R.id.loadThemesBtn).performClick()
        waitUntil("load failed") { status.text.startsWith("Error") }
        // The failed reload reports a network error.
        assertTrue(status.text.toString(), status.text.startsWith("Error: Network error"))
        val list = tab.findViewById<RecyclerView>(R.id.themeListRecyclerView)
        // Tapping a cached row tries to apply it while offline.
        rows(ma, list).first().performClick()
        try {
            // The wait is longer than the others. On a timeout, the status text is added to the
            // error.
            waitUntil("offline", seconds = 40) { status.text.startsWith("Offline") }
        } catch (e: AssertionError) {
            throw AssertionError("status: ${status.text}", e)
        }
        // Both cached rows are still listed after the failures.
        assertEquals(2, rows(ma, list).size)
        // Relaunched so that tearDown stops a running instance.
        tm = ThemeManagerStub.launch(tmToken)
    }
}
