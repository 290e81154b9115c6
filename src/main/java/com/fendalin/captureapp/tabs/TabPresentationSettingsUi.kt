package com.fendalin.captureapp.tabs

import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.settings.SettingsSaveCoordinator

private const val TAG_PRESENTATION = "ThemeTabController"

/**
 * Wires the tab presentation controls (global default spinner and per-tab overrides JSON) found
 * under [tabView]. Both the Theme tab and the Settings tab bind them through this function.
 */
internal fun bindTabPresentationSettingsUi(tabView: View, appHost: AppHost) {
    try {
        val sp = tabView.findViewById<Spinner>(R.id.settingsTabPresentationGlobalSpinner) ?: return
        val input = tabView.findViewById<EditText>(R.id.settingsTabPresentationOverridesInput)
        val saveBtn = tabView.findViewById<Button>(R.id.settingsTabPresentationSaveOverridesBtn)
        val settings = appHost.settingsPreferences

        val adapter = ArrayAdapter(
            appHost.activity,
            android.R.layout.simple_spinner_item,
            appHost.activity.resources.getStringArray(R.array.tab_presentation_global_labels)
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        sp.adapter = adapter

        syncPresentationSpinner(settings, sp)

        input?.setText(settings.getTabPresentationOverridesJsonRaw())

        var loadingUi = true
        sp.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (loadingUi) return
                // Positions follow the label array order: 0 auto, 1 prefer_main_shell, 2
                // prefer_standalone.
                val value = when (position) {
                    1 -> "prefer_main_shell"
                    2 -> "prefer_standalone"
                    else -> "auto"
                }
                settings.setTabPresentationGlobalDefault(value)
                appHost.sendLog("Tab presentation default: $value", "info")
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        loadingUi = false

        saveBtn?.setOnClickListener {
            // A missing input view saves "{}".
            val raw = input?.text?.toString() ?: "{}"
            SettingsSaveCoordinator.save(
                appHost.hostLifecycleScope,
                "Save tab presentation settings",
                persist = {
                    val err = settings.setTabPresentationOverridesJsonFromUser(raw)
                    if (err != null) throw IllegalArgumentException(err)
                }
            ) { ok ->
                try {
                    if (ok) {
                        Toast.makeText(appHost.activity, R.string.settings_tab_presentation_saved, Toast.LENGTH_SHORT).show()
                        // After a successful save, the field is reloaded with the overrides as
                        // stored.
                        input?.setText(settings.getTabPresentationOverridesJsonRaw())
                    } else {
                        Toast.makeText(appHost.activity, "Error saving tab presentation settings", Toast.LENGTH_SHORT).show()
                    }
                } catch (e2: Exception) {
                    Log.e(TAG_PRESENTATION, "save tab presentation overrides: ${e2.message}", e2)
                    Toast.makeText(appHost.activity, "Error: ${e2.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    } catch (e: Exception) {
        Log.e(TAG_PRESENTATION, "setupTabPresentationSettingsUi: ${e.message}", e)
        AppLogger.error(TAG_PRESENTATION, "setupTabPresentationSettingsUi: ${e.message}")
    }
}

private fun syncPresentationSpinner(settings: com.fendalin.captureapp.settings.SettingsPreferences, sp: Spinner) {
    val idx = when (settings.getTabPresentationGlobalDefault()) {
        "prefer_main_shell" -> 1
        "prefer_standalone" -> 2
        else -> 0
    }
    // The second argument false selects the item without animation.
    sp.setSelection(idx, false)
}
