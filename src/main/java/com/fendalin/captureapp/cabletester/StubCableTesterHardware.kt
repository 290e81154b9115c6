/*
 * Simulates cable tester hardware with no device attached. `startTest` marks the status RUNNING,
 * then launches a coroutine on the Default dispatcher that waits two seconds, sets COMPLETE and
 * posts a passing result to the main thread. `_status` is written from both the caller's thread
 * and the coroutine, which is why it is volatile. `stopTest` cancels the coroutine and resets the
 * status to IDLE. A cancelled run never calls `onComplete`.
 */
package com.fendalin.captureapp.cabletester

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.fendalin.captureapp.console.AppLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val STUB_DELAY_MS = 2000L

/** Stub: no real hardware. Simulates delay and returns a placeholder result. */
class StubCableTesterHardware : CableTesterHardware {

    @Volatile
    private var _status: CableTesterHardware.Status = CableTesterHardware.Status.IDLE

    override val status: CableTesterHardware.Status
        get() = _status

    /**
     * Holds the most recently launched run so that `stopTest` or the next start can cancel it.
     */
    private var currentJob: Job? = null
    /**
     * Bound to the main looper, so callbacks from the coroutine run on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun startTest(mode: String, onComplete: (passed: Boolean, summary: String, resultDataJson: String) -> Unit) {
        try {
            // A second call while RUNNING returns without ever calling its own `onComplete`.
            if (_status == CableTesterHardware.Status.RUNNING) {
                Log.w(TAG, "startTest: already running")
                AppLogger.error("CableTester", "startTest: already running")
                return
            }
            _status = CableTesterHardware.Status.RUNNING
            currentJob?.cancel()
            // Each run gets a fresh scope that is tied to no lifecycle, so cancelling through
            // `currentJob` is the only way to stop it.
            currentJob = CoroutineScope(Dispatchers.Default + Job()).launch {
                try {
                    delay(STUB_DELAY_MS)
                    val summary = "Stub test ($mode) completed – no hardware connected"
                    // For a mode of "A", this yields {"mode":"A","stub":true,"passed":true}.
                    val resultJson = """{"mode":"$mode","stub":true,"passed":true}"""
                    // The status is set before posting, so `onComplete` already sees COMPLETE.
                    _status = CableTesterHardware.Status.COMPLETE
                    mainHandler.post {
                        try {
                            onComplete(true, summary, resultJson)
                        } catch (e: Exception) {
                            Log.e(TAG, "stub onComplete: ${e.message}", e)
                            AppLogger.error("CableTester", "onComplete: ${e.message}")
                        }
                    }
                } catch (e: Exception) {
                    // A cancellation from `stopTest` or a restart is swallowed with no callback,
                    // which leaves the status to whoever cancelled.
                    if (e !is CancellationException) {
                        Log.e(TAG, "stub test failed: ${e.message}", e)
                        AppLogger.error("CableTester", "stub: ${e.message}")
                        _status = CableTesterHardware.Status.ERROR
                        mainHandler.post {
                            try {
                                onComplete(false, "Error: ${e.message}", "{}")
                            } catch (ex: Exception) {
                                Log.e(TAG, "onComplete error: ${ex.message}", ex)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // A setup failure calls `onComplete` directly on the caller's thread rather than
            // posting it.
            Log.e(TAG, "startTest: ${e.message}", e)
            AppLogger.error("CableTester", "startTest: ${e.message}")
            _status = CableTesterHardware.Status.ERROR
            onComplete(false, "Error: ${e.message}", "{}")
        }
    }

    /**
     * Resets to IDLE even when nothing is running. A result that has already been posted to the
     * main handler is not withdrawn.
     */
    override fun stopTest() {
        try {
            currentJob?.cancel()
            currentJob = null
            _status = CableTesterHardware.Status.IDLE
        } catch (e: Exception) {
            Log.e(TAG, "stopTest: ${e.message}", e)
            AppLogger.error("CableTester", "stopTest: ${e.message}")
        }
    }
}

private const val TAG = "StubCableTester"
