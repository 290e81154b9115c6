/*
 * Robolectric tests drive the Reports screen, opened from the Settings tab, against a local
 * ReportsStub. Before each test the stub starts in a temporary directory, and the process-wide
 * default ProxySelector and HTTPS socket factory are replaced with the stub's so the app's HTTPS
 * calls reach it. After each test both defaults are restored and the stub is stopped. Each test
 * opens the screen through openReports, polls the status text with waitUntil, and then checks
 * toasts and the reports the stub kept.
 */
package com.fendalin.captureapp.jobs

import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.jobs.ApiBaseSupport.app
import com.fendalin.captureapp.jobs.ApiBaseSupport.layout
import com.fendalin.captureapp.jobs.ApiBaseSupport.start
import com.fendalin.captureapp.jobs.ApiBaseSupport.tapTab
import com.fendalin.captureapp.jobs.ApiBaseSupport.texts
import com.fendalin.captureapp.jobs.ApiBaseSupport.waitUntil
import com.fendalin.captureapp.report.ReportActivity
import com.fendalin.captureapp.settings.FeatureLockPreferences
import com.fendalin.stubs.reports.ReportsStub
import java.net.ProxySelector
import java.nio.file.Files
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Reports (ReportActivity) opened from the Settings tab, against the reports stand-in
 * (stubs/reports), which the app's fixed https://reports.example URL reaches through the
 * stand-in's tunnel on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
class ReportsTest {

    private lateinit var reports: ReportsStub
    /**
     * Captured when the instance is built, before setUp swaps the default, so tearDown can put
     * back the previous selector.
     */
    private val oldSelector: ProxySelector? = ProxySelector.getDefault()
    /**
     * Saved for the same reason as oldSelector, because the socket factory is shared by the whole
     * process.
     */
    private val oldFactory: SSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory()

    @Before
    fun setUp() {
        reports = ReportsStub.launch(Files.createTempDirectory("reports-stub").toFile())
        ProxySelector.setDefault(reports.proxySelector(oldSelector))
        HttpsURLConnection.setDefaultSSLSocketFactory(reports.clientContext().socketFactory)
        ApiBaseSupport.device()
    }

    @After
    fun tearDown() {
        // Both defaults are static, so restoring them keeps later tests in the same JVM from
        // routing through a stopped stub.
        ProxySelector.setDefault(oldSelector)
        HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory)
        reports.stop()
    }

    private fun openReports(): ReportActivity {
        val ma = start()
        tapTab(ma, "settingsTab")
        ma.findViewById<Button>(R.id.settingsReportBtn).performClick()
        // Robolectric records the launch intent but does not start the activity, so it is built
        // here and taken through create, start and resume with setup().
        val intent = shadowOf(ma).nextStartedActivity
        return Robolectric.buildActivity(ReportActivity::class.java, intent).setup().get()
    }

    @Test
    fun submitAReportAndListMyReportsWithTheReply() {
        FeatureLockPreferences(app).lastValidToken = "unlock-token" // the token of an earlier unlock
        val screen = openReports()
        val status = screen.findViewById<TextView>(R.id.reportListStatus)
        waitUntil("list loaded") { status.text.toString() == "0 report(s)" }

        // No title: refused before any request.
        screen.findViewById<Button>(R.id.reportSubmitBtn).performClick()
        assertEquals("Enter a title", ShadowToast.getTextOfLatestToast())

        // Index 1 is the type the stub records as "request".
        screen.findViewById<Spinner>(R.id.reportTypeSpinner).setSelection(1)
        screen.findViewById<EditText>(R.id.reportTitleInput).setText("Scanner freezes")
        screen.findViewById<EditText>(R.id.reportDescriptionInput).setText("After the third scan in a row")
        screen.findViewById<Button>(R.id.reportSubmitBtn).performClick()
        waitUntil("submitted and listed") { status.text.toString() == "1 report(s)" }
        assertEquals("Report submitted", ShadowToast.getTextOfLatestToast())
        // single() fails unless exactly one report arrived, which also shows that the empty-title
        // click sent nothing.
        val kept = reports.reports.single()
        assertEquals(listOf("unlock-token", "request", "Scanner freezes"), listOf(kept.getString("owner"), kept.getString("type"), kept.getString("title")))

        reports.respond(1, "Fixed in 1.2.22")
        // Cleared so the wait below cannot pass on the old "1 report(s)" text before the refresh
        // answers.
        status.text = ""
        screen.findViewById<Button>(R.id.reportRefreshBtn).performClick()
        waitUntil("refreshed") { status.text.toString() == "1 report(s)" }
        // Lays out the screen so the RecyclerView binds its rows before texts reads them.
        layout(screen)
        val shown = texts(screen.findViewById<RecyclerView>(R.id.reportListRecycler))
        assertTrue(shown.toString(), shown.containsAll(listOf("Scanner freezes", "After the third scan in a row", "Fixed in 1.2.22")))
    }

    /** Without any token the screen says so and sends nothing. */
    @Test
    fun noTokenNoRequest() {
        val screen = openReports()
        waitUntil("status") { screen.findViewById<TextView>(R.id.reportListStatus).text.toString() == "No API token set" }
        // The stub received no report at all.
        assertTrue(reports.reports.isEmpty())
    }
}
