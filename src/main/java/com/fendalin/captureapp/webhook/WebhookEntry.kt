package com.fendalin.captureapp.webhook

/**
 * A single user-configured outbound webhook entry.
 *
 * [id]           Unique identifier (UUID string).
 * [name]         Display name.
 * [url]          Endpoint URL.
 * [template]     Body template. The default template uses these placeholders:
 *                  {{event}}     — the event type
 *                  {{ts}}        — timestamp
 *                  {{device_id}} — device ID
 *                  {{payload}}   — raw JSON payload object (use without quotes in the template)
 * [enabled]      Whether this entry fires on matching events.
 * [triggerEvents] Comma-separated list of event values that trigger this
 *                entry. [EVENT_ANY] matches every event. Examples:
 *                  "barcode_scanned"               → barcode only
 *                  "barcode_scanned,ping"           → barcode + ping
 *                  "*"                              → all events
 */
data class WebhookEntry(
    val id: String,
    val name: String,
    val url: String,
    val template: String = DEFAULT_TEMPLATE,
    val enabled: Boolean = true,
    val triggerEvents: String = ""
) {
    /**
     * Returns true if this entry is enabled and its [triggerEvents] list contains
     * either [event] or [EVENT_ANY].
     */
    fun triggersFor(event: String): Boolean {
        // A disabled entry never fires, whatever its trigger list holds.
        if (!enabled) return false
        // Tokens are trimmed, so "barcode_scanned, ping" works; an empty list splits to one empty
        // token and fires for no named event.
        val events = triggerEvents.split(",").map { it.trim() }
        // Matching is exact and case-sensitive; "*" counts only as a whole token, e.g. "*,ping".
        return events.contains(EVENT_ANY) || events.contains(event)
    }

    companion object {
        /**
         * Default body template:
         * { "event": "...", "device": "...", "ts": "...", "payload": { ... } }
         */
        const val DEFAULT_TEMPLATE = """{"event":"{{event}}","device":"{{device_id}}","ts":"{{ts}}","payload":{{payload}}}"""

        /**
         * Event names below are compared verbatim with the trimmed trigger tokens.
         */
        const val EVENT_ANY          = "*"
        const val EVENT_PING         = "ping"
        const val EVENT_BARCODE_SCANNED = "barcode_scanned"
        const val EVENT_NOTE_SAVED   = "note_saved"
        const val EVENT_SIGNAL_MONITOR = "signal_monitor"
        const val EVENT_SPEEDTEST    = "speedtest"
        const val EVENT_LOCATION_SAVED = "location_saved"
        const val EVENT_CONTROL_RESULT = "control_result"
        const val EVENT_SITE_TIMER_MILESTONE = "site_timer_milestone"
    }
}
