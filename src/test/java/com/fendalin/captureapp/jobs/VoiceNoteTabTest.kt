/*
 * Drives the Voice Note tab of MainActivity under Robolectric the way a user would. Each test
 * opens the tab from the grid through VoiceSupport, taps its views, and feeds the shadow speech
 * recognizer results or errors. It then checks the preview, buttons, toasts, clipboard, notes and
 * files. The tab only listens once grantMicrophone and installSpeechService have run, so both
 * calls come before the first tap on a transcribe button. Recordings are files written under
 * filesDir/voice_notes before start(). Their transcriptions live in VoiceNoteTranscriptionStore,
 * keyed by absolute path, or by ptt_last for push-to-talk.
 */
package com.fendalin.captureapp.jobs

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.speech.SpeechRecognizer
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.jobs.VoiceSupport.grantMicrophone
import com.fendalin.captureapp.jobs.VoiceSupport.idle
import com.fendalin.captureapp.jobs.VoiceSupport.installSpeechService
import com.fendalin.captureapp.jobs.VoiceSupport.layout
import com.fendalin.captureapp.jobs.VoiceSupport.speak
import com.fendalin.captureapp.jobs.VoiceSupport.start
import com.fendalin.captureapp.jobs.VoiceSupport.tapTab
import com.fendalin.captureapp.notes.LocalNotesRepository
import com.fendalin.captureapp.offline.PendingSyncRepository
import com.fendalin.captureapp.voice.VoiceNoteListAdapter
import com.fendalin.captureapp.voice.VoiceNoteTranscriptionStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

/** The Voice Note tab from the grid: transcription through the speech service, and the saved recordings. */
@RunWith(RobolectricTestRunner::class)
class VoiceNoteTabTest {
    @Before
    fun resetFileProvider() = FileProviderRoots.reset()


    private fun text(ma: MainActivity, id: Int) = ma.voiceNoteTabContent.findViewById<TextView>(id).text.toString()
    /**
     * Idles the main looper after the click so work the tab posts has run before the caller
     * asserts. Like text(), it looks only inside voiceNoteTabContent.
     */
    private fun click(ma: MainActivity, id: Int) { ma.voiceNoteTabContent.findViewById<View>(id).performClick(); idle() }

    @Test
    fun transcribeCopyAndSaveAsNote() {
        grantMicrophone()
        installSpeechService()
        val ma = start()
        tapTab(ma, "voiceNoteTab")
        assertEquals(View.VISIBLE, ma.voiceNoteTabContent.visibility)

        // While listening, the transcribe button shows the listening label and is disabled, so a
        // second tap cannot start another recognizer.
        click(ma, R.id.voiceNoteTranscribeBtn)
        assertEquals("● Listening…", text(ma, R.id.voiceNoteTranscribeBtn))
        assertFalse(ma.findViewById<Button>(R.id.voiceNoteTranscribeBtn).isEnabled)
        // The spoken text has spaces at both ends; the preview must show it trimmed. After the
        // result the button is back to its idle label and the recognizer is destroyed.
        speak("  patch panel B is labelled  ")
        assertEquals("patch panel B is labelled", text(ma, R.id.voiceNoteTranscriptionPreviewText))
        assertEquals("Transcribe in app", text(ma, R.id.voiceNoteTranscribeBtn))
        assertTrue(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed)

        click(ma, R.id.voiceNoteTranscriptionCopyBtn)
        // The !! fails the test at once if the copy tap put nothing on the clipboard.
        val clip = (ma.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("patch panel B is labelled", clip.getItemAt(0).text.toString())
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast())

        click(ma, R.id.voiceNoteTranscriptionSaveAsNoteBtn)
        assertEquals("Saved as note", ShadowToast.getTextOfLatestToast())
        // single() also proves the save tap made exactly one note, titled Transcription, whose id
        // is queued for sync.
        val note = LocalNotesRepository(ma).getAllNotes().single()
        assertEquals("Transcription" to "patch panel B is labelled", note.title to note.body)
        assertTrue(note.id in PendingSyncRepository(ma).getPendingIds())
    }

