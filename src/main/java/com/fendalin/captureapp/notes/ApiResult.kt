package com.fendalin.captureapp.notes

/**
 * Result of a notes API call: the parsed data, or an error with the HTTP code (0 when no response
 * arrived) and whether the server rejected the token.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()

    data class Error(
        val message: String,
        val code: Int,
        val isAuthError: Boolean = false
    ) : ApiResult<Nothing>()

    /** True for an error flagged as an auth error or answered with HTTP 401. */
    fun isAuthFailure(): Boolean = this is Error && (isAuthError || code == 401)
}
