/*
 * Robolectric tests for voice memos: the activity the grid opens, VoiceMemoService's listening
 * cycle, and the voiceMemoTab panel once that tab is set to open in the shell. VoiceSupport
 * helpers grant the microphone, install a speech service and feed recognizer results through
 * speak(). The activity or tab starts the service with an intent. The tests take that intent from
 * the shadow, run it with runService, then speak, and read the status text, the transcript and the
 * notes. Stop and pause send ACTION_STOP_LISTEN, and each test asserts that the service stops
 * itself.
 */
package com.fendalin.captureapp.jobs

import android.content.Intent
import android.media.MediaRecorder
import android.speech.SpeechRecognizer
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.jobs.VoiceSupport.grantMicrophone
import com.fendalin.captureapp.jobs.VoiceSupport.idle
import com.fendalin.captureapp.jobs.VoiceSupport.installSpeechService
import com.fendalin.captureapp.jobs.VoiceSupport.speak
import com.fendalin.captureapp.jobs.VoiceSupport.start
import com.fendalin.captureapp.jobs.VoiceSupport.tapTab
import com.fendalin.captureapp.notes.LocalNotesRepository
import com.fendalin.captureapp.ui.voicememo.VoiceMemoActivity
import com.fendalin.captureapp.ui.voicememo.VoiceMemoService
import com.fendalin.captureapp.voice.VoiceNoteListAdapter
import com.fendalin.captureapp.voice.VoiceRecorder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Voice Memo: the grid opens VoiceMemoActivity (record, stop, play, save as note, hotword listening
 * through VoiceMemoService); with Voice Memo set to open in the shell, the hotword panel and
 * transcript log of its voiceMemoTab content (VoiceMemoTabController); the service's listening cycle.
 */
@RunWith(RobolectricTestRunner::class)
class VoiceMemoTest {

    /**
     * Read again on each use; it supplies filesDir and the context for intents.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The device's microphone writes audio into the file the recorder was given. */
    private fun microphoneWrites(activity: VoiceMemoActivity) {
        // Reflection walks the activity's private "recorder" field (a VoiceRecorder) to that
        // object's own "recorder" MediaRecorder; if either field is renamed, this breaks.
        val voiceRecorder = VoiceMemoActivity::class.java.getDeclaredField("recorder").apply { isAccessible = true }.get(activity)
        val rec = VoiceRecorder::class.java.getDeclaredField("recorder").apply { isAccessible = true }.get(voiceRecorder) as MediaRecorder
        // The shadow's outputPath is the file the recorder was told to write, and 512 bytes make
        // it non-empty, as if audio had been captured.
        File(shadowOf(rec).outputPath).writeBytes(ByteArray(512))
    }

    /** The service as the system runs it for a start intent the app sent. */
    private fun runService(intent: Intent) =
        Robolectric.buildService(VoiceMemoService::class.java, intent).create().startCommand(0, 1).get()

