/*
 * Carries either a Success value or an Error message.
 */
package com.fendalin.captureapp.report

// ==========================================
// 📦 RESULT (LOGIC HELPER)
// ==========================================
sealed class ReportResult<out T> {
    data class Success<T>(val data: T) : ReportResult<T>()
    /**
     * Through Nothing and out T, one Error fits any ReportResult type.
     */
    data class Error(val message: String) : ReportResult<Nothing>()
}
