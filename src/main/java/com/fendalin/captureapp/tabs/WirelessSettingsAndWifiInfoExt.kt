/*
 * Extension functions on WirelessTabController build a settings dialog for wireless timing values
 * and read current Wi-Fi network details for display. The dialog fills its four fields from
 * host.settingsPreferences. When Save is pressed, it writes back only the fields that parse as
 * integers. The network helpers query platform services (permissions, LocationManager,
 * NetworkInterface, WifiManager DHCP info) on every call and keep no state. Each helper catches
 * exceptions and returns a fallback value instead of throwing, while the dialog sends build
 * failures to host.showCrashScreen.
 */
package com.fendalin.captureapp.tabs

import android.content.Context
import android.text.InputType
import androidx.appcompat.app.AlertDialog
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.debug.DevDebugManager

/**
 * Builds one vertical LinearLayout of label and EditText pairs and shows it in an AlertDialog. The
 * fields accept digits only and start with the stored values, so saving without edits writes the
 * same values back.
 */
internal fun WirelessTabController.showWirelessSettingsModal() {
    try {
        val ctx = host.activity
        val layout = android.widget.LinearLayout(ctx)
        layout.orientation = android.widget.LinearLayout.VERTICAL
        layout.setPadding(48, 32, 48, 16)

        // Local helper that uses ctx and layout from the enclosing function, so each label is
        // added just before the EditText that follows its call.
        fun addLabel(text: String) {
            val tv = android.widget.TextView(ctx)
            tv.text = text
            tv.textSize = 13f
            tv.setPadding(0, 16, 0, 4)
            layout.addView(tv)
        }

        addLabel("Scan Duration (seconds, 5–60, default 5):")
        val scanDurEdit = android.widget.EditText(ctx)
        scanDurEdit.inputType = InputType.TYPE_CLASS_NUMBER
        scanDurEdit.setText(host.settingsPreferences.getWifiScanDurationSec().toString())
        layout.addView(scanDurEdit)

        addLabel("Signal Monitor Duration (seconds, 5–300):")
        val durationEdit = android.widget.EditText(ctx)
        durationEdit.inputType = InputType.TYPE_CLASS_NUMBER
        durationEdit.setText(host.settingsPreferences.getSignalMonitorDurationSec().toString())
        layout.addView(durationEdit)

        addLabel("Sample Interval (ms, 500–10000):")
        val intervalEdit = android.widget.EditText(ctx)
        intervalEdit.inputType = InputType.TYPE_CLASS_NUMBER
        intervalEdit.setText(host.settingsPreferences.getWirelessSampleIntervalMs().toString())
        layout.addView(intervalEdit)

        addLabel("Channel Analysis Duration (seconds, 5–60, default 5):")
        val channelDurEdit = android.widget.EditText(ctx)
        channelDurEdit.inputType = InputType.TYPE_CLASS_NUMBER
        channelDurEdit.setText(host.settingsPreferences.getChannelAnalysisDurationSec().toString())
        layout.addView(channelDurEdit)

        AlertDialog.Builder(ctx)
            .setTitle("Wireless Settings")
            .setView(layout)
            .setPositiveButton("Save") { _, _ ->
                try {
                    // Fields are read only when Save is tapped. toIntOrNull turns blank or
                    // non-numeric text into null, and a null skips its setter. For example,
                    // clearing the interval field keeps the old stored interval while the other
                    // three are still saved. The numbers reach the setters as typed, with no
                    // clamping here.
                    val scanDur = scanDurEdit.text.toString().toIntOrNull()
                    val dur = durationEdit.text.toString().toIntOrNull()
                    val ivl = intervalEdit.text.toString().toIntOrNull()
                    val chDur = channelDurEdit.text.toString().toIntOrNull()
                    if (scanDur != null) host.settingsPreferences.setWifiScanDurationSec(scanDur)
                    if (dur != null) host.settingsPreferences.setSignalMonitorDurationSec(dur)
                    if (ivl != null) host.settingsPreferences.setWirelessSampleIntervalMs(ivl)
                    if (chDur != null) host.settingsPreferences.setChannelAnalysisDurationSec(chDur)
                    android.widget.Toast.makeText(ctx, "Wireless settings saved.", android.widget.Toast.LENGTH_SHORT).show()
                    // Fields left unchanged appear in the log as "null".
                    DevDebugManager.logAction("WirelessSettings", "saved scanDur=$scanDur dur=$dur ivl=$ivl chDur=$chDur")
                } catch (e: Exception) {
                    // A failure while saving only shows a toast and keeps the dialog flow alive,
                    // unlike a failure while building the dialog, which opens the crash screen.
                    AppLogger.error("WirelessScanExt", "showWirelessSettingsModal save: ${e.message}")
                    android.widget.Toast.makeText(ctx, "Error saving: ${e.message}", android.widget.Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    } catch (e: Exception) {
        AppLogger.error("WirelessScanExt", "showWirelessSettingsModal: ${e.message}")
        host.showCrashScreen(e, "Wireless Tab: Settings Modal")
    }
}

/**
 * Returns true only when both permissions are granted and at least one of the GPS or network
 * location providers is enabled. Any exception yields false.
 */
internal fun WirelessTabController.checkLocationServicesForWiFi(): Boolean {
    return try {
        val hasFineLocation = host.activity.checkSelfPermission(
            android.Manifest.permission.ACCESS_FINE_LOCATION
        ) == android.content.pm.PackageManager.PERMISSION_GRANTED
        val hasWifiState = host.activity.checkSelfPermission(
            android.Manifest.permission.ACCESS_WIFI_STATE
        ) == android.content.pm.PackageManager.PERMISSION_GRANTED
        if (!hasFineLocation || !hasWifiState) {
            android.util.Log.w("WirelessScanExt", "WiFi permissions not granted")
            // This return leaves the whole function from inside the try expression, so the
            // provider checks are skipped.
            return false
        }
        val locationManager = host.activity.getSystemService(Context.LOCATION_SERVICE)
            as android.location.LocationManager
        val gpsEnabled = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
        val networkEnabled = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)
        gpsEnabled || networkEnabled
    } catch (e: Exception) {
        com.fendalin.captureapp.console.AppLogger.error("WirelessScanExt", "checkLocationServicesForWiFi: ${e.message}")
        false
    }
}

/**
 * Walks the network interfaces and returns the first address on an up interface named wlan0 (any
 * letter case) that is not loopback and contains no colon, which skips IPv6 text. Returns "Not
 * Available" when no such address is found and an "Error: ..." string on exception, so callers
 * always get display text.
 */
internal fun WirelessTabController.getWiFiIPAddress(): String {
    return try {
        val interfaces = java.net.NetworkInterface.getNetworkInterfaces()
        while (interfaces.hasMoreElements()) {
            val network = interfaces.nextElement()
            if (network.name.equals("wlan0", ignoreCase = true) && network.isUp) {
                val addresses = network.inetAddresses
                while (addresses.hasMoreElements()) {
                    val address = addresses.nextElement()
                    if (!address.isLoopbackAddress && address.hostAddress?.contains(":") == false) {
                        return address.hostAddress ?: "Unknown"
                    }
                }
            }
        }
        "Not Available"
    } catch (e: Exception) {
        "Error: ${e.message}"
    }
}

/**
 * Returns the DHCP gateway as dotted IPv4 text, or "Unknown" when the gateway is 0 or the lookup
 * throws.
 */
internal fun WirelessTabController.getGatewayIP(): String {
    return try {
        val wifiManager = host.appContext.getSystemService(Context.WIFI_SERVICE)
            as android.net.wifi.WifiManager
        val dhcpInfo = wifiManager.dhcpInfo
        // DhcpInfo holds IPv4 addresses as ints with the first octet in the lowest byte
        val gateway = dhcpInfo.gateway
        if (gateway != 0) {
            String.format(
                java.util.Locale.US, "%d.%d.%d.%d",
                (gateway and 0xFF), ((gateway shr 8) and 0xFF),
                ((gateway shr 16) and 0xFF), ((gateway shr 24) and 0xFF)
            )
        } else "Unknown"
    } catch (e: Exception) {
        "Unknown"
    }
}

/**
 * Reads dns1 and then dns2 from the DHCP info in that order, skips zero entries, and formats each
 * with the same byte order as getGatewayIP.
 */
internal fun WirelessTabController.getDNSServers(): List<String> {
    return try {
        val wifiManager = host.appContext.getSystemService(Context.WIFI_SERVICE)
            as android.net.wifi.WifiManager
        val dhcpInfo = wifiManager.dhcpInfo
        val dnsList = mutableListOf<String>()
        val dns1 = dhcpInfo.dns1
        if (dns1 != 0) dnsList.add(String.format(java.util.Locale.US, "%d.%d.%d.%d",
            (dns1 and 0xFF), ((dns1 shr 8) and 0xFF), ((dns1 shr 16) and 0xFF), ((dns1 shr 24) and 0xFF)))
        val dns2 = dhcpInfo.dns2
        if (dns2 != 0) dnsList.add(String.format(java.util.Locale.US, "%d.%d.%d.%d",
            (dns2 and 0xFF), ((dns2 shr 8) and 0xFF), ((dns2 shr 16) and 0xFF), ((dns2 shr 24) and 0xFF)))
        // When both entries are zero, or on any exception, a fixed pair of public resolver
        // addresses is returned, so the list is never empty.
        if (dnsList.isEmpty()) listOf("8.8.8.8", "8.8.4.4") else dnsList
    } catch (e: Exception) {
        listOf("8.8.8.8", "8.8.4.4")
    }
}
