/*
 * Stores and reads the Theme Manager connection settings, the cached theme list, the selected
 * theme and its colors, and the app chrome options in one private SharedPreferences file. Each
 * string setting is trimmed and lowercased when written, and then checked against a fixed set of
 * allowed values. The getters check again and fall back to a default, so values written elsewhere
 * are also normalized. Colors are stored as "#AARRGGBB" hex strings, both under one active set of
 * keys and under per-theme cache keys, and are parsed back into ARGB ints. Building an instance
 * first runs a one-time copy of chrome options from the "settings_prefs" file; reading the tab
 * body profile can also write an inferred value.
 */
package com.fendalin.captureapp.theme

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import java.util.Locale

/**
 * Preferences for Theme Manager base URL, API token, theme list state, saved theme colors
 * and chrome settings.
 */
class ThemeManagerPreferences(context: Context) {

    /**
     * Holds the application context, so the preferences file is opened without keeping a reference
     * to a shorter-lived Context that was passed in.
     */
    private val appContext = context.applicationContext
    private val prefs: SharedPreferences =
        appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private val tag = "ThemeManagerPrefs"

    companion object {
        private const val PREFS_NAME = "theme_manager"
        private const val KEY_BASE_URL = "base_url"
        private const val KEY_API_TOKEN = "api_token"
        private const val KEY_THEME_LIST = "theme_list_json"
        private const val KEY_APPLY_ON_SELECTION = "apply_on_selection"
        private const val KEY_SELECTED_THEME_ID = "selected_theme_id"
        private const val KEY_SELECTED_THEME_VERSION = "selected_theme_version"

        private const val KEY_HEADER_NAV_STYLE = "chrome_header_nav_style"
        private const val KEY_TAB_SHELL_PRESET = "chrome_tab_shell_preset"
        private const val KEY_TAB_SHELL_OPT_WIDE_GAP = "chrome_tab_shell_opt_wide_gap"
        private const val KEY_TAB_SHELL_OPT_PROMINENT_CARDS = "chrome_tab_shell_opt_prominent_cards"
        private const val KEY_TAB_SHELL_OPT_DENSE_TOOLBAR = "chrome_tab_shell_opt_dense_toolbar"
        private const val KEY_TOOL_SCREEN_TOOLBAR_NAV = "chrome_tool_screen_toolbar_nav"
        /**
         * Flag set at the end of the first migration run, so later constructions skip the copy.
         */
        private const val KEY_CHROME_MIGRATED_V1 = "chrome_migrated_from_settings_v1"
        private const val KEY_MAIN_HEADER_TITLE_MODE = "chrome_main_header_title_mode"
        private const val KEY_TOOL_TOOLBAR_TITLE_MODE = "chrome_tool_toolbar_title_mode"
        private const val KEY_CHROME_LAYOUT_VARIANT = "chrome_layout_variant"
        private const val KEY_MAIN_HEADER_VISIBLE = "chrome_main_header_visible"
        private const val KEY_MAIN_MENU_VISIBLE = "chrome_main_menu_visible"
        private const val KEY_TAB_BODY_CONTENT_PROFILE = "chrome_tab_body_content_profile"
        private const val KEY_MAIN_SEARCH_VISIBLE = "chrome_main_search_visible"
        private const val KEY_MAIN_HEADER_CHROME_PROFILE = "chrome_main_header_chrome_profile"

        /** [mainHeaderChromeProfile] */
        const val HEADER_CHROME_LEGACY = "legacy"
        const val HEADER_CHROME_MODERN = "modern"

        const val CHROME_LAYOUT_STANDARD = "standard"
        const val CHROME_LAYOUT_COMPACT = "compact"
        const val CHROME_LAYOUT_SPACIOUS = "spacious"

        /** [tabBodyContentProfile] values; paired with TAB_SHELL_* presets. */
        const val TAB_BODY_NEW_RHYTHM = "new_rhythm"
        const val TAB_BODY_LEGACY_RHYTHM = "legacy_rhythm"

        /** [tabShellPreset] values. */
        const val TAB_SHELL_UNIFORM = "uniform"
        const val TAB_SHELL_ACTIVITY = "activity"
        const val TAB_SHELL_DEVICES = "devices"
        const val TAB_SHELL_CUSTOM = "custom"

        const val MAIN_HEADER_APP_NAME = "app_name"
        const val MAIN_HEADER_CURRENT_TAB = "current_tab"
        const val MAIN_HEADER_BOTH = "both"
        const val MAIN_HEADER_CUSTOM = "custom"

        const val TOOL_TITLE_SCREEN = "screen"
        const val TOOL_TITLE_APP = "app"
        const val TOOL_TITLE_BOTH = "both"

        /**
         * Values accepted for headerNavStyle. Anything else is read back or written as
         * "main_menu".
         */
        private val ALLOWED_HEADER_NAV = setOf("main_menu", "back_with_menu", "back_only")
        private val ALLOWED_MAIN_HEADER_TITLE = setOf(MAIN_HEADER_APP_NAME, MAIN_HEADER_CURRENT_TAB, MAIN_HEADER_BOTH, MAIN_HEADER_CUSTOM)
        private val ALLOWED_TOOL_TITLE = setOf(TOOL_TITLE_SCREEN, TOOL_TITLE_APP, TOOL_TITLE_BOTH)
        private val ALLOWED_CHROME_LAYOUT = setOf(CHROME_LAYOUT_STANDARD, CHROME_LAYOUT_COMPACT, CHROME_LAYOUT_SPACIOUS)

        /**
         * The eight color names read by getAllSavedColors and getPerThemeColors and removed by
         * clearSavedColors. Colors saved under any other name are stored but never returned by
         * those methods.
         */
        private val THEME_COLOR_KEYS = listOf(
            "bg", "surface", "text", "text_muted", "accent", "border", "focus_ring", "shadow"
        )

        /** Tool screen toolbar navigation modes. */
        const val TOOLBAR_NAV_UP = "up"
        const val TOOLBAR_NAV_NONE = "none"
    }

