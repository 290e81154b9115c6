package com.fendalin.captureapp.voice

import android.content.Context
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VoiceTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Test
    fun transcriptionStorePersistsAndRemoves() {
        val store = VoiceNoteTranscriptionStore(ctx.filesDir)
        store.setTranscription("/a.m4a", "hello there")
        store.setTranscription("ptt_last", "first")
        store.setTranscription("ptt_last", "second")
        val reopened = VoiceNoteTranscriptionStore(ctx.filesDir)
        assertEquals("hello there", reopened.getTranscription("/a.m4a"))
        assertEquals("second", reopened.getTranscription("ptt_last"))
        reopened.removeTranscription("/a.m4a")
        assertNull(VoiceNoteTranscriptionStore(ctx.filesDir).getTranscription("/a.m4a"))
        store.setTranscription("ptt_last", "  ")
        assertNull(store.getTranscription("ptt_last"))
    }

    @Test
    fun recorderWritesIntoVoiceNotesFolderOneAtATime() {
        val rec = VoiceRecorder(ctx)
        assertNull("stop without start", rec.stop())
        assertTrue(rec.start())
        assertTrue(rec.isRecording)
        assertFalse("second start while recording", rec.start())
        val path = rec.stop()
        assertNotNull(path)
        assertFalse(rec.isRecording)
        val file = File(path!!)
        assertEquals(File(ctx.filesDir, "voice_notes"), file.parentFile)
        assertTrue(file.name.endsWith(".m4a"))
    }
}
