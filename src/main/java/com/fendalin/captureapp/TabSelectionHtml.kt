/*
 * Shows a tab's HTML in a feature dialog titled with its label; null or blank HTML shows a
 * token-unlock toast instead.
 */
package com.fendalin.captureapp

import android.widget.Toast

import com.fendalin.captureapp.config.FttConfigApiClient

internal fun showTabSelectionHtml(manager: TabManager, html: String?, effectiveItem: FttConfigApiClient.TabConfigItem) {
    if (html.isNullOrBlank()) {
        Toast.makeText(manager.ma, "Enter token in Settings to unlock", Toast.LENGTH_SHORT).show()
        return
    }
    manager.ma.showFeatureMessageDialog(effectiveItem.label, html)
}
