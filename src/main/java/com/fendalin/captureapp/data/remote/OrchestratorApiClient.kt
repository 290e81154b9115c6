package com.fendalin.captureapp.data.remote

/**
 * This constant is file-private, so other files cannot use this tag.
 */
private const val TAG = "OrchestratorApi"

private const val LOG_BODY_MAX = 500
