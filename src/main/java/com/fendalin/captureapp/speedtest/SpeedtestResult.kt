package com.fendalin.captureapp.speedtest

/**
 * Single speedtest result for history list. Units: Mbps, latency ms.
 */
data class SpeedtestResult(
    val timestampMs: Long,
    val networkType: String,
    val downloadMbps: Double,
    val uploadMbps: Double,
    val latencyMs: Long
) {
    /**
     * Uses the default locale, so 12.3456 may render as "12.35" or "12,35".
     */
    fun toDisplayLine(): String =
        "%.2f ↓ / %.2f ↑ Mbps · %d ms · %s".format(
            downloadMbps,
            uploadMbps,
            latencyMs,
            networkType
        )
}
