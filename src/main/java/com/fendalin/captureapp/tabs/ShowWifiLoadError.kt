package com.fendalin.captureapp.tabs

/**
 * Sets fallback values on all Wi-Fi UI fields when data loading fails.
 *
 * @param controller The [NetworkTabController] managing the network tab UI.
 */
fun showWifiLoadError(controller: NetworkTabController) {
    // Each ?. skips a field whose view is null. Identity and DNS fields read "Error"; signal,
    // security and capability fields read a dash.
    controller.ssidValue?.text = "Error"
    controller.bssidValue?.text = "Error"
    controller.wifiSignalLinkValue?.text = "—"
    controller.frequencyValue?.text = "Error"
    controller.securityStandardValue?.text = "—"
    controller.capInternetValue?.text = "—"
    controller.capValidatedValue?.text = "—"
    controller.capCaptiveValue?.text = "—"
    controller.dnsServerValue?.text = "Error"
    controller.networkLocationNotice?.text = "Could not determine location services state."
}
