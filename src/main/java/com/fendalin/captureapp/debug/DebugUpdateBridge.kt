/*
 * Calls the debug-only update bootstrap by reflection, so this code has no compile-time link to
 * it. Both hooks return at once when BuildConfig.DEBUG is false. They swallow every Throwable, so
 * a missing class, a missing method or a failure inside the hook never reaches the caller.
 */
package com.fendalin.captureapp.debug

import android.app.Activity
import android.content.Context
import com.fendalin.captureapp.BuildConfig

/**
 * 通过反射加载 [debug 源码集] 中的 DebugUpdateBootstrap。
 */
object DebugUpdateBridge {

    private const val BOOTSTRAP = "com.fendalin.captureapp.debug.update.DebugUpdateBootstrap"

    @JvmStatic
    fun onApplicationCreate(app: Context) {
        if (!BuildConfig.DEBUG) return
        try {
            Class.forName(BOOTSTRAP)
                .getMethod("onApplicationCreate", Context::class.java)
                .invoke(null, app.applicationContext)
        } catch (_: Throwable) {
            // debug 以外或未包含 debug 类时忽略
        }
    }

    @JvmStatic
    fun onMainActivityCreate(activity: Activity) {
        if (!BuildConfig.DEBUG) return
        try {
            Class.forName(BOOTSTRAP)
                .getMethod("onMainActivityCreate", Activity::class.java)
                .invoke(null, activity)
        } catch (_: Throwable) {
        }
    }
}
