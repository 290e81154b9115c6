package com.fendalin.captureapp.data.remote

/**
 * Success always carries a 2xx code; Error code 0 means no HTTP response was received.
 */
sealed class TasksAdminResult {
    data class Success(val code: Int, val body: String) : TasksAdminResult()
    data class Error(val message: String, val code: Int) : TasksAdminResult()
}
