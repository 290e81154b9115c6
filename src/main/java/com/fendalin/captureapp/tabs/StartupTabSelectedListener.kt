/*
 * Spinner listener that turns a selected position into a startup tab id, stores it in settings and
 * logs it. The id list order must match the spinner entries.
 */
package com.fendalin.captureapp.tabs

import android.view.View
import android.widget.AdapterView
import kotlin.jvm.internal.Ref

internal class StartupTabSelectedListener(
    private val loadingStartupTabUi: Ref.BooleanRef,
    private val controller: SettingsTabController
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Either flag lets the controller fill or reset the spinner without the resulting
        // selection callback overwriting the saved preference.
        if (loadingStartupTabUi.element || controller.suppressStartupTabSpinnerCallback) {
            return
        }
        val ids = controller.buildStartupTabIdListForSettings()
        // A position with no matching id, such as 5 when only 3 ids exist, saves homeTab instead.
        val saveId = ids.getOrNull(position) ?: "homeTab"
        controller.settingsPreferences.setStartupTabId(saveId)
        controller.appHost.sendLog("Startup tab preference: $saveId", "info")
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
