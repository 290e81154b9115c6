package com.fendalin.captureapp.ui.voicememo

import android.content.Intent
import com.fendalin.captureapp.ui.voicememo.HotwordMatcher.Event
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VoiceMemoServiceTest {

    @Test
    fun matcherArmsOnHotwordAndTakesTheNextUtterance() {
        val m = HotwordMatcher("hey toolkit", "save note", "stop listening")
        assertTrue(m.onUtterance("random chatter").isEmpty())
        assertEquals(listOf(Event.Transcript("check the breaker")), m.onUtterance("Hey Toolkit, check the breaker"))
        assertTrue(m.onUtterance("hey toolkit").isEmpty())
        assertTrue(m.armed)
        assertEquals(listOf(Event.Transcript("cable is damaged")), m.onUtterance("cable is damaged"))
        assertFalse(m.armed)
        assertEquals(listOf(Event.Transcript("last line"), Event.SaveAndNew), m.onUtterance("hey toolkit last line save note"))
        assertEquals(listOf(Event.Stop), m.onUtterance("ok stop listening now"))
    }

    @Test
    fun serviceBroadcastsTranscriptionsToThisAppOnly() {
        val intent = Intent(RuntimeEnvironment.getApplication(), VoiceMemoService::class.java)
            .setAction(VoiceMemoService.ACTION_LISTEN).putExtra(VoiceMemoService.EXTRA_HOTWORD, "hello box")
        val service = Robolectric.buildService(VoiceMemoService::class.java, intent).create().startCommand(0, 1).get()
        service.handleUtterance("hello box measure twice")
        service.handleUtterance("hello box save")
        val sent = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents
            .filter { it.action == VoiceMemoService.ACTION_TRANSCRIPTION }
        assertEquals(listOf("measure twice", "save"), sent.map { it.getStringExtra(VoiceMemoService.EXTRA_TRANSCRIPTION_TEXT) })
        assertTrue(sent.all { it.`package` == RuntimeEnvironment.getApplication().packageName })
    }
}
