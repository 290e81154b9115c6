/*
 * Holds one report's fields; the admin response and its time may be null.
 */
package com.fendalin.captureapp.report

data class ReportItem(val id: Int, val type: String, val title: String, val description: String, val createdAt: String, val adminResponse: String?, val respondedAt: String?)
