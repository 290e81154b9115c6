package com.fendalin.captureapp.timer

/** A quick alarm preset: a label and its countdown length in seconds. */
data class AlarmEntry(
    val id: String,
    val label: String,
    val seconds: Int
)
