package com.fendalin.captureapp.architecture

/**
 * A part of a screen that its owner starts once and cleans up when the owner goes away.
 */
interface ComponentManager {
    fun initialize()

    fun cleanup()
}
