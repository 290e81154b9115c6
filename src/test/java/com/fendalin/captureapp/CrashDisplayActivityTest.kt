/*
 * Starts CrashDisplayActivity with hand-built extras and checks what it shows. An emergency notice
 * shows only the admin's title and message and hides the technical details and report button. A
 * crash fills the details text, and the close button finishes the screen.
 */
package com.fendalin.captureapp

import android.content.Intent
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CrashDisplayActivityTest {

    /**
     * Builds the intent with the caller's extras and takes the activity through Robolectric's
     * setup, so its views are created and filled before any assertion reads them.
     */
    private fun launch(build: Intent.() -> Unit): CrashDisplayActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), CrashDisplayActivity::class.java).apply(build)
        return Robolectric.buildActivity(CrashDisplayActivity::class.java, intent).setup().get()
    }

    @Test
    fun emergencyShowsOnlyTheAdminMessage() {
        // With emergency set, the title and message come from the emergency extras, and the
        // maintenance mode shows its icon.
        val a = launch {
            putExtra("emergency", true)
            putExtra("emergency_title", "Down for maintenance")
            putExtra("emergency_message", "Back at 10:00")
            putExtra("emergency_mode", "maintenance")
        }
        assertEquals("Down for maintenance", a.findViewById<android.widget.TextView>(R.id.crash_title_tv).text.toString())
        assertEquals("Back at 10:00", a.findViewById<android.widget.TextView>(R.id.crash_message).text.toString())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.crash_maintenance_icon).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.crash_technical_details).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.crash_send_report_btn).visibility)
    }

    @Test
    fun crashShowsTheErrorAndItsDetails() {
        val a = launch {
            putExtra("test", true)
            putExtra("error_message", "Boom")
            putExtra("stack_trace", "at x.Y.z(Y.kt:1)")
            putExtra("thread_name", "main")
            putExtra("error_type", "IllegalStateException")
        }
        assertEquals(View.GONE, a.findViewById<View>(R.id.crash_maintenance_icon).visibility)
        val details = a.detailsText()
        // The details must carry the error message, the labelled type and thread, and end with the
        // stack trace, so the trace is the last part of the text.
        assertTrue(details, details.contains("Boom") && details.contains("Type: IllegalStateException") &&
            details.contains("Thread: main") && details.endsWith("at x.Y.z(Y.kt:1)"))
    }

    @Test
    fun closeFinishes() {
        val a = launch { putExtra("test", true) }
        // A click on close must leave the activity finishing.
        a.findViewById<View>(R.id.crash_close_btn).performClick()
        assertTrue(a.isFinishing)
    }
}
