package com.fendalin.captureapp.cabletester

/**
 * Abstraction for cable tester hardware.
 */
interface CableTesterHardware {
    val status: Status

    /**
     * Starts a cable test for the given mode.
     * @param mode Mode identifier from [CableTestMode].
     * @param onComplete Callback invoked with (passed, summary, resultJson).
     */
    fun startTest(mode: String, onComplete: (passed: Boolean, summary: String, resultDataJson: String) -> Unit)

    /**
     * Stops any in-progress test.
     */
    fun stopTest()

    /**
     * In the stub, only RUNNING refuses a new start. COMPLETE and ERROR remain until the next
     * start or stopTest.
     */
    enum class Status {
        IDLE,
        RUNNING,
        COMPLETE,
        ERROR,
    }
}
