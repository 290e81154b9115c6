/*
 * Reads saved preferences and layers style overlays onto the activity theme in three passes
 * (tab-shell preset, layout variant, header profile); each applyStyle call forces its values, so
 * later overlays win where attributes overlap.
 */
package com.fendalin.captureapp.theme

import android.app.Activity
import com.fendalin.captureapp.R

/**
 * Накладывает на тему активности стили оболочки вкладок, раскладки и шапки
 * согласно сохранённым настройкам.
 */
object FttTabShellTheme {
    fun applyNow(activity: Activity) {
        val prefs = ThemeManagerPreferences(activity)
        // Unrecognised preset values add no tab-shell overlay, while "custom" replaces the single
        // preset overlay with separately toggled add-ons.
        when (prefs.tabShellPreset) {
            "activity" ->
                activity.theme.applyStyle(R.style.FttTabShellActivityOverlay, true)
            "devices" ->
                activity.theme.applyStyle(R.style.FttTabShellDevicesOverlay, true)
            "custom" -> applyCustomAddons(activity, prefs)
            else -> Unit
        }
        when (prefs.chromeLayoutVariant) {
            "compact" ->
                activity.theme.applyStyle(R.style.FttChromeLayoutCompactOverlay, true)
            "spacious" ->
                activity.theme.applyStyle(R.style.FttChromeLayoutSpaciousOverlay, true)
            else -> Unit
        }
        // Exactly one header overlay is always applied; any value other than "modern" gets legacy.
        if (prefs.mainHeaderChromeProfile == "modern") {
            activity.theme.applyStyle(R.style.FttHeaderChromeModernOverlay, true)
        } else {
            activity.theme.applyStyle(R.style.FttHeaderChromeLegacyOverlay, true)
        }
    }

    /**
     * Each flag is checked on its own, so zero to three overlays stack in this order.
     */
    private fun applyCustomAddons(activity: Activity, prefs: ThemeManagerPreferences) {
        if (prefs.tabShellOptWideGap) {
            activity.theme.applyStyle(R.style.FttTabShellOptWideGapOverlay, true)
        }
        if (prefs.tabShellOptProminentCards) {
            activity.theme.applyStyle(R.style.FttTabShellOptProminentOverlay, true)
        }
        if (prefs.tabShellOptDenseToolbar) {
            activity.theme.applyStyle(R.style.FttTabShellOptDenseToolbarOverlay, true)
        }
    }
}
