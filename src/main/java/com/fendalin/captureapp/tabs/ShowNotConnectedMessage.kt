package com.fendalin.captureapp.tabs

/**
 * Show message when not connected to WiFi
 */
internal fun WirelessTabController.showNotConnectedMessage() {
    // Does nothing if the results view is null; no fallback is shown.
    wifiAnalysisResults?.text = 
        "❌ Not connected to any WiFi network.\nPlease connect to a WiFi network first."
}