    /**
     * Runs on every construction, but it returns at once once the migration flag is set.
     */
    init {
        migrateChromeFromSettingsIfNeeded()
    }

    /**
     * Copies only the keys that exist in "settings_prefs", with their raw values; the getters
     * normalize them later. The flag is written in the same edit even when nothing is copied, so a
     * key added to "settings_prefs" after that point is never picked up. apply() updates the
     * in-memory map at once, so getters called right after construction see the copied values.
     */
    private fun migrateChromeFromSettingsIfNeeded() {
        if (prefs.getBoolean(KEY_CHROME_MIGRATED_V1, false)) return
        val sp = appContext.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE)
        prefs.edit().apply {
            if (sp.contains("header_nav_style")) {
                putString(KEY_HEADER_NAV_STYLE, sp.getString("header_nav_style", "main_menu") ?: "main_menu")
            }
            if (sp.contains("tab_shell_preset")) {
                putString(KEY_TAB_SHELL_PRESET, sp.getString("tab_shell_preset", "uniform") ?: "uniform")
            }
            if (sp.contains("tab_shell_opt_wide_gap")) {
                putBoolean(KEY_TAB_SHELL_OPT_WIDE_GAP, sp.getBoolean("tab_shell_opt_wide_gap", false))
            }
            if (sp.contains("tab_shell_opt_prominent_cards")) {
                putBoolean(KEY_TAB_SHELL_OPT_PROMINENT_CARDS, sp.getBoolean("tab_shell_opt_prominent_cards", false))
            }
            if (sp.contains("tab_shell_opt_dense_toolbar")) {
                putBoolean(KEY_TAB_SHELL_OPT_DENSE_TOOLBAR, sp.getBoolean("tab_shell_opt_dense_toolbar", false))
            }
            if (sp.contains("tool_screen_toolbar_nav")) {
                putString(
                    KEY_TOOL_SCREEN_TOOLBAR_NAV,
                    sp.getString("tool_screen_toolbar_nav", TOOLBAR_NAV_UP) ?: TOOLBAR_NAV_UP
                )
            }
            putBoolean(KEY_CHROME_MIGRATED_V1, true)
        }.apply()
    }

    /**
     * A stored empty or blank value, including the "" that setBaseUrl(null) writes, falls back to
     * the built-in default, so this never returns an empty string.
     */
    fun getBaseUrl(): String {
        val raw = prefs.getString(KEY_BASE_URL, null)?.trim().orEmpty()
        return if (raw.isEmpty()) "https://themes.example/tools/theme_manager" else raw
    }

    fun setBaseUrl(url: String?) {
        prefs.edit().putString(KEY_BASE_URL, url?.trim() ?: "").apply()
    }

    fun getToken(): String =
        prefs.getString(KEY_API_TOKEN, null)?.trim().orEmpty()

    /**
     * A null token is stored as "", which getToken returns as empty.
     */
    fun setToken(token: String?) {
        prefs.edit().putString(KEY_API_TOKEN, token?.trim() ?: "").apply()
    }

    /**
     * Token normalized for the Authorization header: trimmed and without leading "Bearer " so we never send "Bearer Bearer &lt;token&gt;".
     * Use this when building requests.
     */
    fun getTokenForRequest(): String {
        // Strips one case-insensitive "Bearer " prefix. For example, "bearer abc" becomes "abc",
        // and "Bearer  abc" (two spaces) gives " abc" after substring(7), which is then trimmed to
        // "abc".
        var t = getToken()
        if (t.uppercase(Locale.US).startsWith("BEARER ")) {
            t = t.substring(7).trim()
        }
        return t
    }

    /** Selected theme id from Theme Manager. Empty if none chosen. */
    fun getSelectedThemeId(): String =
        prefs.getString(KEY_SELECTED_THEME_ID, null)?.trim().orEmpty()

    /** Version of the selected theme when applied. Defaults to "1.0.0". */
    fun getSelectedThemeVersion(): String =
        prefs.getString(KEY_SELECTED_THEME_VERSION, "1.0.0")?.trim() ?: "1.0.0"

    /** Store which theme id and version the user selected from Theme Manager. */
    fun setSelectedTheme(themeId: String?, version: String?) {
        // A null id is stored as "", so getSelectedThemeId is empty. A null version is stored as
        // "1.0.0", but an empty version is kept as "", and the getter returns it unchanged.
        prefs.edit()
            .putString(KEY_SELECTED_THEME_ID, themeId?.trim() ?: "")
            .putString(KEY_SELECTED_THEME_VERSION, version?.trim() ?: "1.0.0")
            .apply()
    }

    /** True if a theme has been selected from Theme Manager and its colors are saved. */
    fun hasThemeManagerThemeActive(): Boolean =
        getSelectedThemeId().isNotEmpty() && hasSavedColors()

    /** API token for display: "****" + last 4 chars, or "****" if short, or "" if empty. */
    fun getTokenDisplayMasked(): String {
        // For example, "abcdefgh" gives "****efgh", and "abcd" gives "****", so a token of four or
        // fewer characters is never shown.
        val t = getToken()
        if (t.isEmpty()) return ""
        if (t.length <= 4) return "****"
        return "****" + t.takeLast(4)
    }

    /** Cached theme list JSON. Defaults to "[]". */
    var themeListJson: String
        get() = prefs.getString(KEY_THEME_LIST, "[]") ?: "[]"
        set(json) {
            // The JSON is stored trimmed but not checked, so a stored "" is returned as "" rather
            // than the "[]" default.
            prefs.edit().putString(KEY_THEME_LIST, json.trim()).apply()
        }

    /** Whether selecting a theme applies it right away. Default true. */
    var applyOnSelection: Boolean
        get() = prefs.getBoolean(KEY_APPLY_ON_SELECTION, true)
        set(value) {
            prefs.edit().putBoolean(KEY_APPLY_ON_SELECTION, value).apply()
        }

    /** [ALLOWED_HEADER_NAV]: main_menu | back_with_menu | back_only */
    var headerNavStyle: String
        get() {
            // A stored value outside the allowed set, such as one copied raw by the migration,
            // reads back as "main_menu".
            val v = prefs.getString(KEY_HEADER_NAV_STYLE, "main_menu")?.trim()?.lowercase(Locale.ROOT) ?: "main_menu"
            return if (v in ALLOWED_HEADER_NAV) v else "main_menu"
        }
        set(style) {
            val v = style.trim().lowercase(Locale.ROOT)
            prefs.edit().putString(
                KEY_HEADER_NAV_STYLE,
                if (v in ALLOWED_HEADER_NAV) v else "main_menu"
            ).apply()
        }

    /** [TAB_SHELL_UNIFORM] | [TAB_SHELL_ACTIVITY] | [TAB_SHELL_DEVICES] | [TAB_SHELL_CUSTOM] */
    var tabShellPreset: String
        get() {
            // Both accessors map input such as " Devices " to "devices". Any unknown, null or
            // empty value becomes "uniform".
            val v = prefs.getString(KEY_TAB_SHELL_PRESET, "uniform")?.trim()?.lowercase(Locale.ROOT)
            return when (v) {
                "activity" -> "activity"
                "devices" -> "devices"
                "custom" -> "custom"
                else -> "uniform"
            }
        }
        set(mode) {
            val v = mode.trim().lowercase(Locale.ROOT)
            prefs.edit().putString(
                KEY_TAB_SHELL_PRESET,
                when (v) {
                    "activity" -> "activity"
                    "devices" -> "devices"
                    "custom" -> "custom"
                    else -> "uniform"
                }
            ).apply()
        }

    var tabShellOptWideGap: Boolean
        get() = prefs.getBoolean(KEY_TAB_SHELL_OPT_WIDE_GAP, false)
        set(on) { prefs.edit().putBoolean(KEY_TAB_SHELL_OPT_WIDE_GAP, on).apply() }

    var tabShellOptProminentCards: Boolean
        get() = prefs.getBoolean(KEY_TAB_SHELL_OPT_PROMINENT_CARDS, false)
        set(on) { prefs.edit().putBoolean(KEY_TAB_SHELL_OPT_PROMINENT_CARDS, on).apply() }

    var tabShellOptDenseToolbar: Boolean
        get() = prefs.getBoolean(KEY_TAB_SHELL_OPT_DENSE_TOOLBAR, false)
        set(on) { prefs.edit().putBoolean(KEY_TAB_SHELL_OPT_DENSE_TOOLBAR, on).apply() }

    /** Tool screen toolbar nav: [TOOLBAR_NAV_UP] | [TOOLBAR_NAV_NONE]. */
    var toolScreenToolbarNavMode: String
        get() {
            // Only "none" (in any case) selects no navigation. Every other value, including a
            // missing key, means "up".
            val v = prefs.getString(KEY_TOOL_SCREEN_TOOLBAR_NAV, TOOLBAR_NAV_UP)?.trim()?.lowercase(Locale.ROOT)
            return if (v == TOOLBAR_NAV_NONE) TOOLBAR_NAV_NONE else TOOLBAR_NAV_UP
        }
        set(mode) {
            val v = mode.trim().lowercase(Locale.ROOT)
            prefs.edit().putString(KEY_TOOL_SCREEN_TOOLBAR_NAV,
                when (v) {
                    "none" -> "none"
                    else -> "up"
                }).apply()
        }

    /** Main header title: [MAIN_HEADER_APP_NAME] | [MAIN_HEADER_CURRENT_TAB] | [MAIN_HEADER_BOTH] | [MAIN_HEADER_CUSTOM] */
    var mainHeaderTitleMode: String
        get() {
            // Both accessors fall back to "both" for unknown input. Stored values are normalized
            // on each read.
            val v = prefs.getString(KEY_MAIN_HEADER_TITLE_MODE, MAIN_HEADER_BOTH)?.trim()?.lowercase(Locale.ROOT) ?: MAIN_HEADER_BOTH
            return if (v in ALLOWED_MAIN_HEADER_TITLE) v else MAIN_HEADER_BOTH
        }
        set(mode) {
            val v = mode.trim().lowercase(Locale.ROOT)
            prefs.edit().putString(KEY_MAIN_HEADER_TITLE_MODE, if (v in ALLOWED_MAIN_HEADER_TITLE) v else MAIN_HEADER_BOTH).apply()
        }

    /** Tool screen top bar: [TOOL_TITLE_SCREEN] | [TOOL_TITLE_APP] | [TOOL_TITLE_BOTH] */
    var toolToolbarTitleMode: String
        get() {
            val v = prefs.getString(KEY_TOOL_TOOLBAR_TITLE_MODE, TOOL_TITLE_BOTH)?.trim()?.lowercase(Locale.ROOT) ?: TOOL_TITLE_BOTH
            return if (v in ALLOWED_TOOL_TITLE) v else TOOL_TITLE_BOTH
        }
        set(mode) {
            val v = mode.trim().lowercase(Locale.ROOT)
            prefs.edit().putString(KEY_TOOL_TOOLBAR_TITLE_MODE, if (v in ALLOWED_TOOL_TITLE) v else TOOL_TITLE_BOTH).apply()
        }

    /** Chrome layout variant: [CHROME_LAYOUT_STANDARD] | [CHROME_LAYOUT_COMPACT] | [CHROME_LAYOUT_SPACIOUS] */
    var chromeLayoutVariant: String
        get() {
            val v = prefs.getString(KEY_CHROME_LAYOUT_VARIANT, CHROME_LAYOUT_STANDARD)?.trim()?.lowercase(Locale.ROOT) ?: CHROME_LAYOUT_STANDARD
            return if (v in ALLOWED_CHROME_LAYOUT) v else CHROME_LAYOUT_STANDARD
        }
        set(variant) {
            val v = variant.trim().lowercase(Locale.ROOT)
            prefs.edit().putString(KEY_CHROME_LAYOUT_VARIANT, if (v in ALLOWED_CHROME_LAYOUT) v else CHROME_LAYOUT_STANDARD).apply()
        }

    /** [HEADER_CHROME_LEGACY] default; or [HEADER_CHROME_MODERN]. */
    var mainHeaderChromeProfile: String
        get() {
            // A missing key defaults to legacy. The setter stores modern only for an exact match
            // and legacy otherwise.
            val v = prefs.getString(KEY_MAIN_HEADER_CHROME_PROFILE, null)?.trim()?.lowercase(Locale.ROOT) ?: HEADER_CHROME_LEGACY
            // Both the getter and the setter accept only "modern" or "legacy". An unknown value,
            // such as "new", reads and writes as legacy.
            return if (v == HEADER_CHROME_MODERN || v == HEADER_CHROME_LEGACY) v else HEADER_CHROME_LEGACY
        }
        set(profile) {
            val v = profile.trim().lowercase(Locale.ROOT)
            prefs.edit().putString(
                KEY_MAIN_HEADER_CHROME_PROFILE,
                if (v == HEADER_CHROME_MODERN) HEADER_CHROME_MODERN else HEADER_CHROME_LEGACY
            ).apply()
        }

    /** Main header visibility. Default on. */
    var isMainHeaderVisible: Boolean
        get() = prefs.getBoolean(KEY_MAIN_HEADER_VISIBLE, true)
        set(visible) { prefs.edit().putBoolean(KEY_MAIN_HEADER_VISIBLE, visible).apply() }

    /** Main menu visibility. Default on. */
    var isMainMenuVisible: Boolean
        get() = prefs.getBoolean(KEY_MAIN_MENU_VISIBLE, true)
        set(visible) { prefs.edit().putBoolean(KEY_MAIN_MENU_VISIBLE, visible).apply() }

    /** Main search visibility. Default off. */
    var isMainSearchVisible: Boolean
        get() = prefs.getBoolean(KEY_MAIN_SEARCH_VISIBLE, false)
        set(visible) { prefs.edit().putBoolean(KEY_MAIN_SEARCH_VISIBLE, visible).apply() }

    /**
     * [TAB_BODY_NEW_RHYTHM] | [TAB_BODY_LEGACY_RHYTHM]; see [syncTabBodyProfileFromTabShellPreset] after external prefs edits.
     * Setting it also sets the matching tab shell preset and the standard chrome layout.
     */
    var tabBodyContentProfile: String
        get() {
            // On the first read with no stored profile, this writes the profile inferred from the
            // preset. Later changes to the preset therefore no longer change this value until
            // syncTabBodyProfileFromTabShellPreset runs.
            migrateTabBodyProfileIfNeeded()
            val v = prefs.getString(KEY_TAB_BODY_CONTENT_PROFILE, null)?.trim()?.lowercase(Locale.ROOT).orEmpty()
            if (v == TAB_BODY_NEW_RHYTHM || v == TAB_BODY_LEGACY_RHYTHM) return v
            return inferTabBodyProfileFromPreset()
        }
        set(profile) {
            val p = profile.trim().lowercase(Locale.ROOT)
            // Only "legacy_rhythm" is kept; any other input, including an empty string, becomes
            // "new_rhythm".
            val v = if (p == TAB_BODY_LEGACY_RHYTHM) TAB_BODY_LEGACY_RHYTHM else TAB_BODY_NEW_RHYTHM
            prefs.edit().putString(KEY_TAB_BODY_CONTENT_PROFILE, v).apply()
            // Each branch goes through the validating setters, so it makes two more separate
            // apply() writes. new_rhythm pairs with the devices preset and legacy_rhythm with
            // uniform; both reset the layout to standard.
            if (v == TAB_BODY_NEW_RHYTHM) {
                tabShellPreset = TAB_SHELL_DEVICES
                chromeLayoutVariant = CHROME_LAYOUT_STANDARD
            } else {
                tabShellPreset = TAB_SHELL_UNIFORM
                chromeLayoutVariant = CHROME_LAYOUT_STANDARD
            }
        }

    /**
     * Call after writing [KEY_TAB_SHELL_PRESET] outside [tabBodyContentProfile].
     * Keeps stored profile aligned when preset is not [TAB_SHELL_CUSTOM].
     */
    fun syncTabBodyProfileFromTabShellPreset() {
        // The preset getter always returns one of the four presets, so each case is covered. For
        // example, a raw "Activity" written elsewhere reads as "activity" and stores new_rhythm,
        // while custom keeps whatever profile is stored.
        when (tabShellPreset) {
            TAB_SHELL_DEVICES, TAB_SHELL_ACTIVITY ->
                prefs.edit().putString(KEY_TAB_BODY_CONTENT_PROFILE, TAB_BODY_NEW_RHYTHM).apply()
            TAB_SHELL_UNIFORM ->
                prefs.edit().putString(KEY_TAB_BODY_CONTENT_PROFILE, TAB_BODY_LEGACY_RHYTHM).apply()
            TAB_SHELL_CUSTOM -> { /* manual tab body profile */ }
        }
    }

    /**
     * Activity and devices map to new_rhythm. Uniform and custom both map to legacy_rhythm.
     */
    private fun inferTabBodyProfileFromPreset(): String =
        when (tabShellPreset) {
            TAB_SHELL_DEVICES, TAB_SHELL_ACTIVITY -> TAB_BODY_NEW_RHYTHM
            else -> TAB_BODY_LEGACY_RHYTHM
        }

    private fun migrateTabBodyProfileIfNeeded() {
        // A stored empty string still counts as present, so no migration happens. The getter then
        // falls through to inferring the profile without storing it.
        if (prefs.contains(KEY_TAB_BODY_CONTENT_PROFILE)) return
        prefs.edit().putString(KEY_TAB_BODY_CONTENT_PROFILE, inferTabBodyProfileFromPreset()).apply()
    }

    /** Check if saved theme colors exist. */
    fun hasSavedColors(): Boolean =
        prefs.contains(colorKey("bg"))

    /** Get saved color for the given theme_manager key. */
    fun getSavedColor(key: String): Int? {
        // Returns null both when the key is absent and when the stored text is not 6 or 8 hex
        // digits.
        val hex = prefs.getString(colorKey(key), null) ?: return null
        return parseHexColor(hex)
    }

    /** Get all saved colors. Returns empty map if no saved theme. */
    fun getAllSavedColors(): Map<String, Int> {
        val out = mutableMapOf<String, Int>()
        for (k in THEME_COLOR_KEYS) {
            // Colors that cannot be parsed are left out, so the map can hold fewer than eight
            // entries.
            getSavedColor(k)?.let { out[k] = it }
        }
        return out
    }

    /** Store colors from a theme (Theme Manager key -> color int). */
    fun setSavedColors(colorMap: Map<String, Int>) {
        // Only the names in colorMap are written. Names already stored from an earlier theme that
        // are missing from the new map keep their old values. For example, 0xFF112233.toInt() is
        // stored as "#FF112233".
        prefs.edit().apply {
            colorMap.forEach { (k, v) ->
                putString(colorKey(k), "#%08X".format(v))
            }
        }.apply()
    }

    /** Clear saved theme colors. */
    fun clearSavedColors() {
        prefs.edit().apply {
            // Removes only the eight known names. Colors saved under other names, and per-theme
            // cache entries, stay in place.
            for (k in THEME_COLOR_KEYS) remove(colorKey(k))
        }.apply()
    }

    /** Cache colors for a theme ID. */
    fun setPerThemeColors(themeId: String, colorMap: Map<String, Int>) {
        // An empty id writes nothing, and getPerThemeColors returns an empty map for it.
        if (themeId.isEmpty()) return
        // Any character outside letters, digits, '.', '_' and '-' becomes '_' so the id is usable
        // inside a key name. "a/b" and "a:b" both map to "a_b". getPerThemeColors applies the
        // same mapping.
        val safeId = themeId.replace(Regex("[^a-zA-Z0-9._-]"), "_")
        // The key joins the sanitized id with the color name. For example, id "dark/blue" and
        // color "bg" give "theme_cached_dark_blue_bg".
        prefs.edit().apply {
            colorMap.forEach { (k, v) ->
                putString("theme_cached_${safeId}_$k", "#%08X".format(v))
            }
        }.apply()
    }

    /** Get cached colors for a theme ID. Empty if no cached colors exist. */
    fun getPerThemeColors(themeId: String): Map<String, Int> {
        if (themeId.isEmpty()) return emptyMap()
        // Uses the same sanitizing as setPerThemeColors. Ids that differ only in replaced
        // characters read and overwrite the same cache entries.
        val safeId = themeId.replace(Regex("[^a-zA-Z0-9._-]"), "_")
        val out = mutableMapOf<String, Int>()
        for (k in THEME_COLOR_KEYS) {
            // Only the eight known color names are looked up. Missing entries are skipped, so a
            // partly cached theme returns a partial map.
            val hex = prefs.getString("theme_cached_${safeId}_$k", null) ?: continue
            try {
                parseHexColor(hex)?.let { out[k] = it }
            } catch (_: Exception) {
                // Skip invalid colors
            }
        }
        return out
    }

    /** Validate base URL: empty, or an http/https URL. */
    fun isBaseUrlValid(): Boolean {
        // getBaseUrl substitutes the default for blank values before this check runs.
        val u = getBaseUrl()
        if (u.isEmpty()) return true
        return try {
            val uri = Uri.parse(u)
            uri.scheme != null && (uri.scheme == "http" || uri.scheme == "https")
        } catch (e: Exception) {
            Log.w(tag, "Invalid base URL: ${e.message}")
            false
        }
    }

    /**
     * For example, "bg" maps to the key "theme_manager_bg". This is the prefix used for the active
     * color set.
     */
    private fun colorKey(name: String) = "theme_manager_$name"

    /**
     * Six digits get full alpha: "112233" becomes 0xFF112233. Eight digits are read as AARRGGBB
     * through a Long and then narrowed, so "80112233" keeps its 32 bits as a negative Int. Any
     * other length, or a non-hex character, returns null.
     */
    private fun parseHexColor(hex: String): Int? {
        val s = hex.trim().removePrefix("#")
        if (s.length != 6 && s.length != 8) return null
        return try {
            var c = s.toLong(16).toInt()
            if (s.length == 6) c = c or 0xFF000000.toInt()
            c
        } catch (_: Exception) {
            null
        }
    }
}
