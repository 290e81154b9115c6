/*
 * Asks for the runtime permissions the activity needs and reports the results through the
 * activity's log and status line. It also sends permission requests for each device, either all at
 * once followed by a delayed USB rescan, or through one generated button per device. All state
 * lives on the activity passed in. This class reads its device list, button container and request
 * code, and calls back into it.
 */
package com.fendalin.captureapp

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.color.MaterialColors

class PermissionManager(private val ma: MainActivity) {

    /**
     * Checks five permissions one by one and asks only for the missing ones in a single request. A
     * permission that is already granted is never asked for again. The answer arrives later in
     * handlePermissionsResult under the same request code.
     */
    fun requestNecessaryPermissions() {
        // Disabled location services only cause a warning and an inline offer. The permission
        // request below still goes ahead.
        if (!ma.cameraEngine.isLocationServicesEnabled()) {
            ma.sendLog(
                "Location services disabled — enable from the button in the header when needed",
                "warning"
            )
            ma.ensureLocationServicesOfferedInline()
        }
        val permissionsToRequest = mutableListOf<String>()
        if (ContextCompat.checkSelfPermission(
                ma,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            permissionsToRequest.add(Manifest.permission.CAMERA)
        }
        if (ContextCompat.checkSelfPermission(
                ma,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            permissionsToRequest.add(Manifest.permission.RECORD_AUDIO)
        }
        if (ContextCompat.checkSelfPermission(
                ma,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (ContextCompat.checkSelfPermission(
                ma,
                Manifest.permission.ACCESS_WIFI_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            permissionsToRequest.add(Manifest.permission.ACCESS_WIFI_STATE)
        }
        if (ContextCompat.checkSelfPermission(
                ma,
                Manifest.permission.CHANGE_WIFI_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            permissionsToRequest.add(Manifest.permission.CHANGE_WIFI_STATE)
        }
        // When nothing is missing, no system dialog is shown and no result callback follows, so
        // this success log is the only outcome reported.
        if (permissionsToRequest.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                ma, permissionsToRequest.toTypedArray(), ma.CAMERA_PERMISSION_REQUEST
            )
            ma.sendLog("Requesting permissions: ${permissionsToRequest.joinToString(", ")}", "info")
        } else {
            ma.sendLog("All necessary permissions already granted", "success")
        }
    }

    /**
     * Dispatches on the request code; any other code is ignored without a log.
     */
    fun handlePermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            ma.CAMERA_PERMISSION_REQUEST -> {
                // An empty grantResults counts as all granted, because all() returns true for an
                // empty array.
                val allGranted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
                if (allGranted) {
                    ma.sendLog("All permissions granted successfully", "success")
                    ma.updateStatus("Permissions granted", "#4CAF50")
                } else {
                    ma.sendLog("Some permissions were denied", "warning")
                    ma.updateStatus("Some permissions denied", "#FF9800")
                }
            }

            // Uses the same all-or-nothing check with WiFi wording. On denial it also logs each
            // permission's own result at debug level.
            1001 -> {
                // WIFI permission callback
                val allGranted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
                if (allGranted) {
                    ma.sendLog("WiFi permissions granted successfully", "success")
                    Log.i(
                        "WiFiPermissions",
                        "All WiFi permissions granted"
                    )
                    ma.updateStatus("WiFi permissions granted", "#4CAF50")
                } else {
                    ma.sendLog("Some WiFi permissions were denied", "warning")
                    Log.w(
                        "WiFiPermissions",
                        "Some WiFi permissions denied"
                    )
                    ma.updateStatus("WiFi permissions denied", "#FF9800")

                    // Treats permissions and grantResults as parallel arrays, so index i refers to
                    // the same permission in both.
                    for (i in permissions.indices) {
                        val permission = permissions[i]
                        val granted = grantResults[i] == PackageManager.PERMISSION_GRANTED
                        Log.d(
                            "WiFiPermissions",
                            "Permission $permission: ${if (granted) "GRANTED" else "DENIED"}"
                        )
                    }
                }
            }
        }
    }

    /**
     * Returns early when the device list is empty, so no rescan is scheduled in that case.
     */
    fun requestAllPermissions() {
        if (ma.devicesNeedingPermission.isEmpty()) {
            ma.updateStatus("No devices need permissions", "#FF9800")
            ma.sendLog("No devices need permissions", "info")
            return
        }
        ma.updateStatus(
            "Requesting permissions for ${ma.devicesNeedingPermission.size} devices...",
            "#2196F3"
        )
        ma.sendLog("Requesting permissions for ${ma.devicesNeedingPermission.size} devices", "info")
        for (device in ma.devicesNeedingPermission) {
            ma.requestPermission(device)
        }
        // After 6000 ms on the main thread, rescans USB devices so the list shows whatever was
        // granted. The delay is fixed and is not tied to the requests finishing.
        Handler(Looper.getMainLooper()).postDelayed({
            ma.sendLog("Comprehensive permission check after bulk request", "info")
            ma.scanUsbDevices()
        }, 6000)
    }

    fun createIndividualPermissionButtons() {
        // Clears earlier buttons first, so calling this again rebuilds the list instead of adding
        // duplicates.
        ma.permissionButtonsContainer.removeAllViews()
        ma.permissionButtonsContainer.visibility = android.view.View.VISIBLE
        for (device in ma.devicesNeedingPermission) {
            val button = android.widget.Button(ma)
            button.text = "🔐 Grant Permission: ${device.deviceName}"
            button.setTextColor(Color.WHITE)
            // Uses the fttColorActionDanger colour resolved from the button's theme, or #FF9800 if
            // the theme does not define it.
            button.setBackgroundColor(
                MaterialColors.getColor(
                    button,
                    R.attr.fttColorActionDanger,
                    Color.parseColor("#FF9800")
                )

            )
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Margins are raw pixels, so the 8 px gap looks smaller on denser screens.
            layoutParams.setMargins(0, 8, 0, 8)
            button.layoutParams = layoutParams
            // Each button captures its own device, so a tap asks for that device only.
            button.setOnClickListener { ma.requestPermission(device) }
            ma.permissionButtonsContainer.addView(button)
        }
    }
}
