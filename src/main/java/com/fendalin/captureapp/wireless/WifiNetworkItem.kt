/*
 * Holds one scanned Wi-Fi network as a WiFiNetworksAdapter row; capabilities defaults to empty.
 */
package com.fendalin.captureapp.wireless

data class WifiNetworkItem(
    val ssid: String,
    val signalDbm: Int,
    val signalBars: String,
    val security: String,
    val band: String,
    val frequencyMhz: Int,
    val bssid: String,
    val capabilities: String = ""
)
