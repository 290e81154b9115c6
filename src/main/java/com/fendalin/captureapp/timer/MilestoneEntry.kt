package com.fendalin.captureapp.timer

/**
 * A named stopwatch milestone: it fires once per run when the elapsed time reaches [offsetMs].
 * [ringtoneUri] overrides the site timer alarm sound; [fired] is runtime state and is not stored.
 */
data class MilestoneEntry(
    val id: String,
    val name: String,
    val offsetMs: Long,
    val ringtoneUri: String? = null,
    var fired: Boolean = false
)
