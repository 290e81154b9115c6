/*
 * Copies a positional list of preformatted Wi-Fi strings into the network tab's views, then picks
 * a location-services notice from the tenth entry.
 */
package com.fendalin.captureapp.tabs

class WiFiInformationUpdate(
    private val controller: NetworkTabController,
    private val data: List<String>
) {
    /**
     * data needs at least ten entries in exactly this order; a shorter list throws
     * IndexOutOfBoundsException partway through, leaving the earlier views updated.
     */
    fun update() {
        controller.ssidValue?.text = data[0]
        controller.bssidValue?.text = data[1]
        controller.wifiSignalLinkValue?.text = data[2]
        controller.frequencyValue?.text = data[3]
        controller.securityStandardValue?.text = data[4]
        controller.capInternetValue?.text = data[5]
        controller.capValidatedValue?.text = data[6]
        controller.capCaptiveValue?.text = data[7]
        controller.dnsServerValue?.text = data[8]
        controller.networkLocationNotice?.text =
            if (data[9] == "on") {
                "Location services: ON. SSID, BSSID, frequency, and nearby Wi-Fi details are available."
            } else {
                "Location services: OFF. SSID, BSSID, frequency, and nearby Wi-Fi scan details are hidden. Basic IP, gateway, DNS, and connection status continue to load."
            }
    }
}
