/*
 * Orders tab config items by label from Z to A, comparing labels lowercased in the device's
 * default locale.
 */
package com.fendalin.captureapp

import com.fendalin.captureapp.config.FttConfigApiClient

import java.util.Locale

internal class TabLabelDescendingComparator : Comparator<FttConfigApiClient.TabConfigItem> {
    override fun compare(a: FttConfigApiClient.TabConfigItem, b: FttConfigApiClient.TabConfigItem): Int =
        compareValues(b.label.lowercase(Locale.getDefault()), a.label.lowercase(Locale.getDefault()))
}
