package com.fendalin.captureapp.ui.networkprobe

/**
 * The adapter matches status by exact string, and any other value is drawn muted; a negative
 * responseTimeMs shows as "—".
 */
data class PortScanResult(
    val ip: String,
    val port: Int,
    val serviceName: String,
    val status: String,      // "OPEN" | "CLOSED" | "FILTERED"
    val responseTimeMs: Long // negativo se non rispondente
)
