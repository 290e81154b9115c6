/*
 * Writes the ISP, location and timezone strings into the controller's views. Views that are null
 * are skipped, and errors are swallowed.
 */
package com.fendalin.captureapp.tabs

internal suspend fun NetworkTabController.showIspInfo(
    isp: String,
    country: String,
    region: String,
    city: String,
    timezone: String
) {
    try {
        networkIspValue?.text = isp
        networkCountryValue?.text = "$country / $region / $city"
        networkTimezoneValue?.text = timezone
    } catch (ignored: Exception) {}
}
