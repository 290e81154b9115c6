/*
 * Fetches the theme list from the remote API on the IO dispatcher, then merges it into the
 * controller's cached list, saves the merged list as JSON, refreshes the list UI and starts
 * preview-color prefetching. Success and failure both report through the result text, the logger
 * and the app host.
 */
package com.fendalin.captureapp.tabs

import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.theme.ThemeManagerApiClient
import com.fendalin.captureapp.theme.ThemeManagerPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ThemeTabController.loadThemesFromApi(
    prefs: ThemeManagerPreferences,
    existingIds: Set<String>,
) {
    val result = withContext(Dispatchers.IO) {
        // An empty token is passed as null rather than as an empty string.
        ThemeManagerApiClient.getThemes(prefs.getBaseUrl(), prefs.getTokenForRequest().takeIf { it.isNotEmpty() })
    }

    when (result) {
        is ThemeManagerApiClient.ThemesResult.Success -> {
            // Themes whose ids were not already known before this load
            val newThemes = result.themes.filter { it.id !in existingIds }
            // The merge works on a copy of the current list and replaces the list as a whole.
            // newThemes is counted against the caller's existingIds, not against this list.
            themeList = mergeThemeLists(themeList.toList(), result.themes).toMutableList()
            prefs.themeListJson = themeListToJson(themeList)
            refreshThemeListUi()
            prefetchMissingThemePreviewColors(themeList)
            val msg = when {
                newThemes.isEmpty() ->
                    "No new themes (${themeList.size} cached). Tap a theme to view."

                else ->
                    "Added ${newThemes.size} new; ${themeList.size} total. " +
                        if (prefs.applyOnSelection) "Tap to apply." else "Use Apply button."
            }
            themeApplyResultText.text = msg
            AppLogger.info("ThemeTabController", "Loaded ${result.themes.size} from API; ${newThemes.size} new; ${themeList.size} total")
            appHost.sendLog("Theme: loaded ${newThemes.size} new themes", "success")
        }
        is ThemeManagerApiClient.ThemesResult.Error -> {
            themeApplyResultText.text = "Error: ${result.message}"
            AppLogger.info("ThemeTabController", "Load themes failed: ${result.message}")
            appHost.sendLog("Theme: load failed - ${result.message}", "error")
        }
    }
}
