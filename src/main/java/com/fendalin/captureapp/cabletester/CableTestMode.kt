package com.fendalin.captureapp.cabletester

/**
 * Mode identifiers passed to [CableTesterHardware.startTest], and their display labels.
 * The admin config switches tone, certify and PoE on or off; the plain cable test is always offered.
 */
object CableTestMode {
    const val CABLE_TEST = "cable_test"
    const val TONE = "tone"
    const val CERTIFY = "certify"
    const val POE = "poe"

    /** Every mode, in the order the tab shows its buttons. */
    val ALL = listOf(CABLE_TEST, TONE, CERTIFY, POE)

    /** An unknown identifier is shown as it is, so a result from a newer mode still has a label. */
    fun label(mode: String): String = when (mode) {
        CABLE_TEST -> "Cable Test"
        TONE -> "Tone"
        CERTIFY -> "Certify"
        POE -> "PoE"
        else -> mode
    }
}
