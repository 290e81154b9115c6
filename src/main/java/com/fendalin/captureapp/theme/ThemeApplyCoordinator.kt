/*
 * Persists a theme's color map and applies the saved theme to an activity, timing each step
 * through TimedOperationLogger. saveAndApplyColors writes colors off the main thread, then applies
 * them via applySavedTheme and reports the outcome to onComplete on the main thread. If any write
 * throws, the theme is not applied and onComplete receives false.
 */
package com.fendalin.captureapp.theme

import android.app.Activity

import com.fendalin.captureapp.util.TimedOperationLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ThemeApplyCoordinator {
    private const val TAG = "ThemeApply"

    fun applySavedTheme(activity: Activity, reason: String) {
        val timer = TimedOperationLogger.start(TAG, "Apply theme: $reason")
        try {
            ThemeApplicator.applyToActivity(activity)
            // This runs only when applyToActivity returns normally; an exception is logged through
            // fail and is not rethrown to the caller.
            TimedOperationLogger.finish(timer, "thread=${Thread.currentThread().name}")
        } catch (e: Exception) {
            TimedOperationLogger.fail(timer, e)
        }
    }

    fun saveAndApplyColors(
        scope: CoroutineScope,
        activity: Activity,
        prefs: ThemeManagerPreferences,
        themeId: String,
        version: String,
        colorMap: Map<String, Int>,
        reason: String,
        onComplete: ((Boolean) -> Unit)? = null
    ) {
        val timer = TimedOperationLogger.start(TAG, "Persist theme: $reason")
        scope.launch {
            // Persist on the IO dispatcher, then apply and report back on the main thread.
            val persisted = withContext(Dispatchers.IO) {
                try {
                    ThemeApplicator.saveColors(activity.applicationContext, colorMap)
                    prefs.setSavedColors(colorMap)
                    prefs.setPerThemeColors(themeId, colorMap)
                    prefs.setSelectedTheme(themeId, version)
                    true
                } catch (e: Exception) {
                    // The timer is closed as failed here, so the finish call below is skipped
                    // through the false result.
                    TimedOperationLogger.fail(timer, e)
                    false
                }
            }

            if (!persisted) {
                withContext(Dispatchers.Main) { onComplete?.invoke(false) }
                return@launch
            }

            withContext(Dispatchers.Main) {
                TimedOperationLogger.finish(timer, "colors=${colorMap.size}")
                // Applying runs on the main dispatcher, after every write has succeeded.
                applySavedTheme(activity, reason)
                onComplete?.invoke(true)
            }
        }
    }
}
