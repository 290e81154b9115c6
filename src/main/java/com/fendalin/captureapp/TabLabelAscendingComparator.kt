/*
 * Orders tab config items by label from A to Z, ignoring case by lowercasing in the device's
 * default locale.
 */
package com.fendalin.captureapp

import com.fendalin.captureapp.config.FttConfigApiClient

import java.util.Locale

internal class TabLabelAscendingComparator : Comparator<FttConfigApiClient.TabConfigItem> {
    override fun compare(a: FttConfigApiClient.TabConfigItem, b: FttConfigApiClient.TabConfigItem): Int =
        compareValues(a.label.lowercase(Locale.getDefault()), b.label.lowercase(Locale.getDefault()))
}
