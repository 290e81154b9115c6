/*
 * Decides whether a tab opens as its own activity or inside the main shell. A per-tab override
 * wins first. Otherwise the global default is combined with the registry's set of
 * standalone-capable tabs. When neither gives an answer, or reading settings throws, the
 * registry's own presentation mode for the tab decides.
 */
package com.fendalin.captureapp.tabs.host

import com.fendalin.captureapp.config.TabLaunchRegistry
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.settings.SettingsPreferences

/**
 * Resolves whether a tab should use a full [android.app.Activity] ([ResolvedTabPresentation.STANDALONE_ACTIVITY]) or the
 * main shell ([ResolvedTabPresentation.MAIN_SHELL]), combining per-tab and global settings with [TabLaunchRegistry].
 */
class TabPresentationResolver(private val settings: SettingsPreferences) {

    /**
     * Only the exact strings "standalone" and "main_shell" count as overrides. Any other value,
     * including null, moves on to the global default. An override is used as given, without
     * checking the registry's standalone set.
     */
    fun resolveForTab(tabId: String): ResolvedTabPresentation {
        return try {
            val ov = settings.getTabPresentationOverrideForTab(tabId)
            when (ov) {
                "standalone" -> ResolvedTabPresentation.STANDALONE_ACTIVITY
                "main_shell" -> ResolvedTabPresentation.MAIN_SHELL
                else -> mergeGlobalWithRegistry(tabId)
            }
        } catch (ex: Exception) {
            AppLogger.error("TabPresentationResolver", "resolveForTab($tabId): ${ex.message}")
            // If SettingsPreferences fails, we just use the registry fallback.
            fallbackFromRegistry(tabId)
        }
    }

    private fun mergeGlobalWithRegistry(tabId: String): ResolvedTabPresentation {
        val canStandalone = tabId in TabLaunchRegistry.standaloneTabIds
        // With "prefer_standalone", a tab missing from standaloneTabIds still resolves to
        // MAIN_SHELL. With "prefer_main_shell", every tab does. Any other value defers to the
        // registry.
        when (settings.getTabPresentationGlobalDefault()) {
            "prefer_standalone" -> {
                return if (canStandalone) ResolvedTabPresentation.STANDALONE_ACTIVITY else ResolvedTabPresentation.MAIN_SHELL
            }

            "prefer_main_shell" -> return ResolvedTabPresentation.MAIN_SHELL
            else -> return fallbackFromRegistry(tabId)
        }
    }

    private fun fallbackFromRegistry(tabId: String): ResolvedTabPresentation {
        // The when covers each registry mode, so every tab id maps to exactly one presentation.
        return when (TabLaunchRegistry.presentationMode(tabId)) {
            TabLaunchRegistry.TabPresentationMode.STANDALONE_FULL_ACTIVITY -> ResolvedTabPresentation.STANDALONE_ACTIVITY
            TabLaunchRegistry.TabPresentationMode.MAIN_SHELL -> ResolvedTabPresentation.MAIN_SHELL
        }
    }
}
