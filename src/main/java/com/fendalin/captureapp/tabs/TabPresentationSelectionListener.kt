/*
 * Saves the global default tab presentation mode when the user picks a spinner entry, unless
 * loading is in progress, and logs the chosen mode through the controller's app host.
 */
package com.fendalin.captureapp.tabs

import android.view.View
import android.widget.AdapterView
import com.fendalin.captureapp.settings.SettingsPreferences
import kotlin.jvm.internal.Ref

class TabPresentationSelectionListener(
    private val loadingUi: Ref.BooleanRef,
    private val settings: SettingsPreferences,
    private val controller: ThemeTabController,
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // While this flag is set, selections are ignored and nothing is stored.
        if (loadingUi.element) {
            return
        }
        // Spinner position to stored presentation mode
        val mode = when (position) {
            1 -> "prefer_main_shell"
            2 -> "prefer_standalone"
            else -> "registry_default"
        }
        settings.setTabPresentationGlobalDefault(mode)
        controller.appHost.sendLog("Tab presentation default: $mode", "info")
    }

    override fun onNothingSelected(parent: AdapterView<*>?) = Unit
}
