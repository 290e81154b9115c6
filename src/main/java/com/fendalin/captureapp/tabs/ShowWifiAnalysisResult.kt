package com.fendalin.captureapp.tabs

/**
 * Show WiFi analysis result
 */
internal fun WirelessTabController.showWifiAnalysisResult(analysis: String) {
    // Replaces any earlier message; does nothing if the results view is null.
    wifiAnalysisResults?.text = analysis
}
