package com.fendalin.captureapp.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import com.fendalin.captureapp.console.AppLogger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * File-private log tag; not visible outside this file.
 */
private const val TAG = "LocationHelper"

/**
 * Current position through the platform [LocationManager] (GPS, then network), the address of a
 * point through [Geocoder], and the text a location is shared as.
 */
object LocationHelper {

    /** A fix younger than this is used as is instead of asking for a new one. */
    private const val FRESH_FIX_MS = 2 * 60 * 1000L
    private const val FIX_TIMEOUT_MS = 20_000L

    fun hasLocationPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /** True when location services (GPS or network provider) are switched on. */
    fun isLocationEnabled(context: Context): Boolean {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) lm.isLocationEnabled
            else lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Delivers the current location on the main thread: a recent last-known fix when there is one,
     * else the first update from the enabled providers, or null after a timeout, without
     * permission, or with location services off.
     */
    @SuppressLint("MissingPermission")
    fun getCurrentLocation(context: Context, callback: (Location?) -> Unit) {
        val main = Handler(Looper.getMainLooper())
        if (!hasLocationPermission(context)) {
            main.post { callback(null) }
            return
        }
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        if (lm == null) {
            main.post { callback(null) }
            return
        }
        try {
            val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                .filter { runCatching { lm.isProviderEnabled(it) }.getOrDefault(false) }
            val lastKnown = providers.mapNotNull { runCatching { lm.getLastKnownLocation(it) }.getOrNull() }
                .maxByOrNull { it.time }
            if (lastKnown != null && System.currentTimeMillis() - lastKnown.time <= FRESH_FIX_MS) {
                main.post { callback(lastKnown) }
                return
            }
            if (providers.isEmpty()) {
                main.post { callback(lastKnown) }
                return
            }
            var delivered = false
            lateinit var listener: LocationListener
            val finish = { loc: Location? ->
                if (!delivered) {
                    delivered = true
                    runCatching { lm.removeUpdates(listener) }
                    callback(loc)
                }
            }
            listener = LocationListener { loc -> main.post { finish(loc) } }
            providers.forEach { lm.requestLocationUpdates(it, 0L, 0f, listener, Looper.getMainLooper()) }
            main.postDelayed({ finish(lastKnown) }, FIX_TIMEOUT_MS)
        } catch (e: Exception) {
            Log.e(TAG, "getCurrentLocation: ${e.message}", e)
            AppLogger.error(TAG, "getCurrentLocation: ${e.message}")
            main.post { callback(null) }
        }
    }

    /**
     * One-line address of a point, or null when no geocoder is present or nothing is found. Does
     * network I/O: call it off the main thread.
     */
    @Suppress("DEPRECATION")
    fun reverseGeocode(context: Context, lat: Double, lng: Double): String? {
        return try {
            if (!Geocoder.isPresent()) return null
            val address = Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1)?.firstOrNull() ?: return null
            (0..address.maxAddressLineIndex).mapNotNull { address.getAddressLine(it) }
                .joinToString(", ").takeIf { it.isNotBlank() }
        } catch (e: Exception) {
            Log.w(TAG, "reverseGeocode: ${e.message}")
            null
        }
    }

    fun mapsUrl(lat: Double, lng: Double): String = "https://www.google.com/maps/search/?api=1&query=$lat,$lng"

    /**
     * The shared text of a location: the parts the flags ask for, one per line, always ending with
     * the Google Maps link. A blank name or address is left out.
     */
    fun buildShareText(
        name: String?,
        lat: Double,
        lng: Double,
        address: String?,
        timeMs: Long,
        includeName: Boolean,
        includeCoords: Boolean,
        includeAddress: Boolean,
        includeTimestamp: Boolean
    ): String = buildString {
        if (includeName && !name.isNullOrBlank()) appendLine(name.trim())
        if (includeCoords) appendLine(String.format(Locale.US, "%.6f, %.6f", lat, lng))
        if (includeAddress && !address.isNullOrBlank()) appendLine(address.trim())
        if (includeTimestamp) appendLine(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(timeMs)))
        append(mapsUrl(lat, lng))
    }

    /** [buildShareText] with the include flags stored in [LocationSharePreferences]. */
    fun buildShareText(prefs: LocationSharePreferences, name: String?, lat: Double, lng: Double, address: String?, timeMs: Long): String =
        buildShareText(
            name, lat, lng, address, timeMs,
            prefs.getShareIncludeName(), prefs.getShareIncludeCoords(),
            prefs.getShareIncludeAddress(), prefs.getShareIncludeTimestamp()
        )
}
