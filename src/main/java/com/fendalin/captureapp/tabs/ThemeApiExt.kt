/*
 * Extension functions on ThemeTabController that keep the theme picker, colour previews and theme
 * applying in step, with themeList and themePrefs as shared state. Theme lists move as JSON arrays
 * of {id, version}, are parsed, merged with API results and rendered by refreshThemeListUi. That
 * function builds display items from per-theme cached colours, or from the last applied colours
 * for the active theme. Prefetching and applying both fetch CSS payloads inside withContext, parse
 * them with CssThemeParser, then update the status text and refresh the list.
 */
package com.fendalin.captureapp.tabs

import android.widget.ArrayAdapter
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.theme.CssThemeParser
import com.fendalin.captureapp.theme.ThemeApplyCoordinator
import com.fendalin.captureapp.theme.ThemeDisplayItem
import com.fendalin.captureapp.theme.ThemeManagerApiClient
import com.fendalin.captureapp.util.TimedOperationLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** Rebuild the theme spinner and theme list from the in-memory theme list. */
internal fun ThemeTabController.refreshThemeListUi() {
    // Labels look like "dark (1.2.0)". The previous selection is matched by this exact label, so a
    // changed version makes the match fail and falls back to the active theme.
    val labels = themeList.map { "${it.id} (${it.version})" }
    // This is read before the adapter is replaced, because afterwards selectedItem would come from
    // the new adapter.
    val previousLabel = themeSpinner.selectedItem as? String
    themeSpinner.adapter = ArrayAdapter(appHost.activity, android.R.layout.simple_spinner_item, labels).apply {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
    // Selection keeps the previously selected theme, else the active theme, else the first theme.
    val restoreIndex = previousLabel?.let { labels.indexOf(it) }?.takeIf { it >= 0 }
        ?: themeList.indexOfFirst { it.id == themePrefs.getSelectedThemeId() }.coerceAtLeast(0)
    themeSpinner.setSelection(restoreIndex)
    // If themeListAdapter is null, only the spinner is rebuilt.
    themeListAdapter?.updateList(buildThemeDisplayList())
    // Theme list is always visible; dropdown container is hidden only when apply-on-selection is ON
    themeListRecyclerView.visibility = android.view.View.VISIBLE
    themeDropdownContainer.visibility = if (themePrefs.applyOnSelection) android.view.View.GONE else android.view.View.VISIBLE
}

/**
 * For themes without cached per-theme colors, fetch the CSS payload once, parse it and cache
 * the colors so the list can show previews.
 */
internal fun ThemeTabController.prefetchMissingThemePreviewColors(items: List<ThemeManagerApiClient.ThemeItem>) {
    // An empty input returns early and launches no coroutine.
    if (items.isEmpty()) return
    appHost.hostLifecycleScope.launch {
        val fetched = withContext(Dispatchers.IO) {
            var n = 0
            // An empty token becomes null, so the request is sent without one.
            val token = themePrefs.getTokenForRequest().takeIf { it.isNotEmpty() }
            for (item in items) {
                // Themes that already have cached colours are skipped, so a theme is fetched only
                // until a non-empty parse is stored.
                if (themePrefs.getPerThemeColors(item.id).isNotEmpty()) continue
                when (val result = ThemeManagerApiClient.getPayloadCss(
                    themePrefs.getBaseUrl(),
                    item.id,
                    item.version,
                    token,
                )) {
                    is ThemeManagerApiClient.PayloadResult.Success -> {
                        val colors = CssThemeParser.parse(result.css)
                        // An empty parse result is not cached, so the same theme is fetched again
                        // on the next call.
                        if (colors.isNotEmpty()) {
                            themePrefs.setPerThemeColors(item.id, colors)
                            n++
                        }
                    }
                    is ThemeManagerApiClient.PayloadResult.Error -> { /* ignore */ }
                }
            }
            n
        }
        // The UI is refreshed and the status is touched only when at least one theme was newly
        // cached.
        if (fetched > 0) {
            refreshThemeListUi()
            val suffix = " Loaded preview colors for $fetched theme(s)."
            val cur = themeApplyResultText.text?.toString()?.trim().orEmpty()
            // The message is appended to any existing status. For example, "Applied dark (12
            // colors)." becomes "Applied dark (12 colors). Loaded preview colors for 2 theme(s)."
            // When the status is empty, the leading space is trimmed.
            themeApplyResultText.text = if (cur.isEmpty()) suffix.trim() else "$cur$suffix"
        }
    }
}

internal fun ThemeTabController.buildThemeDisplayList(): List<ThemeDisplayItem> {
    val selectedThemeId = themePrefs.getSelectedThemeId()
    // The last applied colours are used only when a theme is selected and saved colours exist.
    val lastAppliedColors = if (selectedThemeId.isNotEmpty() && themePrefs.hasSavedColors())
        themePrefs.getAllSavedColors() else emptyMap()
    return themeList.map { item ->
        val themeColors = themePrefs.getPerThemeColors(item.id)
        // Priority is the per-theme cache, then the last applied colours for the selected theme
        // only, else an empty map. An empty map leaves primaryColors empty, meaning no preview.
        val colorsToUse = when {
            themeColors.isNotEmpty() -> themeColors
            item.id == selectedThemeId && lastAppliedColors.isNotEmpty() -> lastAppliedColors
            else -> emptyMap()
        }
        val colors = if (colorsToUse.isNotEmpty()) CssThemeParser.primaryColorsList(colorsToUse) else emptyList()
        ThemeDisplayItem(id = item.id, version = item.version, primaryColors = colors)
    }
}

/**
 * Sets progress text, fetches the payload on IO and parses it on Default. It then hands the
 * colours to ThemeApplyCoordinator, whose callback sets the final status.
 */
internal fun ThemeTabController.applyThemeItem(item: ThemeManagerApiClient.ThemeItem) {
    themeApplyResultText.text = "Applying ${item.id}…"
    val applyTimer = TimedOperationLogger.start("ThemeApply", "Fetch theme payload: ${item.id}")
    appHost.hostLifecycleScope.launch {
        val result = withContext(Dispatchers.IO) {
            val token = themePrefs.getTokenForRequest()
            ThemeManagerApiClient.getPayloadCss(
                themePrefs.getBaseUrl(),
                item.id,
                item.version,
                if (token.isNotEmpty()) token else null,
            )
        }
        when (result) {
            is ThemeManagerApiClient.PayloadResult.Success -> {
                val colors = withContext(Dispatchers.Default) { CssThemeParser.parse(result.css) }
                if (colors.isEmpty()) {
                    // The timer is finished before returning, so an empty payload is still logged,
                    // and nothing is saved or applied.
                    TimedOperationLogger.finish(applyTimer, "no variables")
                    themeApplyResultText.text = "No theme variables found in payload."
                    return@launch
                }
                TimedOperationLogger.finish(applyTimer, "colors=${colors.size}")
                // On success, the list is refreshed so previews reflect the newly saved colours. A
                // failed save leaves the list unchanged.
                ThemeApplyCoordinator.saveAndApplyColors(
                    scope = appHost.hostLifecycleScope,
                    activity = appHost.activity,
                    prefs = themePrefs,
                    themeId = item.id,
                    version = item.version,
                    colorMap = colors,
                    reason = "theme tab apply ${item.id}"
                ) { success ->
                    if (success) {
                        themeApplyResultText.text = "Applied ${item.id} (${colors.size} colors)."
                        refreshThemeListUi()
                        appHost.sendLog("Theme applied: ${item.id}", "success")
                    } else {
                        themeApplyResultText.text = "Theme apply failed while saving colors."
                        AppLogger.error("ThemeApply", "Theme apply failed while saving colors: ${item.id}")
                    }
                }
            }
            is ThemeManagerApiClient.PayloadResult.Error -> {
                TimedOperationLogger.finish(applyTimer, "error=${result.message}")
                val text = when {
                    // A message starting with "Network error" is treated as offline. The hint then
                    // names the currently active theme, e.g. " Active theme: dark.", or is omitted
                    // when none is set.
                    result.message.startsWith("Network error", ignoreCase = true) -> {
                        val current = themePrefs.getSelectedThemeId()
                        val appliedHint = if (current.isNotEmpty()) " Active theme: $current." else ""
                        "Offline — cannot apply theme.$appliedHint Connect and try again."
                    }
                    else -> "Error: ${result.message}"
                }
                themeApplyResultText.text = text
                appHost.sendLog("Theme apply failed: ${result.message}", "error")
            }
        }
    }
}

/** Parse theme list from API JSON (array of { id, version }). */
internal fun ThemeTabController.parseThemeListFromJson(json: String): List<ThemeManagerApiClient.ThemeItem> {
    val result = mutableListOf<ThemeManagerApiClient.ThemeItem>()
    // Any exception is swallowed and returns the items collected so far, so malformed JSON yields
    // an empty or partial list.
    try {
        val arr = JSONArray(json)
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            val id = o.optString("id", "").trim()
            // Entries that are not objects or have a blank id are skipped. A missing version
            // defaults to "1.0.0".
            if (id.isNotEmpty()) result.add(ThemeManagerApiClient.ThemeItem(id, o.optString("version", "1.0.0").trim()))
        }
    } catch (_: Exception) { }
    return result
}

/** Serialize theme list to JSON for persistence. */
internal fun ThemeTabController.themeListToJson(list: List<ThemeManagerApiClient.ThemeItem>): String {
    val arr = JSONArray()
    for (t in list) {
        // Each item is written with the same "id" and "version" keys that parseThemeListFromJson
        // reads back.
        arr.put(JSONObject().apply { put("id", t.id); put("version", t.version) })
    }
    return arr.toString()
}

/** Merge two theme lists: existing first, then API list; dedupe by id (API version wins on same id). */
internal fun ThemeTabController.mergeThemeLists(
    existing: List<ThemeManagerApiClient.ThemeItem>,
    fromApi: List<ThemeManagerApiClient.ThemeItem>
): List<ThemeManagerApiClient.ThemeItem> {
    // associateBy keeps the last of any duplicate ids in existing. The resulting map keeps
    // insertion order, so replaced ids stay in place and new API ids are appended. For example,
    // existing [a 1.0, b 1.0] with API [b 2.0, c 1.0] gives [a 1.0, b 2.0, c 1.0].
    val byId = existing.associateBy { it.id }.toMutableMap()
    for (item in fromApi) byId[item.id] = item
    return byId.values.toList()
}
