package com.fendalin.captureapp

import android.app.Application
import com.fendalin.captureapp.debug.DebugUpdateBridge

/**
 * The app's [Application]: hands the process start to the debug update bridge, which starts the
 * debug-only auto-update loop in debug builds and does nothing otherwise.
 */
class FttApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        DebugUpdateBridge.onApplicationCreate(this)
    }
}
