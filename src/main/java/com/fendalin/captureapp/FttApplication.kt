package com.fendalin.captureapp

import android.app.Application
import androidx.work.Configuration
import com.fendalin.captureapp.debug.DebugUpdateBridge

/**
 * The app's [Application]: hands the process start to the debug update bridge, which starts the
 * debug-only auto-update loop in debug builds and does nothing otherwise. As a
 * [Configuration.Provider] it lets WorkManager (orchestrator sync, debug update workers) start on
 * first use with the default configuration.
 */
class FttApplication : Application(), Configuration.Provider {
    override fun onCreate() {
        super.onCreate()
        DebugUpdateBridge.onApplicationCreate(this)
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
