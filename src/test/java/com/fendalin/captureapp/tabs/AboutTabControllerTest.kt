/*
 * Tests AboutTabController against a TestHost that wraps a real AppCompatActivity. It covers the
 * link buttons, the collapsible sections and the version line. Link clicks are recorded by the
 * host as URL and label pairs instead of being opened, so one list comparison checks every button.
 * Each call to bound inflates a fresh layout and binds a new controller to it, which lets a test
 * compare state across binds.
 */
package com.fendalin.captureapp.tabs

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.fendalin.captureapp.databinding.TabAboutBinding
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutTabControllerTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * The API base ends in api/. The expected links use the same URL with that last segment
     * removed as their web base.
     */
    private val testHost = TestHost(activity).apply { apiBaseUrl = "https://portal.example/tools/ftt/api/" }
    private val opened get() = testHost.opened
    private val host get() = testHost.host

    private fun bound(): TabAboutBinding {
        val b = TabAboutBinding.inflate(activity.layoutInflater)
        AboutTabController(host).bind(b.root)
        return b
    }

    @Test
    fun linksOpenThroughHostFromTheCurrentWebBase() {
        val b = bound()
        b.aboutWebsiteBtn.performClick()
        b.downloadPageBtn.performClick()
        // Links clicked after this change use the new host, so the web base is read at click time,
        // not at bind time.
        testHost.apiBaseUrl = "https://other.example/ftt/api"
        b.supportBtn.performClick()
        b.githubBtn.performClick()
        // The last entry stays the same after the base change, so that link does not depend on the
        // API base.
        assertEquals(
            listOf(
                "https://portal.example/tools/ftt/" to "Website",
                "https://portal.example/tools/ftt/builds.php" to "Download page",
                "https://other.example/ftt/support.php" to "Support",
                "https://github.com/example-org" to "GitHub",
            ),
            opened,
        )
    }

    @Test
    fun sectionsToggleAndKeepTheirStateAcrossBinds() {
        val b = bound()
        assertEquals(View.VISIBLE, b.aboutMissionContent.visibility)
        assertEquals(View.GONE, b.aboutEcosystemContent.visibility)
        b.aboutEcosystemToggleBtn.performClick()
        // This opens the ecosystem section and closes the mission section. The label prefix shows
        // the state: [-] when open and [+] when closed.
        b.aboutMissionToggleBtn.performClick()
        assertEquals("[-] Agent-Coms and development ecosystem", b.aboutEcosystemToggleBtn.text.toString())

        // The new binding uses a new controller yet shows the toggled states, so section state is
        // kept beyond a single controller instance.
        val again = bound()
        assertEquals(View.VISIBLE, again.aboutEcosystemContent.visibility)
        assertEquals(View.GONE, again.aboutMissionContent.visibility)
        assertEquals("[+] Why FTT exists", again.aboutMissionToggleBtn.text.toString())
    }

    @Test
    fun versionIsReadAgainWhenTheTabOpens() {
        val b = TabAboutBinding.inflate(activity.layoutInflater)
        val controller = AboutTabController(host)
        controller.bind(b.root)
        // The package info changes after bind, so the text matches only if onTabSelected reads it
        // again. The format is the version name followed by the code in parentheses.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).apply {
            versionName = "2.4.1"
            longVersionCode = 241
        }
        controller.onTabSelected()
        assertEquals("Version 2.4.1 (241)", b.aboutVersionText.text.toString())
    }
}
