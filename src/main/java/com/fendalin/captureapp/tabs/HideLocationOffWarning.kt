/*
 * Hides the wireless tab's location warning with GONE so it takes no layout space.
 */
package com.fendalin.captureapp.tabs

import android.view.View

internal fun WirelessTabController.hideLocationOffWarning() {
    wirelessLocationWarning?.visibility = View.GONE
}
