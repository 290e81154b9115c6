/*
 * Puts the failure message in the results view; a null message prints as "null".
 */
package com.fendalin.captureapp.tabs

/**
 * Show WiFi analysis failure
 */
internal fun WirelessTabController.showWifiAnalysisFailure(e: Exception) {
    wifiAnalysisResults?.text = 
        "❌ WiFi analysis failed: ${e.message}"
}
