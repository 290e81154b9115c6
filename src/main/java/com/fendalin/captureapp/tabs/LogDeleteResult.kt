package com.fendalin.captureapp.tabs

import com.fendalin.captureapp.notes.ApiResult

/**
 * Logs the result of a remote note deletion.
 *
 * @param result The result of the delete operation.
 * @param controller The [NotesTabController] whose host receives the log.
 */
fun logDeleteResult(result: ApiResult<Unit>, controller: NotesTabController) {
    // The note is already gone locally in both branches. A remote failure is logged as a warning.
    when (result) {
        is ApiResult.Success -> controller.host.sendLog("Note deleted locally and on server", "success")
        is ApiResult.Error -> controller.host.sendLog("Deleted locally; remote: ${result.message}", "warning")
    }
}
