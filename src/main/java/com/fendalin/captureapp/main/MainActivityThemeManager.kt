/*
 * Keeps the current theme mode as a string and routes every theme change through
 * applyThemeToActivity(), which logs the name it receives. The mode starts as "auto", and
 * initialize() sets it to "auto" again before applying it. changeTheme() accepts any string
 * without checking it. On a system configuration change the night-mode flag is decoded and logged,
 * and the theme is re-applied only while the mode is exactly "auto", so an explicit theme set
 * through changeTheme() stays in place.
 */
package com.fendalin.captureapp.main

import android.content.res.Configuration
import androidx.appcompat.app.AppCompatActivity
import com.fendalin.captureapp.architecture.ComponentManager
import com.fendalin.captureapp.host.AppHost

class MainActivityThemeManager(
    val host: AppHost
) : ComponentManager {

    private val TAG = "ThemeManager"
    private val activity: AppCompatActivity = host.activity

    /**
     * Holds any string passed to changeTheme(); only the exact value "auto" has a meaning
     * elsewhere in this class.
     */
    private var currentThemeMode = "auto"

    override fun initialize() {
        try {
            applyInitialTheme()
            host.sendLog("✅ ThemeManager initialized", "debug")
        } catch (e: Exception) {
            host.sendLog("❌ ThemeManager init error: ${e.message}", "error")
            throw e
        }
    }

    override fun cleanup() {
        host.sendLog("✅ ThemeManager cleaned up", "debug")
    }

    // ============================================
    // THEME MANAGEMENT
    // ============================================

    private fun applyInitialTheme() {
        try {
            currentThemeMode = "auto"
            applyThemeToActivity(currentThemeMode)
            host.sendLog("Initial theme applied: $currentThemeMode", "debug")
        } catch (e: Exception) {
            host.sendLog("Error applying initial theme: ${e.message}", "error")
        }
    }

    fun onSystemConfigurationChanged(newConfig: Configuration) {
        try {
            // Masks uiMode down to its night bits. Only UI_MODE_NIGHT_YES counts as dark, so
            // UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED both give false.
            val isDarkMode = (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

            // isDarkMode feeds only this log; the re-apply below passes the mode name, not the
            // night flag.
            host.sendLog("System config changed: isDarkMode=$isDarkMode", "debug")

            // Re-apply theme if in auto mode
            if (currentThemeMode == "auto") {
                applyThemeToActivity(currentThemeMode)
            }
        } catch (e: Exception) {
            host.sendLog("Error handling configuration change: ${e.message}", "error")
        }
    }

    /**
     * Change theme for the entire MainActivity
     * @param themeName The theme to apply
     */
    fun changeTheme(themeName: String) {
        try {
            // The name is stored before it is applied, so later configuration changes see it. For
            // example, "dark" or even "Auto" stops the re-apply in onSystemConfigurationChanged(),
            // because that comparison is case-sensitive.
            currentThemeMode = themeName

            // Apply theme to activity
            applyThemeToActivity(themeName)

            host.sendLog("Theme changed to: $themeName", "info")

        } catch (e: Exception) {
            host.sendLog("Error changing theme: ${e.message}", "error")
        }
    }

    /**
     * Apply theme to the activity itself
     * @param themeName The theme to apply
     */
    private fun applyThemeToActivity(themeName: String) {
        try {
            host.sendLog("Theme applied to activity: $themeName", "debug")
        } catch (e: Exception) {
            host.sendLog("Error applying theme to activity: ${e.message}", "error")
        }
    }

    /**
     * Returns the stored name as given, not a resolved light or dark value.
     */
    fun getCurrentTheme(): String = currentThemeMode
}
