package com.fendalin.captureapp.ui.webhook

import java.util.UUID

data class WebhookHistoryEntry(
    val id          : String  = UUID.randomUUID().toString(),
    val direction   : String,               // "received" | "sent"
    val method      : String,               // HTTP method
    val url         : String,
    val headers     : String = "",          // raw headers string
    val body        : String = "",          // request/response body
    val responseCode: Int    = -1,          // HTTP response code (sent only)
    val remoteIp    : String = "",          // received only
    val timestampMs : Long   = System.currentTimeMillis(),
    val timestampLabel: String = "",        // pre-formatted display time
    var isExpanded  : Boolean = false       // UI-only, never persisted
) {
    /**
     * A direction other than "received" or "sent" makes both flags false, and statusSummary then
     * shows it as received.
     */
    val isReceived: Boolean get() = direction == "received"
    val isSent    : Boolean get() = direction == "sent"

    /**
     * A sent entry that still has the default -1, or a zero code, shows "sent" instead of a
     * number.
     */
    val statusSummary: String get() = when {
        isSent && responseCode > 0 -> responseCode.toString()
        isSent                     -> "sent"
        else                       -> if (remoteIp.isBlank()) "received" else remoteIp
    }
}
