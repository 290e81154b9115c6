package com.fendalin.captureapp.notes

private const val DEFAULT_BASE_URL = "https://app.example/tools/notes/api.php"
private const val TAG = "NotesApiClient"

/**
 * A Success holding null data becomes an Error with code 0 and false.
 */
internal fun <T> ApiResult<out T>.unwrap(): ApiResult<T> = when (this) {
    is ApiResult.Success -> data?.let { ApiResult.Success(it) } ?: ApiResult.Error("Unexpected null response", 0, false)
    is ApiResult.Error -> this
}
