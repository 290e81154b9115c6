/*
 * Shows the inline location-off warning if its view exists, then always shows a short toast as
 * well.
 */
package com.fendalin.captureapp.tabs

import android.view.View
import android.widget.Toast

internal fun WirelessTabController.showLocationOffWarning() {
    wirelessLocationWarning?.apply {
        visibility = View.VISIBLE
        text = "Location off — some details may be limited."
    }
    Toast.makeText(host.activity, "Location off — enable for full WiFi details.", Toast.LENGTH_SHORT).show()
}
