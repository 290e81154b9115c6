/*
 * One line of terminal output with the time it was created and its kind, which is NORMAL unless
 * given.
 */
package com.fendalin.captureapp.ui.ssh

data class SshLine(
    val text: String,
    val timestampMs: Long = System.currentTimeMillis(),
    val type: LineType = LineType.NORMAL,
) {
    enum class LineType { NORMAL, ERROR, WARNING, INFO }
}
