/*
 * Drives the Theme tab: bind() finds the views, restores a cached server theme list from
 * preferences and builds its list adapter. It then wires each section: the server theme list, the
 * chrome and layout toggles, display padding, a two-colour builder, stored custom themes,
 * collapsible panels with numeric steppers, and a connection test. Persistent state lives in
 * ThemeManagerPreferences and the host's settings preferences. Toggles and switches are filled
 * from those stores before, or under a loading flag while, their listeners are attached, so the
 * initial sync never writes back. themeList is shared by the spinner, the recycler callbacks and
 * the Apply button, which reach it by spinner index or by theme id. Network and save work is
 * launched in the host's lifecycle scope.
 */
package com.fendalin.captureapp.tabs

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.color.MaterialColors
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.host.TabController
import com.fendalin.captureapp.settings.SettingsSaveCoordinator
import com.fendalin.captureapp.theme.CustomTheme
import com.fendalin.captureapp.theme.CustomThemeListAdapter
import com.fendalin.captureapp.theme.CustomThemeManager
import com.fendalin.captureapp.theme.ThemeApplicator
import com.fendalin.captureapp.theme.ThemeApplyCoordinator
import com.fendalin.captureapp.theme.ThemeListAdapter
import com.fendalin.captureapp.theme.ThemeManagerApiClient
import com.fendalin.captureapp.theme.ThemeManagerPreferences
import com.fendalin.captureapp.ui.common.FttScrollableListDefaults
import com.fendalin.captureapp.util.TimedOperationLogger

import java.util.Locale

import kotlinx.coroutines.launch

/**
 * Owns theme prefs, list state, and all event listeners for the Theme tab.
 */
