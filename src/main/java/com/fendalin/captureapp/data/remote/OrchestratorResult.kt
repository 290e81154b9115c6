/*
 * Carries either a successful payload or an error message with a numeric code.
 */
package com.fendalin.captureapp.data.remote

sealed class OrchestratorResult<out T> {
    data class Success<T>(val data: T) : OrchestratorResult<T>()
    data class Error(val message: String, val code: Int) : OrchestratorResult<Nothing>()
}
