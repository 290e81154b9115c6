package com.fendalin.captureapp.jobs

import android.app.Activity
import android.os.Looper
import android.view.View
import com.fendalin.captureapp.MainActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The way into the app: MainActivity built as the system would, a grid cell tapped, background work awaited. */
object StorageTabSupport {

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A tall screen, so that every row of a short list is laid out. */
    fun layout(a: Activity, height: Int = 4000) {
        val root = a.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, height)
    }

    fun start(): MainActivity = ShellSupport.start().also { layout(it) }

    /** Back to the menu with the header's Menu button, then a tap on the tab's grid cell. */
    fun tapTab(ma: MainActivity, tabId: String): View {
        ShellSupport.tapTab(ma, tabId)
        layout(ma)
        check(ma.isTabActive(tabId)) { "$tabId did not open" }
        return ma.mainShellTabHost.currentSurface!!
    }

    /** Runs the main looper until [done] holds (background work posts its results there). */
    fun waitFor(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) = ApiBaseSupport.waitUntil(what, timeoutMs / 1000, done)

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    fun waitForToast(prefix: String): String {
        waitFor("toast $prefix") { lastToast()?.startsWith(prefix) == true }
        return lastToast()!!
    }
}
