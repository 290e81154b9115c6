package com.fendalin.captureapp.jobs

import android.content.Context
import android.content.DialogInterface
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import android.widget.TextView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.config.FttConfigApiClient
import com.fendalin.captureapp.jobs.ToolDialogSupport.answerLatestDialog
import com.fendalin.captureapp.jobs.ToolDialogSupport.latestDialog
import com.fendalin.captureapp.jobs.ToolDialogSupport.pickInLatestDialog
import com.fendalin.captureapp.jobs.ToolDialogSupport.toast
import com.fendalin.captureapp.jobs.ShellSupport.idle
import com.fendalin.captureapp.jobs.ShellSupport.openTool
import com.fendalin.captureapp.jobs.ShellSupport.start
import com.fendalin.captureapp.jobs.ShellSupport.waitFor
import com.fendalin.captureapp.settings.FeatureLockPreferences
import com.fendalin.captureapp.ui.codelab.CodeLabActivity
import com.fendalin.stubs.fttapi.FttApiStub
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Code Lab: a script in the device's Documents folder opened, highlighted, run with
 * python3; a new shell script created, edited, saved and run with sh; code run remotely through
 * the FTT API stand-in's code_runner.php (the app's apk_base_url points at it). Then the guards:
 * nothing open, an extension with no interpreter, and the admin toggle that turns running off.
 */
@RunWith(RobolectricTestRunner::class)
class CodeLabTest {

    private lateinit var api: FttApiStub

    @Before fun startApi() {
        ShellSupport.LoopbackOnly.install()
        api = FttApiStub.launch("ftt-admin")
        RuntimeEnvironment.getApplication().getSharedPreferences("settings_prefs", Context.MODE_PRIVATE)
            .edit().putString("apk_base_url", api.baseUrl).commit()
    }

    @After fun stopApi() {
        api.stop()
        ShellSupport.LoopbackOnly.remove()
    }

    /** The Documents folder the Open button lists, beside the app's external files folder. */
    private fun documents(): File =
        File(RuntimeEnvironment.getApplication().getExternalFilesDir(null)!!.parentFile, "Documents").apply { mkdirs() }

    private fun CodeLabActivity.output() = findViewById<TextView>(R.id.codeLabOutput).text.toString()
    private fun CodeLabActivity.editor() = findViewById<EditText>(R.id.codeLabEditor)
    private fun CodeLabActivity.tap(id: Int) { findViewById<android.view.View>(id).performClick(); idle() }

    @Test
    fun opensEditsSavesHighlightsAndRunsLocallyAndRemotely() {
        File(documents(), "hello.py").writeText("print('py', 6 * 7)\n")
        val a = openTool(start(), "codeLabTab", CodeLabActivity::class.java)
        assertEquals("No file open", a.findViewById<TextView>(R.id.codeLabFileLabel).text.toString())

        // Open the script: the editor shows it with its keywords coloured.
        a.tap(R.id.codeLabOpen)
        pickInLatestDialog(0)
        assertEquals("hello.py", a.findViewById<TextView>(R.id.codeLabFileLabel).text.toString())
        assertEquals("print('py', 6 * 7)\n", a.editor().text.toString())
        val spans = (a.editor().text as Spanned).let { t -> t.getSpans(0, t.length, ForegroundColorSpan::class.java).map { t.getSpanStart(it) } }
        assertTrue("print, the string and the numbers are coloured: $spans", spans.containsAll(listOf(0, 6, 12, 16)))

        // Run it with python3.
        a.tap(R.id.codeLabRunLocal)
        assertTrue(waitFor { a.output().endsWith("[done]") })
        assertEquals("[Local] Running hello.py...\n[stdout]\npy 42\n\n[done]", a.output())

        // A new shell script: created from the picker, typed, saved, run with sh.
        a.tap(R.id.codeLabClearOutput)
        a.tap(R.id.codeLabOpen)
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        answerLatestDialog("check.sh")
        assertEquals("check.sh", a.findViewById<TextView>(R.id.codeLabFileLabel).text.toString())
        a.editor().setText("echo local-\$((2+3))\n")
        a.tap(R.id.codeLabSave)
        assertEquals("Saved: check.sh", toast())
        assertEquals("echo local-\$((2+3))\n", File(documents(), "check.sh").readText())
        a.tap(R.id.codeLabRunLocal)
        assertTrue(waitFor { a.output().endsWith("[done]") })
        assertTrue(a.output(), a.output().contains("[stdout]\nlocal-5\n"))

        // The same script on the server.
        a.tap(R.id.codeLabClearOutput)
        a.tap(R.id.codeLabRunRemote)
        assertTrue(waitFor { a.output().contains("[exit") })
        assertEquals("[Remote] Sending to server...\n[stdout]\nlocal-5\n\n[exit 0]", a.output())
    }

    @Test
    fun guardsAndTheRunToggle() {
        val a = openTool(start(), "codeLabTab", CodeLabActivity::class.java)

        // Nothing open yet.
        a.tap(R.id.codeLabSave)
        assertEquals("No file open", toast())
        a.tap(R.id.codeLabRunLocal)
        assertEquals("Save a file first to run locally", toast())

        // No scripts yet: the picker opens empty, its New File makes a text file, which has no interpreter on the device.
        a.tap(R.id.codeLabOpen)
        assertEquals(0, latestDialog().listView.count)
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        answerLatestDialog("notes.txt")
        a.editor().setText("plain")
        a.tap(R.id.codeLabRunLocal)
        assertEquals("[Local] Cannot run .txt files on-device", a.output())

        // The admin's allow_run_bash off: both run buttons are disabled.
        FeatureLockPreferences(a).tabFeatureToggles =
            listOf(FttConfigApiClient.AppTabFeatureToggle("codeLabTab", "allow_run_bash", false))
        val b = openTool(start(), "codeLabTab", CodeLabActivity::class.java)
        assertFalse(b.findViewById<TextView>(R.id.codeLabRunLocal).isEnabled)
        assertFalse(b.findViewById<TextView>(R.id.codeLabRunRemote).isEnabled)
    }
}
