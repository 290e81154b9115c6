package com.fendalin.captureapp.cabletester

/**
 * One finished cable test, as listed by [CableTestResultListAdapter]. mode is a [CableTestMode]
 * identifier; summary is the text the hardware reported with the result.
 */
data class CableTestResult(
    val mode: String,
    val passed: Boolean,
    val summary: String,
    val timestampMillis: Long
)
