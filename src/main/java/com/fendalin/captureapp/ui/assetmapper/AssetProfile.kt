package com.fendalin.captureapp.ui.assetmapper

/**
 * One mapped asset, stored by AssetRepository as <id>.json. Times are epoch milliseconds; a
 * latitude and longitude of 0.0 mean no position was recorded.
 */
data class AssetProfile(
    val id: String,
    val barcode: String,
    val name: String,
    val category: String,
    val model: String,
    val serialNumber: String,
    val location: String,
    val notes: String,
    val photoPath: String,
    val latitude: Double,
    val longitude: Double,
    val createdAt: Long,
    val updatedAt: Long,
)
