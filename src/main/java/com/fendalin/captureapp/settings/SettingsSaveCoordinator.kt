package com.fendalin.captureapp.settings

import com.fendalin.captureapp.util.TimedOperationLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs settings disk IO on [Dispatchers.IO], timed via [TimedOperationLogger], and reports the result
 * back on the main thread. The theme is not applied here.
 */
object SettingsSaveCoordinator {
    private const val TAG = "SettingsSave"

    /**
     * @param persist runs on the IO dispatcher; an exception marks the save as failed
     * @param onComplete invoked on the main thread with whether [persist] succeeded
     */
    fun save(
        scope: CoroutineScope,
        label: String,
        persist: () -> Unit,
        onComplete: ((Boolean) -> Unit)? = null
    ) {
        // The timer starts before the launch, so the logged time includes any wait for the
        // coroutine to be dispatched.
        val timer = TimedOperationLogger.start(TAG, label)
        scope.launch {
            val ok = withContext(Dispatchers.IO) {
                try {
                    persist()
                    true
                } catch (e: Exception) {
                    TimedOperationLogger.fail(timer, e)
                    false
                }
            }
            // Each timer ends once: through fail inside the catch, or through finish here on
            // success.
            if (ok) {
                TimedOperationLogger.finish(timer, "settings only; theme not applied")
            }
            // Runs on both success and failure, so callers may update UI here.
            withContext(Dispatchers.Main) {
                onComplete?.invoke(ok)
            }
        }
    }
}