    @Test
    fun memoScreenRecordsPlaysSavesAndListens() {
        grantMicrophone()
        installSpeechService()
        // Every media source reports a 2000 ms duration with no preparation delay, so playback in
        // this test can start.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        val ma = start()
        tapTab(ma, "voiceNoteTab")
        // Held across the test: the saved-recordings list starts with 0 items and shows 1 after
        // the memo is recorded.
        val saved = ma.voiceNoteTabContent.findViewById<RecyclerView>(R.id.voiceNoteListRecyclerView)
        assertEquals(0, saved.adapter!!.itemCount)
        tapTab(ma, "voiceMemoTab")
        // The grid does not show shell content for this tab; it starts VoiceMemoActivity, and that
        // intent is used to build the activity.
        val opened = shadowOf(ma).nextStartedActivity
        assertEquals(VoiceMemoActivity::class.java.name, opened.component!!.className)
        val memo = Robolectric.buildActivity(VoiceMemoActivity::class.java, opened).setup().get()
        val status = memo.findViewById<TextView>(R.id.voiceStatus)
        assertEquals("Ready", status.text.toString())

        memo.findViewById<View>(R.id.voiceStartRecord).performClick()
        assertEquals("Recording 0:00", status.text.toString())
        assertTrue(memo.findViewById<Button>(R.id.voiceStopRecord).isEnabled)
        microphoneWrites(memo)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // After 3 seconds of main-looper time, the timer may show 0:02 or 0:03 depending on tick
        // timing, so both are accepted.
        assertTrue(status.text.toString().matches(Regex("Recording 0:0[23]")))
        memo.findViewById<View>(R.id.voiceStopRecord).performClick()
        // The saved name follows voice_<8 digits>_<6 digits>.m4a, and the stored length is 3s.
        assertTrue(status.text.toString().matches(Regex("Saved voice_\\d{8}_\\d{6}\\.m4a \\(3s\\)")))

        val list = memo.findViewById<RecyclerView>(R.id.voiceRecycler)
        // Measuring and laying out at 720×1200 makes the RecyclerView bind its rows, so a view
        // holder exists at position 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1200)
        val row = list.findViewHolderForAdapterPosition(0) as VoiceNoteListAdapter.ViewHolder
        row.playBtn.performClick()
        assertEquals("Playing ${row.nameText.text}", status.text.toString())
        row.noteBtn.performClick()
        assertEquals("Saved as note (pending sync)", ShadowToast.getTextOfLatestToast())
        // The note body only references the file name in brackets; the toast says it is pending
        // sync.
        assertEquals("[Voice memo: ${row.nameText.text}]", LocalNotesRepository(memo).getAllNotes().single().body)
        // The Voice Note tab lists the new memo among its saved recordings.
        tapTab(ma, "voiceNoteTab")
        assertEquals(1, saved.adapter!!.itemCount)

        // Hotword listening: the service hears the hotword and the screen shows what followed it.
        memo.findViewById<EditText>(R.id.voiceHotwordInput).setText("hey tech")
        // Starting to listen echoes the hotword in the status and starts the service with
        // ACTION_LISTEN, which the test then runs itself.
        memo.findViewById<View>(R.id.voiceStartListen).performClick()
        assertEquals("Listening for \"hey tech\"", status.text.toString())
        val listen = shadowOf(memo).nextStartedService
        assertEquals(VoiceMemoService.ACTION_LISTEN, listen.action)
        val service = runService(listen)
        speak("hey tech swap the UPS battery")
        // Text after the hotword is shown with the hotword removed: "hey tech swap the UPS
        // battery" becomes "swap the UPS battery".
        assertEquals("Heard: swap the UPS battery", status.text.toString())

        memo.findViewById<View>(R.id.voiceStopListen).performClick()
        assertEquals("Listening stopped", status.text.toString())
        val stop = shadowOf(memo).nextStartedService
        assertEquals(VoiceMemoService.ACTION_STOP_LISTEN, stop.action)
        // The stop intent arrives on the same instance with startId 2, and the service stops
        // itself.
        service.onStartCommand(stop, 0, 2)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun memoScreenAsksForTheMicrophoneFirst() {
        // Built without an intent and without granting the microphone; recording is refused, the
        // button stays usable and voice_notes holds no files (listFiles is null if the folder is
        // missing).
        val memo = Robolectric.buildActivity(VoiceMemoActivity::class.java).setup().get()
        memo.findViewById<View>(R.id.voiceStartRecord).performClick()
        assertEquals("Microphone permission required.", memo.findViewById<TextView>(R.id.voiceStatus).text.toString())
        assertTrue(memo.findViewById<Button>(R.id.voiceStartRecord).isEnabled)
        assertFalse(File(app.filesDir, "voice_notes").listFiles()?.isNotEmpty() == true)
    }

    /**
     * Both helpers act inside the tab's content view; tabClick idles afterwards.
     */
    private fun tabText(ma: MainActivity, id: Int) = ma.voiceMemoTabContent.findViewById<TextView>(id).text.toString()
    private fun tabClick(ma: MainActivity, id: Int) { ma.voiceMemoTabContent.findViewById<View>(id).performClick(); idle() }

    @Test
    fun hotwordPanelStartsPausesStopsAndKeepsTheTranscript() {
        grantMicrophone()
        installSpeechService()
        val ma = start()
        // Theme tab: Voice Memo opens in the shell, where its hotword panel is.
        tapTab(ma, "themeTab")
        // The override JSON maps voiceMemoTab to main_shell; the save finishes later, so waitFor
        // polls until its toast appears before the tab is tapped.
        ma.themeTabContent.findViewById<EditText>(R.id.settingsTabPresentationOverridesInput).setText("{\"voiceMemoTab\":\"main_shell\"}")
        ma.themeTabContent.findViewById<View>(R.id.settingsTabPresentationSaveOverridesBtn).performClick()
        assertTrue(ShellSupport.waitFor { ShadowToast.getTextOfLatestToast() == "Tab presentation saved" })
        tapTab(ma, "voiceMemoTab")
        // No activity is started; the shell shows the tab's own content instead.
        assertNull(shadowOf(ma).nextStartedActivity)
        assertTrue(ma.voiceMemoTabContent.isShown)
        ma.voiceMemoTabContent.findViewById<EditText>(R.id.voiceHotwordInput).setText("ok site")
        ma.voiceMemoTabContent.findViewById<EditText>(R.id.voiceHotwordSavePhraseInput).setText("save it")
        ma.voiceMemoTabContent.findViewById<EditText>(R.id.voiceHotwordStopWordInput).setText("halt")
        tabClick(ma, R.id.voiceHotwordStartBtn)
        // The status names the hotword and stop word; the save phrase goes to the service as an
        // extra, and the hotword is stored in settings preferences.
        assertEquals("Service: running • hotword: \"ok site\" • stop: \"halt\"", tabText(ma, R.id.voiceHotwordStatusText))
        val listen = shadowOf(ma).nextStartedService
        assertEquals("save it", listen.getStringExtra(VoiceMemoService.EXTRA_SAVE_HOTWORD))
        assertEquals("ok site", ma.settingsPreferences.getVoiceHotword())

        val service = runService(listen)
        speak("ok site")                       // hotword alone arms the next utterance
        speak("label the new drop")
        speak("ok site check the fuse save it") // text before the save phrase, then save-and-new
        // The save phrase kept "check the fuse", saved the log as one note and emptied it, so the
        // count reads "0 entries".
        assertEquals("0 entries", tabText(ma, R.id.voiceHotwordTranscriptEntryCount))
        val saved = LocalNotesRepository(ma).getAllNotes().single()
        assertTrue(saved.title.startsWith("Hotword Transcript — "))
        // Entries are separated by a blank line, and each is "[…] text"; the test keeps what
        // follows the first "] ".
        assertEquals(listOf("label the new drop", "check the fuse"), saved.body.split("\n\n").map { it.substringAfter("] ") })

        speak("ok site torque the lugs")
        // A new entry after the save starts a fresh log, and one entry is counted in the singular.
        assertEquals("1 entry", tabText(ma, R.id.voiceHotwordTranscriptEntryCount))
        assertTrue(tabText(ma, R.id.voiceHotwordTranscriptLog).endsWith("] torque the lugs"))
        tabClick(ma, R.id.voiceHotwordTranscriptClearBtn)
        // Clearing puts back the placeholder text, and an export with the empty log is refused.
        assertEquals("(No entries yet — start the hotword service and speak)", tabText(ma, R.id.voiceHotwordTranscriptLog))
        // Export with nothing in the log is refused.
        tabClick(ma, R.id.voiceHotwordExportBtn)
        assertEquals("Nothing to save", ShadowToast.getTextOfLatestToast())

        speak("ok site tag the panel")
        tabClick(ma, R.id.voiceHotwordExportBtn)
        assertEquals("Transcript exported as note", ShadowToast.getTextOfLatestToast())
        // An export adds a second note next to the one made by the save phrase.
        assertEquals(2, LocalNotesRepository(ma).getAllNotes().size)

        tabClick(ma, R.id.voiceHotwordPauseBtn)
        assertEquals("Service: paused — tap Start Hotword to resume", tabText(ma, R.id.voiceHotwordStatusText))
        // Pause sends the same ACTION_STOP_LISTEN as the activity's stop, but the status invites a
        // resume; Stop then reports "stopped".
        assertEquals(VoiceMemoService.ACTION_STOP_LISTEN, shadowOf(ma).nextStartedService.action)
        tabClick(ma, R.id.voiceHotwordStopBtn)
        assertEquals("Service: stopped", tabText(ma, R.id.voiceHotwordStatusText))

        // The stop word ends the service from the microphone.
        speak("halt")
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun manualRecordingOnTheTabNeedsTheMicrophoneAndSaveTranscriptNeedsEntries() {
        val ma = start()
        // Without microphone permission, manual recording is refused, and saving an empty
        // transcript gives "Nothing to save".
        tabClick(ma, R.id.voiceMemoManualRecordBtn)
        assertEquals("Microphone permission required.", tabText(ma, R.id.voiceMemoManualStatusText))
        tabClick(ma, R.id.voiceHotwordTranscriptSaveBtn)
        assertEquals("Nothing to save", ShadowToast.getTextOfLatestToast())

        grantMicrophone()
        // Once granted, record, stop and save produce a note whose body is only the bracketed file
        // reference.
        tabClick(ma, R.id.voiceMemoManualRecordBtn)
        assertEquals("Recording 0:00", tabText(ma, R.id.voiceMemoManualStatusText))
        tabClick(ma, R.id.voiceMemoManualStopBtn)
        assertEquals("Saved. Tap Save as note or Play.", tabText(ma, R.id.voiceMemoManualStatusText))
        tabClick(ma, R.id.voiceMemoManualSaveBtn)
        assertTrue(LocalNotesRepository(ma).getAllNotes().single().body.matches(Regex("\\[Voice memo: voice_\\d{8}_\\d{6}\\.m4a]")))
    }

    @Test
    fun serviceStopsWithoutMicrophoneAndRetriesAfterSilence() {
        installSpeechService()
        // The service is started straight from an ACTION_LISTEN intent, with no activity involved.
        val service = runService(Intent(app, VoiceMemoService::class.java).setAction(VoiceMemoService.ACTION_LISTEN))
        val first = ShadowSpeechRecognizer.getLatestSpeechRecognizer()
        shadowOf(first).triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
        // A speech timeout followed by 600 ms of looper time creates a new recognizer and leaves
        // the service running.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val second = ShadowSpeechRecognizer.getLatestSpeechRecognizer()
        assertNotNull(second)
        assertTrue("a silent cycle starts the next one", first !== second)
        assertFalse(shadowOf(service).isStoppedBySelf)
        // A permissions error from the recognizer stops the service at once.
        shadowOf(second).triggerOnError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