class ThemeTabController(internal val appHost: AppHost)
    : TabController {

    companion object {
        /**
         * Tag for Log and AppLogger calls in this class; the stepper click handlers log under a
         * separate literal tag instead.
         */
        private const val TAG = "ThemeTabController"
    }

    /**
     * Assigned first in bind(). Every setup step reads it, so touching it before bind() runs
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var themePrefs: ThemeManagerPreferences
    /**
     * When this switch is on, tapping a list row applies that theme at once instead of only
     * selecting it.
     */
    private lateinit var themeApplyOnSelectionSwitch: Switch
    private lateinit var loadThemesBtn: Button
    /**
     * Container for the spinner. It is internal so that other code in the module can show or hide
     * it.
     */
    internal lateinit var themeDropdownContainer: View
    /**
     * The Apply button and the row-click handler treat spinner positions as indexes into
     * themeList, so the spinner's entries must stay in the same order as that list.
     */
    internal lateinit var themeSpinner: Spinner
    private lateinit var applyThemeBtn: Button
    internal lateinit var themeListRecyclerView: RecyclerView
    /**
     * Shared status line. It is written by the load, select and apply paths and by the offline
     * notice at the end of bind().
     */
    internal lateinit var themeApplyResultText: TextView

    /**
     * Server theme list. It is seeded from cached JSON in bind() and replaced as a whole rather
     * than edited in place there. Row callbacks look items up here by id, and the Apply button
     * looks them up by spinner position.
     */
    internal var themeList: MutableList<ThemeManagerApiClient.ThemeItem> = mutableListOf()
    /**
     * Created in bind() with no items. bind() does not hand themeList to it directly.
     */
    internal var themeListAdapter: ThemeListAdapter? = null

    /**
     * Set only as the last step of a bind() that did not throw, so a failed bind leaves the
     * controller reported as unbound.
     */
    private var bound = false

    override val isBound: Boolean get() = bound

    /**
     * The order matters: prefs are created first, then the views are looked up, then the cache is
     * restored, then the adapter is built, and only then are the section set-up steps run. Any
     * exception from a step without its own try/catch lands in the outer catch, which shows the
     * host crash screen.
     */
    override fun bind(tabView: View) {
        try {
            val context = tabView.context
            // Built from the tab view's context before anything else, because the cache restore
            // and every section read it.
            themePrefs = ThemeManagerPreferences(context)

            themeApplyOnSelectionSwitch = tabView.findViewById(R.id.themeApplyOnSelectionSwitch)
            loadThemesBtn = tabView.findViewById(R.id.loadThemesBtn)
            themeDropdownContainer = tabView.findViewById(R.id.themeDropdownContainer)
            themeSpinner = tabView.findViewById(R.id.themeSpinner)
            applyThemeBtn = tabView.findViewById(R.id.applyThemeBtn)
            themeListRecyclerView = tabView.findViewById(R.id.themeListRecyclerView)
            themeApplyResultText = tabView.findViewById(R.id.themeApplyResultText)

            // Load cached theme list
            val savedJson = themePrefs.themeListJson
            // A null or empty cache leaves themeList as the empty list from its initializer.
            if (!savedJson.isNullOrEmpty()) {
                themeList = parseThemeListFromJson(savedJson).toMutableList()
            }

            // Both callbacks match on id rather than row position, so the rows can be ordered or
            // filtered differently from themeList. An id that is no longer in themeList makes a
            // click do nothing.
            themeListAdapter = ThemeListAdapter(
                items = emptyList(),
                onItemClick = { displayItem ->
                    val index = themeList.indexOfFirst { it.id == displayItem.id }
                    if (index >= 0) {
                        // Moving the spinner keeps the Apply button pointed at the tapped theme.
                        // When applyOnSelection is on, applyThemeItem runs before the "Applying…"
                        // text is assigned, so that text replaces anything the apply call wrote
                        // synchronously.
                        themeSpinner.setSelection(index)
                        themeApplyResultText.text = if (themePrefs.applyOnSelection) {
                            applyThemeItem(themeList[index])
                            "Applying ${displayItem.id}..."
                        } else {
                            "Selected ${displayItem.id}. Tap Apply to use this theme."
                        }
                    }
                },
                onApplyClick = { displayItem ->
                    themeList.find { it.id == displayItem.id }?.let { applyThemeItem(it) }
                }
            )
            // A vertical linear list for the server themes. The custom-theme list further down
            // gets its layout from FttScrollableListDefaults instead.
            themeListRecyclerView.layoutManager = LinearLayoutManager(tabView.context)
            themeListRecyclerView.adapter = themeListAdapter

            // Each step looks up its own views. The builder, custom themes, collapsible and
            // connection steps catch their own errors, so a missing view only disables that
            // section. Exceptions from setupListeners and setupToggleGroups reach the outer catch
            // and abort bind().
            setupListeners(tabView)
            setupToggleGroups(tabView)
            setupCustomThemeBuilder(tabView)
            setupCustomThemesSection(tabView)
            setupCollapsibleSections(tabView)
            setupConnectionSection(tabView)

            // Runs after setupListeners' refresh, so with a cached list this offline notice
            // replaces whatever status that refresh left.
            if (themeList.isNotEmpty())
                themeApplyResultText.text = "${themeList.size} theme(s) available offline. Tap Load Themes to refresh."

            // Reached only after every step above returned without throwing.
            bound = true

        } catch (e: Exception) {
            Log.e(TAG, "bind: ${e.message}", e)
            AppLogger.error(TAG, "bind: ${e.message}")
            // A bind failure leaves the tab unusable, so the host's crash screen is shown instead
            // of a half-wired tab.
            appHost.showCrashScreen(e, "Theme Tab Bind")
        }
    }

    /**
     * Deliberately empty: nothing on this tab depends on the refreshed config.
     */
    override fun onConfigRefreshed() { /* Theme tab does not react to config refresh */ }

    /**
     * Redraws the theme list each time the tab is shown. Errors are logged but not rethrown, so
     * selecting the tab never crashes.
     */
    override fun onTabSelected() {
        try {
            refreshThemeListUi()
        } catch (e: Exception) {
            Log.e(TAG, "onTabSelected: ${e.message}", e)
            AppLogger.error(TAG, "onTabSelected: ${e.message}")
        }
    }

    private fun setupListeners(tabView: View) {
        // The local copy is captured by the listeners below.
        val prefs = themePrefs
        // The stored value is set before the listener is attached, so this initial sync does not
        // call back and rewrite the preference.
        themeApplyOnSelectionSwitch.isChecked = prefs.applyOnSelection
        // Persists the choice right away and redraws, so the list reflects the new mode.
        themeApplyOnSelectionSwitch.setOnCheckedChangeListener { _, isChecked ->
            prefs.applyOnSelection = isChecked
            refreshThemeListUi()
        }

        // Draws the list once from the cached themeList during bind.
        refreshThemeListUi()

        // The ids of the themes already held are passed to loadThemesFromApi. The hint only
        // reports the count: with 3 cached themes the status reads "Loading themes… (3 cached)",
        // and with none the hint is empty.
        loadThemesBtn.setOnClickListener {
            val existingIds = themeList.map { it.id }.toSet()
            val skippedHint = if (existingIds.isNotEmpty()) "(${existingIds.size} cached)" else ""
            themeApplyResultText.text = "Loading themes… $skippedHint"
            AppLogger.info(TAG, "Loading themes from API $skippedHint")
            appHost.sendLog("Theme: loading themes $skippedHint", "info")
            // The load is launched as a coroutine so the click handler returns at once. The status
            // and list are updated from inside loadThemesFromApi.
            appHost.hostLifecycleScope.launch {
                loadThemesFromApi(prefs, existingIds)
            }
        }

        // There are two guards before applying: the list must be non-empty, and the spinner
        // position must index into themeList.
        applyThemeBtn.setOnClickListener {
            if (themeList.isEmpty()) {
                themeApplyResultText.text = "Load themes first, then select and apply."
                return@setOnClickListener
            }
            val pos = themeSpinner.selectedItemPosition
            // selectedItemPosition is AdapterView.INVALID_POSITION (-1) when nothing is selected.
            // This check also rejects a spinner that has more entries than themeList.
            if (pos < 0 || pos >= themeList.size) {
                themeApplyResultText.text = "Select a theme first."
                return@setOnClickListener
            }
            applyThemeItem(themeList[pos])
        }
    }

    /**
     * Checks the idx-th child button. ViewGroup.getChildAt returns null for an out-of-range index,
     * so a mapping past the last button leaves the group unchanged instead of throwing.
     */
    private fun checkIndex(group: MaterialButtonToggleGroup, idx: Int) {
        group.getChildAt(idx)?.let { group.check(it.id) }
    }

    /**
     * Each of the views below must exist, or the method returns early. That early return also
     * skips the tab presentation and display preference setup at its end.
     */
    private fun setupToggleGroups(tabView: View) {
        val tm = themePrefs
        val headerChromeGroup = tabView.findViewById<MaterialButtonToggleGroup>(R.id.themeMainHeaderChromeProfileToggleGroup) ?: return
        val bodyProfileGroup = tabView.findViewById<MaterialButtonToggleGroup>(R.id.themeTabBodyContentProfileToggleGroup) ?: return
        val layoutGroup = tabView.findViewById<MaterialButtonToggleGroup>(R.id.themeChromeLayoutVariantToggleGroup) ?: return
        val mainTitleGroup = tabView.findViewById<MaterialButtonToggleGroup>(R.id.themeMainHeaderTitleModeToggleGroup) ?: return
        val toolTitleGroup = tabView.findViewById<MaterialButtonToggleGroup>(R.id.themeToolToolbarTitleModeToggleGroup) ?: return
        val headerNavGroup = tabView.findViewById<MaterialButtonToggleGroup>(R.id.themeHeaderNavStyleToggleGroup) ?: return
        val presetGroup = tabView.findViewById<MaterialButtonToggleGroup>(R.id.themeTabShellPresetToggleGroup) ?: return
        val navGroup = tabView.findViewById<MaterialButtonToggleGroup>(R.id.themeToolScreenNavToggleGroup) ?: return
        val customBlock = tabView.findViewById<View>(R.id.themeTabShellCustomBlock) ?: return
        val optWide = tabView.findViewById<Switch>(R.id.themeTabShellOptWideGapSwitch) ?: return
        val optProm = tabView.findViewById<Switch>(R.id.themeTabShellOptProminentSwitch) ?: return
        val optDense = tabView.findViewById<Switch>(R.id.themeTabShellOptDenseToolbarSwitch) ?: return
        val applyBtn = tabView.findViewById<Button>(R.id.themeTabShellApplyButton) ?: return
        val headerVisibleSwitch = tabView.findViewById<Switch>(R.id.themeMainHeaderVisibleSwitch) ?: return
        val menuVisibleSwitch = tabView.findViewById<Switch>(R.id.themeMainMenuVisibleSwitch) ?: return
        val searchVisibleSwitch = tabView.findViewById<Switch>(R.id.themeMainSearchVisibleSwitch) ?: return
        // Ordered to match button positions 0, 1 and 2. syncHeaderNavGroup and the nav listener
        // both index into this list.
        val headerNavValues = listOf("main_menu", "back_with_menu", "back_only")

        // All the groups and switches are synced from preferences before any listener is attached,
        // so these check() calls and isChecked writes do not save anything.
        syncHeaderChromeGroup(tm, headerChromeGroup)
        syncBodyProfileGroup(tm, bodyProfileGroup)
        syncLayoutGroup(tm, layoutGroup)
        syncMainTitleGroup(tm, mainTitleGroup)
        syncToolTitleGroup(tm, toolTitleGroup)
        syncHeaderNavGroup(tm, headerNavValues, headerNavGroup)
        syncPresetGroup(tm, presetGroup)
        syncNavGroup(tm, navGroup)
        optWide.isChecked = tm.tabShellOptWideGap
        optProm.isChecked = tm.tabShellOptProminentCards
        optDense.isChecked = tm.tabShellOptDenseToolbar
        headerVisibleSwitch.isChecked = tm.isMainHeaderVisible
        menuVisibleSwitch.isChecked = tm.isMainMenuVisible
        searchVisibleSwitch.isChecked = tm.isMainSearchVisible

        // The custom options block is shown only while the stored preset is "custom".
        updateCustomVisibility(customBlock, tm)

        // Guards every listener below: handlers return at once while it is true. It is a captured
        // local var, so clearing it at the end of setup affects all the closures.
        var loadingChromeUi = true

        // Reacts only to a button becoming checked; the matching uncheck callback from single
        // selection is ignored. The button with id themeMainHeaderChromeBtn1 maps to "modern",
        // which syncHeaderChromeGroup checks at index 1. Any other button means "legacy".
        headerChromeGroup.addOnButtonCheckedListener { _, id, isChecked ->
            if (!isChecked || loadingChromeUi) return@addOnButtonCheckedListener
            val v = if (id == R.id.themeMainHeaderChromeBtn1) "modern" else "legacy"
            tm.mainHeaderChromeProfile = v
            appHost.sendLog("Main header chrome profile: $v", "info")
        }
        // themeTabBodyContentBtn1 is "legacy_rhythm", matching index 1 in syncBodyProfileGroup.
        // After saving, the layout and preset groups are redrawn from the values now stored.
        // Because the loading flag is already false, a changed check there can run those groups'
        // own listeners.
        bodyProfileGroup.addOnButtonCheckedListener { _, id, isChecked ->
            if (!isChecked || loadingChromeUi) return@addOnButtonCheckedListener
            val v = if (id == R.id.themeTabBodyContentBtn1) "legacy_rhythm" else "new_rhythm"
            tm.tabBodyContentProfile = v
            syncLayoutGroup(tm, layoutGroup)
            syncPresetGroup(tm, presetGroup)
            updateCustomVisibility(customBlock, tm)
            appHost.sendLog("Tab body content profile: $v", "info")
        }
        // Btn1 is "compact" and Btn2 is "spacious", matching indexes 1 and 2 in syncLayoutGroup.
        // Any other button, index 0, stores "standard".
        layoutGroup.addOnButtonCheckedListener { _, id, isChecked ->
            if (!isChecked || loadingChromeUi) return@addOnButtonCheckedListener
            val v = when (id) {
                R.id.themeChromeLayoutBtn1 -> "compact"
                R.id.themeChromeLayoutBtn2 -> "spacious"
                else -> "standard"
            }
            tm.chromeLayoutVariant = v
            appHost.sendLog("Chrome layout variant: $v", "info")
        }
        // Btn0, Btn1 and Btn3 map to app_name, current_tab and custom. Any other button, index 2
        // in syncMainTitleGroup, stores "both".
        mainTitleGroup.addOnButtonCheckedListener { _, id, isChecked ->
            if (!isChecked || loadingChromeUi) return@addOnButtonCheckedListener
            val v = when (id) {
                R.id.themeMainHeaderTitleBtn0 -> "app_name"
                R.id.themeMainHeaderTitleBtn1 -> "current_tab"
                R.id.themeMainHeaderTitleBtn3 -> "custom"
                else -> "both"
            }
            tm.mainHeaderTitleMode = v
            appHost.sendLog("Main header title mode: $v", "info")
        }
        // Btn0 is "screen" and Btn1 is "app". Any other button, index 2, is "both", the same
        // fallback syncToolTitleGroup uses for unknown stored values.
        toolTitleGroup.addOnButtonCheckedListener { _, id, isChecked ->
            if (!isChecked || loadingChromeUi) return@addOnButtonCheckedListener
            val v = when (id) {
                R.id.themeToolToolbarTitleBtn0 -> "screen"
                R.id.themeToolToolbarTitleBtn1 -> "app"
                else -> "both"
            }
            tm.toolToolbarTitleMode = v
            appHost.sendLog("Tool toolbar title mode: $v", "info")
        }
        // The button id becomes an index into headerNavValues. The preference is written and
        // logged only when the value actually changes, so re-checking the current button is
        // silent.
        headerNavGroup.addOnButtonCheckedListener { _, id, isChecked ->
            if (!isChecked || loadingChromeUi) return@addOnButtonCheckedListener
            val idx = when (id) {
                R.id.themeHeaderNavBtn1 -> 1
                R.id.themeHeaderNavBtn2 -> 2
                else -> 0
            }
            headerNavValues.getOrNull(idx)?.let { v ->
                if (tm.headerNavStyle != v) {
                    tm.headerNavStyle = v
                    appHost.sendLog("Header nav style: $v", "info")
                }
            }
        }
        // Saves the preset, then asks the prefs to derive the body-content profile from it. The
        // body group is redrawn from the result, and the custom block is shown only for "custom".
        presetGroup.addOnButtonCheckedListener { _, id, isChecked ->
            if (!isChecked || loadingChromeUi) return@addOnButtonCheckedListener
            val mode = when (id) {
                R.id.themeTabShellPresetBtn1 -> "devices"
                R.id.themeTabShellPresetBtn2 -> "activity"
                R.id.themeTabShellPresetBtn3 -> "custom"
                else -> "uniform"
            }
            tm.tabShellPreset = mode
            tm.syncTabBodyProfileFromTabShellPreset()
            syncBodyProfileGroup(tm, bodyProfileGroup)
            updateCustomVisibility(customBlock, tm)
            appHost.sendLog("Tab shell preset: $mode", "info")
        }
        // themeToolScreenNavBtn1 stores "none". Every other button stores "up", the same as
        // syncNavGroup's index 0 default.
        navGroup.addOnButtonCheckedListener { _, id, isChecked ->
            if (!isChecked || loadingChromeUi) return@addOnButtonCheckedListener
            val mode = when (id) {
                R.id.themeToolScreenNavBtn1 -> "none"
                else -> "up"
            }
            tm.toolScreenToolbarNavMode = mode
            appHost.sendLog("Tool screen toolbar nav: $mode", "info")
        }

        // The switches write straight to prefs on each change, with the same loading guard as the
        // toggle groups.
        optWide.setOnCheckedChangeListener { _, on ->
            if (loadingChromeUi) return@setOnCheckedChangeListener
            tm.tabShellOptWideGap = on
            appHost.sendLog("Tab shell opt wide gap: $on", "info")
        }
        optProm.setOnCheckedChangeListener { _, on ->
            if (loadingChromeUi) return@setOnCheckedChangeListener
            tm.tabShellOptProminentCards = on
            appHost.sendLog("Tab shell opt prominent cards: $on", "info")
        }
        optDense.setOnCheckedChangeListener { _, on ->
            if (loadingChromeUi) return@setOnCheckedChangeListener
            tm.tabShellOptDenseToolbar = on
            appHost.sendLog("Tab shell opt dense toolbar: $on", "info")
        }

        headerVisibleSwitch.setOnCheckedChangeListener { _, on ->
            if (loadingChromeUi) return@setOnCheckedChangeListener
            tm.isMainHeaderVisible = on
            appHost.sendLog("Main header visible: $on", "info")
        }
        menuVisibleSwitch.setOnCheckedChangeListener { _, on ->
            if (loadingChromeUi) return@setOnCheckedChangeListener
            tm.isMainMenuVisible = on
            appHost.sendLog("Main menu visible: $on", "info")
        }
        searchVisibleSwitch.setOnCheckedChangeListener { _, on ->
            if (loadingChromeUi) return@setOnCheckedChangeListener
            tm.isMainSearchVisible = on
            appHost.sendLog("Main search visible: $on", "info")
        }

        // From here on, any check change, including those made by sync calls inside the handlers,
        // is treated as a user edit and saved.
        loadingChromeUi = false

        // These run after the flag is cleared and manage their own initial state.
        bindTabPresentationSettingsUi(tabView, appHost)
        setupDisplayPreferences(tabView)

        // The toggles above only save preferences. This button restarts the activity through
        // recreate(). The timer is finished before recreate() is called, so it only records that
        // the restart was requested. A failure is logged as a warning only.
        applyBtn.setOnClickListener {
            try {
                val timer = TimedOperationLogger.start(TAG, "Apply theme chrome/layout")
                TimedOperationLogger.finish(timer, "recreate requested")
                (appHost.activity).recreate()
            } catch (e: Exception) {
                Log.w(TAG, "theme chrome recreate: ${e.message}")
            }
        }
    }

    /**
     * "modern" maps to index 1. Every other stored value, including an unknown one, checks index
     * 0.
     */
    private fun syncHeaderChromeGroup(tm: ThemeManagerPreferences, headerChromeGroup: MaterialButtonToggleGroup) {
        val idx = when (tm.mainHeaderChromeProfile) {
            "modern" -> 1
            else -> 0
        }
        checkIndex(headerChromeGroup, idx)
    }

    /**
     * "legacy_rhythm" maps to index 1, and anything else to index 0. This is the inverse of the
     * body profile listener's button mapping.
     */
    private fun syncBodyProfileGroup(tm: ThemeManagerPreferences, bodyProfileGroup: MaterialButtonToggleGroup) {
        val idx = when (tm.tabBodyContentProfile) {
            "legacy_rhythm" -> 1
            else -> 0
        }
        checkIndex(bodyProfileGroup, idx)
    }

    /**
     * For example, "spacious" checks the third button (index 2), and an unrecognised value falls
     * back to the first.
     */
    private fun syncLayoutGroup(tm: ThemeManagerPreferences, layoutGroup: MaterialButtonToggleGroup) {
        val idx = when (tm.chromeLayoutVariant) {
            "compact" -> 1
            "spacious" -> 2
            else -> 0
        }
        checkIndex(layoutGroup, idx)
    }

    /**
     * The indexes are not in button-id order of the values: "custom" is index 3, while the
     * fallback "both" sits at index 2.
     */
    private fun syncMainTitleGroup(tm: ThemeManagerPreferences, mainTitleGroup: MaterialButtonToggleGroup) {
        val idx = when (tm.mainHeaderTitleMode) {
            "app_name" -> 0
            "current_tab" -> 1
            "custom" -> 3
            else -> 2
        }
        checkIndex(mainTitleGroup, idx)
    }

    /**
     * "screen" is 0, "app" is 1, and anything else, including "both", is 2.
     */
    private fun syncToolTitleGroup(tm: ThemeManagerPreferences, toolTitleGroup: MaterialButtonToggleGroup) {
        val idx = when (tm.toolToolbarTitleMode) {
            "screen" -> 0
            "app" -> 1
            else -> 2
        }
        checkIndex(toolTitleGroup, idx)
    }

    /**
     * The stored style is lower-cased with the default locale before lookup. For example,
     * "BACK_ONLY" finds index 2, and a value not in the list falls back to 0, "main_menu".
     */
    private fun syncHeaderNavGroup(tm: ThemeManagerPreferences, headerNavValues: List<String>, headerNavGroup: MaterialButtonToggleGroup) {
        val cur = tm.headerNavStyle.lowercase(Locale.getDefault())
        val idx = headerNavValues.indexOf(cur).takeIf { it >= 0 } ?: 0
        checkIndex(headerNavGroup, idx)
    }

    /**
     * "devices", "activity" and "custom" are 1, 2 and 3. Any other value, including "uniform",
     * checks index 0.
     */
    private fun syncPresetGroup(tm: ThemeManagerPreferences, presetGroup: MaterialButtonToggleGroup) {
        val idx = when (tm.tabShellPreset) {
            "devices" -> 1
            "activity" -> 2
            "custom" -> 3
            else -> 0
        }
        checkIndex(presetGroup, idx)
    }

    /**
     * Only the exact string "none" selects the second button.
     */
    private fun syncNavGroup(tm: ThemeManagerPreferences, navGroup: MaterialButtonToggleGroup) {
        val idx = if (tm.toolScreenToolbarNavMode == "none") 1 else 0
        checkIndex(navGroup, idx)
    }

    /**
     * GONE rather than INVISIBLE, so the hidden block takes no layout space.
     */
    private fun updateCustomVisibility(customBlock: View, tm: ThemeManagerPreferences) {
        customBlock.visibility = if (tm.tabShellPreset == "custom") View.VISIBLE else View.GONE
    }

    /**
     * Padding changes are saved as soon as a button is checked. The Save button only re-stores the
     * current value through SettingsSaveCoordinator to get a success or failure toast. A missing
     * group or button skips this whole section.
     */
    private fun setupDisplayPreferences(tabView: View) {
        try {
            val settings = appHost.settingsPreferences
            val paddingGroup = tabView.findViewById<MaterialButtonToggleGroup>(R.id.themeContentPaddingToggleGroup) ?: return
            val saveBtn = tabView.findViewById<Button>(R.id.themeDisplayPrefsSaveBtn) ?: return

            // Runs before the listener is attached, so the initial check is not written back.
            syncPaddingGroup(settings, paddingGroup)

            var loadingUi = true
            // The level is read from the group's checked button rather than from the callback's id
            // argument. Any id other than compact or comfortable saves "normal".
            paddingGroup.addOnButtonCheckedListener { _, _, isChecked ->
                if (!isChecked || loadingUi) return@addOnButtonCheckedListener
                val level = when (paddingGroup.checkedButtonId) {
                    R.id.themeContentPaddingCompactBtn -> "compact"
                    R.id.themeContentPaddingComfortableBtn -> "comfortable"
                    else -> "normal"
                }
                settings.setCardContentPadding(level)
                appHost.sendLog("Card content padding: $level", "info")
            }
            loadingUi = false

            saveBtn.setOnClickListener {
                // persist writes back the value just read. The callback receives whether that
                // write succeeded and turns it into a toast.
                SettingsSaveCoordinator.save(
                    appHost.hostLifecycleScope,
                    "Save display preferences",
                    persist = { settings.setCardContentPadding(settings.getCardContentPadding()) }
                ) { ok ->
                    Toast.makeText(
                        appHost.activity,
                        if (ok) "Display preferences saved" else "Display preferences save failed",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "setupDisplayPreferences: ${e.message}", e)
            AppLogger.error(TAG, "setupDisplayPreferences: ${e.message}")
        }
    }

    /**
     * This mirrors the listener: unknown or missing stored values check the Normal button.
     */
    private fun syncPaddingGroup(settings: com.fendalin.captureapp.settings.SettingsPreferences, paddingGroup: MaterialButtonToggleGroup) {
        val checkId = when (settings.getCardContentPadding()) {
            "compact" -> R.id.themeContentPaddingCompactBtn
            "comfortable" -> R.id.themeContentPaddingComfortableBtn
            else -> R.id.themeContentPaddingNormalBtn
        }
        paddingGroup.check(checkId)
    }

    // ── Custom Theme Builder ──────────────────────────────────────────

    private fun setupCustomThemeBuilder(tabView: View) {
        // Every view here is used through safe calls, so a missing input, preview or button
        // disables that piece alone instead of throwing.
        try {
            val primaryInput = tabView.findViewById<EditText>(R.id.themeBuilderPrimaryInput)
            val accentInput = tabView.findViewById<EditText>(R.id.themeBuilderAccentInput)
            val primaryPreview = tabView.findViewById<View>(R.id.themeBuilderPrimaryPreview)
            val accentPreview = tabView.findViewById<View>(R.id.themeBuilderAccentPreview)
            val applyBuilderBtn = tabView.findViewById<Button>(R.id.themeBuilderApplyBtn)
            val resetBuilderBtn = tabView.findViewById<Button>(R.id.themeBuilderResetBtn)
            val builderStatus = tabView.findViewById<TextView>(R.id.themeBuilderStatusText)

            // Live swatch preview of the entered colors
            val watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                // Both swatches are recomputed on any edit to either field. Unparseable or partial
                // input shows the theme default: "#1A7" has 3 digits, so parseHex returns null and
                // the primary swatch falls back to colorPrimary.
                override fun afterTextChanged(s: Editable?) {
                    primaryPreview?.setBackgroundColor(
                        parseHex(primaryInput?.text?.toString().orEmpty())
                            ?: resolveThemeColor(com.google.android.material.R.attr.colorPrimary)
                    )
                    accentPreview?.setBackgroundColor(
                        parseHex(accentInput?.text?.toString().orEmpty())
                            ?: resolveThemeColor(com.google.android.material.R.attr.colorSecondary)
                    )
                }
            }
            primaryInput?.addTextChangedListener(watcher)
            accentInput?.addTextChangedListener(watcher)

            applyBuilderBtn?.setOnClickListener {
                // The inputs are trimmed before parsing. Each colour is optional on its own, but
                // at least one must parse.
                val primaryHex = primaryInput?.text?.toString()?.trim().orEmpty()
                val accentHex = accentInput?.text?.toString()?.trim().orEmpty()

                val primaryColor = parseHex(primaryHex)
                val accentColor = parseHex(accentHex)

                val colorMap = mutableMapOf<String, Int>()
                // A valid primary fills two keys, "refresh" and "accent_refresh", and a valid
                // accent fills "accent". So both valid gives 3 colours, and only the accent gives
                // 1.
                if (primaryColor != null) {
                    colorMap["refresh"] = primaryColor
                    colorMap["accent_refresh"] = primaryColor
                }
                if (accentColor != null) {
                    colorMap["accent"] = accentColor
                }

                if (colorMap.isEmpty()) {
                    builderStatus?.text = "Enter at least one valid hex color (e.g. #1A73E8)"
                    return@setOnClickListener
                }

                // The builder always saves under the fixed id "builder" and version "1.0.0", so
                // each apply replaces the previous builder colours. The status text reports how
                // many keys were sent.
                ThemeApplyCoordinator.saveAndApplyColors(
                    scope = appHost.hostLifecycleScope,
                    activity = appHost.activity,
                    prefs = themePrefs,
                    themeId = "builder",
                    version = "1.0.0",
                    colorMap = colorMap,
                    reason = "custom builder"
                ) { ok ->
                    builderStatus?.text = if (ok) "Custom theme applied: ${colorMap.size} color(s)" else "Custom theme apply failed"
                    if (ok) {
                        com.fendalin.captureapp.debug.DevDebugManager.logAction(
                            "THEME_BUILDER_APPLY",
                            "Custom theme applied: ${colorMap.size} vars"
                        )
                    }
                }
            }

            // Clears the applied colours, then re-applies the saved theme. Emptying the inputs
            // afterwards fires the watcher, so both swatches return to the theme defaults.
            resetBuilderBtn?.setOnClickListener {
                ThemeApplicator.clearColors(appHost.activity)
                ThemeApplyCoordinator.applySavedTheme(appHost.activity, "custom builder reset")
                primaryInput?.setText("")
                accentInput?.setText("")
                builderStatus?.text = "Theme reset to defaults"
                com.fendalin.captureapp.debug.DevDebugManager.logAction("THEME_BUILDER_RESET", "Theme colors cleared")
            }
        } catch (e: Exception) {
            Log.w(TAG, "setupCustomThemeBuilder: ${e.message}")
        }
    }

    /**
     * Accepts 6 or 8 hex digits, with or without a leading '#', after trimming. For example,
     * "1A73E8" parses as an opaque colour, and "#801A73E8" keeps its alpha byte. Any other length,
     * or characters Color.parseColor rejects, gives null.
     */
    private fun parseHex(hex: String): Int? {
        val clean = hex.trim().removePrefix("#")
        return try {
            when (clean.length) {
                6, 8 -> android.graphics.Color.parseColor("#$clean")
                else -> null
            }
        } catch (_: Exception) { null }
    }

    // ── Custom Themes (import, edit, delete) ─────────────────────────

    private fun setupCustomThemesSection(tabView: View) {
        try {
            // One manager is shared by the adapter callbacks and both buttons. Every change is
            // followed by refreshCustomThemeList, so the list shows what the manager now stores.
            val customThemeManager = CustomThemeManager(appHost.activity)
            val listRv = tabView.findViewById<RecyclerView>(R.id.customThemeListRecyclerView) ?: return
            val emptyText = tabView.findViewById<TextView>(R.id.customThemeEmptyText)
            val createBtn = tabView.findViewById<Button>(R.id.customThemeCreateBtn)
            val importBtn = tabView.findViewById<Button>(R.id.customThemeImportBtn)

            // Declared lateinit before it is assigned so that the onEdit and onDelete callbacks
            // can refer to the adapter they belong to.
            lateinit var customAdapter: CustomThemeListAdapter
            customAdapter = CustomThemeListAdapter(
                onApply = { theme ->
                    try {
                        // Applied under the id "custom:" plus the theme's own id. A failure inside
                        // the coordinator gives a short toast, and a thrown exception gives one
                        // with its message.
                        val colorMap = customThemeManager.toColorMap(theme)
                        ThemeApplyCoordinator.saveAndApplyColors(
                            scope = appHost.hostLifecycleScope,
                            activity = appHost.activity,
                            prefs = themePrefs,
                            themeId = "custom:${theme.id}",
                            version = "1.0.0",
                            colorMap = colorMap,
                            reason = "custom theme ${theme.name}"
                        ) { ok ->
                            if (ok) {
                                appHost.sendLog("Custom theme applied: ${theme.name}", "success")
                                com.fendalin.captureapp.debug.DevDebugManager.logAction("CUSTOM_THEME_APPLY", "Applied: ${theme.name}")
                            } else {
                                Toast.makeText(appHost.activity, "Apply failed", Toast.LENGTH_SHORT).show()
                            }
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Custom theme apply: ${e.message}", e)
                        AppLogger.error(TAG, "custom theme apply: ${e.message}")
                        Toast.makeText(appHost.activity, "Apply failed: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                },
                onEdit = { theme ->
                    showCustomThemeDialog(customThemeManager, theme) {
                        refreshCustomThemeList(customThemeManager, customAdapter, emptyText)
                    }
                },
                onDelete = { theme ->
                    try {
                        // Deletion happens only after confirmation, and the list is refreshed
                        // straight after it.
                        AlertDialog.Builder(appHost.activity)
                            .setTitle("Delete \"${theme.name}\"?")
                            .setPositiveButton("Delete") { _, _ ->
                                customThemeManager.deleteCustomTheme(theme.id)
                                refreshCustomThemeList(customThemeManager, customAdapter, emptyText)
                            }
                            .setNegativeButton("Cancel", null)
                            .show()
                    } catch (e: Exception) { Log.e(TAG, "Custom theme delete: ${e.message}", e) }
                }
            )
            // The list gets the shared standard list setup before its adapter is attached.
            FttScrollableListDefaults.applyStandardList(listRv)
            listRv.adapter = customAdapter

            // Initial fill. This also decides whether the empty-state text is shown.
            refreshCustomThemeList(customThemeManager, customAdapter, emptyText)

            createBtn?.setOnClickListener {
                try { showCustomThemeDialog(customThemeManager, null) {
                    refreshCustomThemeList(customThemeManager, customAdapter, emptyText)
                } } catch (e: Exception) { Log.e(TAG, "Custom theme create: ${e.message}", e); AppLogger.error(TAG, "custom theme create: ${e.message}") }
            }

            importBtn?.setOnClickListener {
                try { showCustomThemeImportDialog(customThemeManager) {
                    refreshCustomThemeList(customThemeManager, customAdapter, emptyText)
                } } catch (e: Exception) { Log.e(TAG, "Custom theme import: ${e.message}", e); AppLogger.error(TAG, "custom theme import: ${e.message}") }
            }
        } catch (e: Exception) {
            Log.e(TAG, "setupCustomThemesSection: ${e.message}", e)
            AppLogger.error(TAG, "setupCustomThemesSection: ${e.message}")
        }
    }

    /**
     * Reloads every stored theme into the adapter. The empty text shows only when none are stored.
     * Errors are logged and leave the list as it was.
     */
    private fun refreshCustomThemeList(
        manager: CustomThemeManager,
        adapter: CustomThemeListAdapter,
        emptyText: TextView?
    ) {
        try {
            val themes = manager.getAllCustomThemes()
            adapter.updateList(themes)
            emptyText?.visibility = if (themes.isEmpty()) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            Log.e(TAG, "refreshCustomThemeList: ${e.message}", e)
            AppLogger.error(TAG, "refreshCustomThemeList: ${e.message}")
        }
    }

    /**
     * Opens a dialog with 4 color inputs for creating or editing a custom theme.
     * @param existing null for create, non-null for edit
     */
    private fun showCustomThemeDialog(
        manager: CustomThemeManager,
        existing: CustomTheme?,
        onSaved: () -> Unit
    ) {
        // Any failure while building the dialog sends the user to the crash screen. Failures
        // inside the Save button are only logged.
        try {
        // Inflated without a parent because the view is handed to the dialog through setView.
        val view = appHost.activity.layoutInflater
            .inflate(R.layout.dialog_custom_theme_edit, null)
        val nameInput = view.findViewById<EditText>(R.id.customThemeNameInput)
        val primaryInput = view.findViewById<EditText>(R.id.customThemePrimaryInput)
        val surfaceInput = view.findViewById<EditText>(R.id.customThemeSurfaceInput)
        val onSurfaceInput = view.findViewById<EditText>(R.id.customThemeOnSurfaceInput)
        val accentInput = view.findViewById<EditText>(R.id.customThemeAccentInput)
        val previewRow = view.findViewById<View>(R.id.customThemePreviewRow)

        // Populate existing values on edit
        if (existing != null) {
            nameInput?.setText(existing.name)
            primaryInput?.setText(existing.primaryColor)
            surfaceInput?.setText(existing.surfaceColor)
            onSurfaceInput?.setText(existing.onSurfaceColor)
            accentInput?.setText(existing.accentColor)
        }

        // Live preview on text change
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updatePreview(primaryInput, surfaceInput, accentInput, previewRow)
            }
        }
        primaryInput?.addTextChangedListener(watcher)
        surfaceInput?.addTextChangedListener(watcher)
        accentInput?.addTextChangedListener(watcher)

        // Initial preview
        updatePreview(primaryInput, surfaceInput, accentInput, previewRow)

        // The title follows create versus edit. The positive button's standard behaviour dismisses
        // the dialog after its handler, including after the empty-name toast.
        AlertDialog.Builder(appHost.activity)
            .setTitle(if (existing == null) "Create Custom Theme" else "Edit Custom Theme")
            .setView(view)
            .setPositiveButton("Save") { _, _ ->
                try {
                    val name = nameInput?.text?.toString()?.trim().orEmpty()
                    // A blank name aborts the save, but the dialog still closes, so the entered
                    // values are discarded.
                    if (name.isEmpty()) {
                        Toast.makeText(appHost.activity, "Theme name is required", Toast.LENGTH_SHORT).show()
                        return@setPositiveButton
                    }
                    // Defaults are read from the current activity theme at save time as "#RRGGBB"
                    // strings. They are used only for fields left empty.
                    val defaultPrimary = resolveThemeColorHex(com.google.android.material.R.attr.colorPrimary)
                    val defaultSurface = resolveThemeColorHex(com.google.android.material.R.attr.colorSurface)
                    val defaultOnSurface = resolveThemeColorHex(com.google.android.material.R.attr.colorOnSurface)
                    val defaultAccent = resolveThemeColorHex(com.google.android.material.R.attr.colorSecondary)
                    // Editing keeps the existing id, so saving overwrites that theme; creating
                    // asks the manager for a new id. Non-empty colour text is stored after only
                    // adding a missing '#', without validation.
                    val theme = CustomTheme(
                        id = existing?.id ?: manager.generateId(),
                        name = name,
                        primaryColor = normalizeHexOrDefault(primaryInput?.text?.toString(), defaultPrimary),
                        surfaceColor = normalizeHexOrDefault(surfaceInput?.text?.toString(), defaultSurface),
                        onSurfaceColor = normalizeHexOrDefault(onSurfaceInput?.text?.toString(), defaultOnSurface),
                        accentColor = normalizeHexOrDefault(accentInput?.text?.toString(), defaultAccent)
                    )
                    // onSaved, which refreshes the list, runs only when the manager reports
                    // success.
                    if (manager.saveCustomTheme(theme)) {
                        onSaved()
                        AppLogger.info(TAG, "Custom theme saved: ${theme.name}")
                        com.fendalin.captureapp.debug.DevDebugManager.logAction("CUSTOM_THEME_SAVE", "Saved: ${theme.name}")
                    } else {
                        Toast.makeText(appHost.activity, "Failed to save theme", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) { Log.e(TAG, "showCustomThemeDialog save: ${e.message}", e); AppLogger.error(TAG, "custom theme dialog save: ${e.message}") }
            }
            .setNegativeButton("Cancel", null)
            .show()
        } catch (e: Exception) {
            Log.e(TAG, "showCustomThemeDialog: ${e.message}", e)
            AppLogger.error(TAG, "showCustomThemeDialog: ${e.message}")
            appHost.showCrashScreen(e, "Custom Theme Dialog")
        }
    }

    /**
     * Parses with CustomThemeManager.parseHex, not this class's parseHex. Any colour that does not
     * parse is shown in its theme default. The row background is the surface colour, and the two
     * inner swatches are primary and accent.
     */
    internal fun updatePreview(
        primaryInput: EditText?,
        surfaceInput: EditText?,
        accentInput: EditText?,
        previewRow: View?
    ) {
        try {
            val p = CustomThemeManager.parseHex(primaryInput?.text?.toString() ?: "")
            val s = CustomThemeManager.parseHex(surfaceInput?.text?.toString() ?: "")
            val a = CustomThemeManager.parseHex(accentInput?.text?.toString() ?: "")
            previewRow?.setBackgroundColor(s ?: resolveThemeColor(com.google.android.material.R.attr.colorSurface))
            previewRow?.findViewById<View>(R.id.customThemePreviewPrimary)?.let {
                it.setBackgroundColor(p ?: resolveThemeColor(com.google.android.material.R.attr.colorPrimary))
            }
            previewRow?.findViewById<View>(R.id.customThemePreviewAccent)?.let {
                it.setBackgroundColor(a ?: resolveThemeColor(com.google.android.material.R.attr.colorSecondary))
            }
        } catch (_: Exception) { /* best-effort preview */ }
    }

    /**
     * Dialog for importing a custom theme JSON object.
     */
    private fun showCustomThemeImportDialog(manager: CustomThemeManager, onImported: () -> Unit) {
        // Any failure while building the dialog is only logged. Unlike the edit dialog, it does
        // not open the crash screen.
        try {
        val input = android.widget.EditText(appHost.activity)
        input.hint = "Paste JSON: {\"name\":\"\",\"primaryColor\":\"#...\", ...}"
        input.inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE
        input.minLines = 4
        input.maxLines = 10
        // These setPadding values are raw pixels, not dp.
        input.setPadding(48, 24, 48, 24)

        AlertDialog.Builder(appHost.activity)
            .setTitle("Import Theme JSON")
            .setMessage("Paste a custom theme JSON object with fields: name, primaryColor, surfaceColor, onSurfaceColor, accentColor")
            .setView(input)
            .setPositiveButton("Import") { _, _ ->
                try {
                    val raw = input.text.toString().trim()
                    // JSONObject throws for text that is not a JSON object. That lands in the
                    // catch below, which shows the "Invalid JSON" toast.
                    val obj = org.json.JSONObject(raw)
                    // Every import gets a fresh id, so importing the same JSON twice stores two
                    // separate themes.
                    val newId = manager.generateId()
                    val defaultPrimary = resolveThemeColorHex(com.google.android.material.R.attr.colorPrimary)
                    val defaultSurface = resolveThemeColorHex(com.google.android.material.R.attr.colorSurface)
                    val defaultOnSurface = resolveThemeColorHex(com.google.android.material.R.attr.colorOnSurface)
                    val defaultAccent = resolveThemeColorHex(com.google.android.material.R.attr.colorSecondary)
                    val theme = CustomTheme(
                        id = newId,
                        name = obj.optString("name", "Imported Theme").trim().ifBlank { "Imported Theme" },
                        primaryColor = normalizeHexOrDefault(obj.optString("primaryColor", ""), defaultPrimary),
                        surfaceColor = normalizeHexOrDefault(obj.optString("surfaceColor", ""), defaultSurface),
                        onSurfaceColor = normalizeHexOrDefault(obj.optString("onSurfaceColor", ""), defaultOnSurface),
                        accentColor = normalizeHexOrDefault(obj.optString("accentColor", ""), defaultAccent)
                    )
                    // The list is refreshed and the toast shown only when the save succeeds.
                    if (manager.saveCustomTheme(theme)) {
                        onImported()
                        Toast.makeText(appHost.activity, "Theme \"${theme.name}\" imported", Toast.LENGTH_SHORT).show()
                        AppLogger.info(TAG, "Custom theme imported: ${theme.name}")
                    } else {
                        Toast.makeText(appHost.activity, "Import failed — could not save", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "showCustomThemeImportDialog parse: ${e.message}", e)
                    Toast.makeText(appHost.activity, "Invalid JSON: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
        } catch (e: Exception) {
            Log.e(TAG, "showCustomThemeImportDialog: ${e.message}", e)
            AppLogger.error(TAG, "showCustomThemeImportDialog: ${e.message}")
        }
    }

    // ── Collapsible Sections ──────────────────────────────────────────

    private fun setupCollapsibleSections(tabView: View) {
        // Each section binds separately, so a section whose header, content or toggle view is
        // missing stays static while the others still work. The stepper setup runs last.
        try {
            bindCollapsibleSection(tabView, R.id.themeThemesHeader, R.id.themeThemesContent, R.id.themeThemesToggle)
            bindCollapsibleSection(tabView, R.id.themeDisplayPrefsHeader, R.id.themeDisplayPrefsContent, R.id.themeDisplayPrefsToggle)
            bindCollapsibleSection(tabView, R.id.themeChromeHeader, R.id.themeChromeContent, R.id.themeChromeToggle)
            bindCollapsibleSection(tabView, R.id.themeTabPresHeader, R.id.themeTabPresContent, R.id.themeTabPresToggle)
            bindCollapsibleSection(tabView, R.id.themeCustomBuilderHeader, R.id.themeCustomBuilderContent, R.id.themeCustomBuilderToggle)
            bindCollapsibleSection(tabView, R.id.themeMyThemesHeader, R.id.themeMyThemesContent, R.id.themeMyThemesToggle)
            bindCollapsibleSection(tabView, R.id.themeVisualHeader, R.id.themeVisualContent, R.id.themeVisualToggle)
            setupThemeVisualSettingsSteppers(tabView)
        } catch (e: Exception) {
            Log.e(TAG, "setupCollapsibleSections: ${e.message}", e)
        }
    }

    private fun bindCollapsibleSection(
        tabView: View,
        headerId: Int,
        contentId: Int,
        toggleId: Int
    ) {
        // Only the header is clickable. The content's visibility is the sole state, so the arrow
        // is rewritten on each click rather than tracked.
        try {
            val header = tabView.findViewById<View>(headerId) ?: return
            val content = tabView.findViewById<View>(contentId) ?: return
            val toggle = tabView.findViewById<TextView>(toggleId) ?: return

            header.setOnClickListener {
                try {
                    // Anything not VISIBLE, whether GONE or INVISIBLE, counts as collapsed. A
                    // click then shows the content with "▲"; otherwise it hides the content with
                    // "▼".
                    val expanding = content.visibility != View.VISIBLE
                    content.visibility = if (expanding) View.VISIBLE else View.GONE
                    toggle.text = if (expanding) "▲" else "▼"
                } catch (e: Exception) {
                    Log.e(TAG, "toggleSection: ${e.message}", e)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "bindCollapsibleSection: ${e.message}", e)
        }
    }

    private fun setupThemeVisualSettingsSteppers(tabView: View) {
        try {
            // The steppers need MainActivity for its settings and tab adapter. Under any other
            // host activity, the section is left unbound.
            val ma = appHost.activity as? MainActivity ?: return
            val prefs = ma.settingsPreferences
            val density = appHost.activity.resources.displayMetrics.density

            // Grid columns range from 1 to 4 with no suffix. The button height (40 to 120 dp),
            // border (0 to 4 dp) and spacing (0 to 16 dp) steppers follow the same pattern.
            bindStepper(
                tabView, ma,
                decId = R.id.themeGridColumnsDecBtn,
                incId = R.id.themeGridColumnsIncBtn,
                labelId = R.id.themeGridColumnsLabel,
                read = { prefs.getTabGridColumns() },
                write = { prefs.setTabGridColumns(it) },
                minValue = 1,
                maxValue = 4,
                suffix = ""
            )

            bindStepper(
                tabView, ma,
                decId = R.id.themeButtonHeightDecBtn,
                incId = R.id.themeButtonHeightIncBtn,
                labelId = R.id.themeButtonHeightLabel,
                read = { prefs.getTabButtonHeightDp() },
                write = { prefs.setTabButtonHeightDp(it) },
                minValue = 40,
                maxValue = 120,
                suffix = "dp"
            )

            bindStepper(
                tabView, ma,
                decId = R.id.themeButtonBorderDecBtn,
                incId = R.id.themeButtonBorderIncBtn,
                labelId = R.id.themeButtonBorderLabel,
                read = { prefs.getTabButtonBorderDp() },
                write = { prefs.setTabButtonBorderDp(it) },
                minValue = 0,
                maxValue = 4,
                suffix = "dp"
            )

            bindStepper(
                tabView, ma,
                decId = R.id.themeButtonSpacingDecBtn,
                incId = R.id.themeButtonSpacingIncBtn,
                labelId = R.id.themeButtonSpacingLabel,
                read = { prefs.getTabButtonSpacingDp() },
                write = { prefs.setTabButtonSpacingDp(it) },
                minValue = 0,
                maxValue = 16,
                suffix = "dp"
            )
        } catch (e: Exception) {
            Log.e(TAG, "setupThemeVisualSettingsSteppers: ${e.message}", e)
        }
    }

    /** Re-applies the stored column count to the main menu's tab grid. */
    private fun applyTabGridColumns(ma: MainActivity) {
        // Returns quietly when the grid is missing. Its layout manager is updated only when it is
        // a GridLayoutManager.
        val grid = ma.findViewById<RecyclerView>(R.id.tabGridRecyclerView) ?: return
        (grid.layoutManager as? GridLayoutManager)?.spanCount = appHost.settingsPreferences.getTabGridColumns()
    }

    /**
     * Each stepper moves one unit per tap within minValue to maxValue. At the bounds a tap does
     * nothing: with columns at 4, increase is ignored, and at 3 it writes 4. The label is re-read
     * after the write, so it shows the stored value.
     */
    private fun bindStepper(
        tabView: View,
        ma: MainActivity,
        decId: Int,
        incId: Int,
        labelId: Int,
        read: () -> Int,
        write: (Int) -> Unit,
        minValue: Int,
        maxValue: Int,
        suffix: String
    ) {
        val decBtn = tabView.findViewById<Button>(decId) ?: return
        val incBtn = tabView.findViewById<Button>(incId) ?: return
        val label = tabView.findViewById<TextView>(labelId) ?: return

        // The initial label combines the stored value and its unit suffix, for example "56dp".
        label.text = "${read()}$suffix"

        decBtn.setOnClickListener {
            try {
                val cur = read()
                if (cur > minValue) {
                    write(cur - 1)
                    label.text = "${read()}$suffix"
                    // Every stepper, not only the column one, refreshes the tab config adapter and
                    // re-applies the grid span count.
                    ma.tabConfigAdapter?.notifyDataSetChanged()
                    applyTabGridColumns(ma)
                }
            } catch (e: Exception) { Log.e("ThemeTab", "dec stepper: ${e.message}", e) }
        }
        incBtn.setOnClickListener {
            try {
                val cur = read()
                if (cur < maxValue) {
                    write(cur + 1)
                    label.text = "${read()}$suffix"
                    ma.tabConfigAdapter?.notifyDataSetChanged()
                    applyTabGridColumns(ma)
                }
            } catch (e: Exception) { Log.e("ThemeTab", "inc stepper: ${e.message}", e) }
        }
    }

    // ── Connection Status Section ─────────────────────────────────────

    private fun setupConnectionSection(tabView: View) {
        // The fields show the stored base URL and token. Edits are saved when a field loses focus
        // or when either test button is tapped.
        try {
            val baseUrlInput = tabView.findViewById<EditText>(R.id.themeConnBaseUrlDisplay) ?: return
            val tokenInput = tabView.findViewById<EditText>(R.id.themeConnToken) ?: return
            val testConnBtn = tabView.findViewById<Button>(R.id.themeConnTestConnectionBtn) ?: return
            val testAuthBtn = tabView.findViewById<Button>(R.id.themeConnTestAuthBtn) ?: return
            val resultText = tabView.findViewById<TextView>(R.id.themeConnTestResultText) ?: return

            baseUrlInput.setText(themePrefs.getBaseUrl())
            tokenInput.setText(themePrefs.getToken())

            // Saved only on focus loss. Text typed into a field that still has focus is not stored
            // until then or until a test button writes it.
            baseUrlInput.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) themePrefs.setBaseUrl(baseUrlInput.text.toString().trim())
            }
            tokenInput.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) themePrefs.setToken(tokenInput.text.toString().trim())
            }

            testConnBtn.setOnClickListener {
                // The base URL and token are saved explicitly because a field may still have focus,
                // and the focus listeners only write them when focus is lost.
                themePrefs.setBaseUrl(baseUrlInput.text.toString().trim())
                themePrefs.setToken(tokenInput.text.toString().trim())
                resultText.visibility = View.VISIBLE
                resultText.text = "Testing connection..."
                appHost.hostLifecycleScope.launch {
                    themePrefs.checkThemeHealth(resultText)
                }
            }

            // Writes both fields first, then asks the prefs for the token to send. An empty result
            // stops here with a hint and no request.
            testAuthBtn.setOnClickListener {
                themePrefs.setBaseUrl(baseUrlInput.text.toString().trim())
                themePrefs.setToken(tokenInput.text.toString().trim())
                val token = themePrefs.getTokenForRequest()
                if (token.isEmpty()) {
                    resultText.visibility = View.VISIBLE
                    resultText.text = "Enter a token first, then tap Test Auth."
                    return@setOnClickListener
                }
                resultText.visibility = View.VISIBLE
                resultText.text = "Testing auth..."
                appHost.hostLifecycleScope.launch {
                    // The test runs as a coroutine, and checkAuthHealth writes its outcome into
                    // resultText.
                    themePrefs.checkAuthHealth(resultText, token)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "setupConnectionSection: ${e.message}", e)
        }
    }

    /**
     * Reads a Material colour attribute from the activity's theme. It returns transparent when the
     * attribute is not defined.
     */
    internal fun resolveThemeColor(attr: Int): Int =
        MaterialColors.getColor(appHost.activity, attr, Color.TRANSPARENT)

    /**
     * The alpha byte is masked off and six upper-case hex digits are formatted with Locale.US. For
     * example, 0xFF1A73E8 becomes "#1A73E8".
     */
    private fun resolveThemeColorHex(attr: Int): String {
        val color = resolveThemeColor(attr)
        return String.format(Locale.US, "#%06X", 0xFFFFFF and color)
    }

    /**
     * Null or blank input returns the fallback. Anything else is trimmed and gets a '#' prefix
     * only if it lacks one: "1a73e8" becomes "#1a73e8", and "zz" becomes "#zz", since the content
     * is not checked.
     */
    private fun normalizeHexOrDefault(raw: String?, fallback: String): String {
        val s = raw?.trim().orEmpty()
        if (s.isEmpty()) return fallback
        return if (s.startsWith("#")) s else "#$s"
    }
}
