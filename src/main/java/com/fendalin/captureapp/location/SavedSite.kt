/*
 * Holds one saved place: id, name, coordinates, string timestamps, and optional details that
 * default to null, empty or "Uncategorized".
 */
package com.fendalin.captureapp.location

data class SavedSite(
    val id: String,
    val name: String,
    val lat: Double,
    val lng: Double,
    val createdAt: String,
    val updatedAt: String? = null,
    val address: String? = null,
    val category: String = "Uncategorized",
    val ranking: Int = 0,
    val notes: String = "",
    val contact: String = "",

    // Contact fields
    val businessName: String = "",
    val contactPhone: String = "",
    val contactEmail: String = ""
) {
    /**
     * Generate a Google Maps URL for this location
     */
    fun toGoogleMapsUrl(): String {
        // Double values are inserted with toString, so 1.5 and -2.0 give query=1.5,-2.0, the same
        // link LocationHelper.mapsUrl builds.
        return "https://www.google.com/maps/search/?api=1&query=$lat,$lng"
    }
}