    @Test
    fun savedRecordingsPlayOpenAndDeleteWithTheirTranscriptions() {
        // Two recordings on the device, one with a kept transcription.
        val ctx = org.robolectric.RuntimeEnvironment.getApplication()
        // Only the .m4a and .3gp files count as recordings, so readme.txt is skipped and the list
        // holds 2 rows.
        val dir = File(ctx.filesDir, "voice_notes").apply { mkdirs() }
        val older = File(dir, "voice_20260101_080000.m4a").apply { writeBytes(ByteArray(64)); setLastModified(1_000_000L) }
        // The modification times are 1,000,000 and 2,000,000 ms, so the newer file sorts first:
        // position 0 is newer and position 1 is older.
        val newer = File(dir, "voice_20260102_080000.3gp").apply { writeBytes(ByteArray(64)); setLastModified(2_000_000L) }
        File(dir, "readme.txt").writeText("not a recording")
        // The transcription is keyed by the recording's absolute path, so only the older row shows
        // it, and deleting that file must also drop this entry.
        VoiceNoteTranscriptionStore(ctx.filesDir).setTranscription(older.absolutePath, "rack 4 fan is loud")
        // Gives the shadow player a 3000 ms duration with no preparation delay for the newer file,
        // so playing it can succeed. The create listener then captures that player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(newer.absolutePath), ShadowMediaPlayer.MediaInfo(3000, 0))
        var player: MediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { p, _ -> player = p }

        val ma = start()
        tapTab(ma, "voiceNoteTab")
        val list = ma.voiceNoteTabContent.findViewById<RecyclerView>(R.id.voiceNoteListRecyclerView)
        // The view holders looked up below exist only after a layout pass.
        layout(ma)
        assertEquals(2, list.adapter!!.itemCount)
        val first = list.findViewHolderForAdapterPosition(0) as VoiceNoteListAdapter.ViewHolder
        val second = list.findViewHolderForAdapterPosition(1) as VoiceNoteListAdapter.ViewHolder
        assertEquals(newer.name, first.nameText.text.toString())
        assertEquals(View.GONE, first.transcriptionText.visibility)
        assertEquals("rack 4 fan is loud", second.transcriptionText.text.toString())

        first.playBtn.performClick()
        assertTrue(player!!.isPlaying)

        // The share button must hand the file out as a content URI with a read grant, not as a
        // file path.
        first.shareBtn.performClick()
        val open = shadowOf(ma).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("audio/*", open.type)
        assertEquals("content", open.data!!.scheme)
        assertTrue(open.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        second.noteBtn.performClick()
        assertEquals("rack 4 fan is loud", LocalNotesRepository(ma).getAllNotes().single().body)

        // Deletion is posted, so the looper is idled and the list re-laid out before the count
        // drops from 2 to 1.
        second.deleteBtn.performClick()
        idle()
        layout(ma)
        assertEquals(1, list.adapter!!.itemCount)
        assertFalse(older.exists())
        assertNull(VoiceNoteTranscriptionStore(ctx.filesDir).getTranscription(older.absolutePath))

        // The header folds the list away and back.
        click(ma, R.id.voiceNoteSavedListHeader)
        assertEquals(View.GONE, list.visibility)
        assertEquals("▶ Expand", text(ma, R.id.voiceNoteSavedListExpandCollapse))
    }

    @Test
    fun transcribeRefusesWithoutMicrophoneOrService() {
        val ma = start()
        tapTab(ma, "voiceNoteTab")
        click(ma, R.id.voiceNoteTranscribeBtn)
        assertEquals("Microphone permission required for transcription.", ShadowToast.getTextOfLatestToast())
        // Without the permission no recognizer is ever created.
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer())

        grantMicrophone()
        click(ma, R.id.voiceNoteTranscribeBtn)
        assertEquals("Speech recognition not available on this device.", ShadowToast.getTextOfLatestToast())
        assertTrue("button stays usable", ma.findViewById<Button>(R.id.voiceNoteTranscribeBtn).isEnabled)
        // An empty preview copies nothing.
        ShadowToast.reset()
        click(ma, R.id.voiceNoteTranscriptionCopyBtn)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun recognizerErrorsAndSilenceShowOnThePreview() {
        grantMicrophone()
        installSpeechService()
        val ma = start()
        tapTab(ma, "voiceNoteTab")
        click(ma, R.id.voiceNoteTranscribeBtn)
        // The no-match error code reaches the preview as readable text, and the button is enabled
        // again for a retry.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        idle()
        assertEquals("Transcription error: No speech matched", text(ma, R.id.voiceNoteTranscriptionPreviewText))
        assertTrue(ma.findViewById<Button>(R.id.voiceNoteTranscribeBtn).isEnabled)

        click(ma, R.id.voiceNoteTranscribeBtn)
        // A result of only spaces trims to nothing and shows the no-speech placeholder instead of
        // an empty preview.
        speak("   ")
        assertEquals("(no speech detected)", text(ma, R.id.voiceNoteTranscriptionPreviewText))
    }

    @Test
    fun pushToTalkKeepsTheLastResult() {
        grantMicrophone()
        installSpeechService()
        val ma = start()
        tapTab(ma, "voiceNoteTab")
        val ptt = ma.findViewById<Button>(R.id.voiceNotePttBtn)
        // Pressing the button starts listening and releasing it shows the processing label. The
        // result restores the hold label, fills the preview, and is kept in the store under
        // ptt_last.
        ptt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertEquals("● Listening…", ptt.text.toString())
        ptt.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1f, 1f, 0))
        assertEquals("🎤 Processing...", ptt.text.toString())
        speak("cable run done")
        assertEquals("🎤 Hold to Speak", ptt.text.toString())
        assertEquals("cable run done", text(ma, R.id.voiceNoteTranscriptionPreviewText))
        assertEquals("cable run done", VoiceNoteTranscriptionStore(ma.filesDir).getTranscription("ptt_last"))
    }
}
