package com.fendalin.captureapp.ui.webhook

/** A single captured HTTP request. */
data class WebhookEntry(
    val id          : Long   = System.currentTimeMillis(),
    val method      : String,
    val path        : String,
    val queryString : String,
    val headers     : String,
    val body        : String,
    val timestamp   : String,
    val remoteIp    : String,
)
