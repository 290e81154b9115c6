package com.fendalin.captureapp.jobs

import android.Manifest
import android.content.ComponentName
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.config.TabConfigAdapter
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer

/** Device set-up and grid driving: the microphone, a speech service, the shell's grid. */
object VoiceSupport {

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The microphone permission as the user grants it. */
    fun grantMicrophone() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)

    /** A speech recognition service installed on the device, so SpeechRecognizer finds one. */
    fun installSpeechService() {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val service = ComponentName("com.example.speech", "com.example.speech.RecognizerService")
        pm.addServiceIfNotPresent(service)
        pm.addIntentFilterForService(service, IntentFilter(RecognitionService.SERVICE_INTERFACE))
    }

    /** The speech service hears [text]: the latest recognizer delivers it as its result. */
    fun speak(text: String) {
        val results = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text)) }
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results)
        idle()
    }

    fun start(): MainActivity = ShellSupport.start()

    fun layout(a: android.app.Activity) = ShellSupport.layout(a)

    /** Back to the menu with the header's button, then a tap on the tab's grid cell. */
    fun tapTab(ma: MainActivity, tabId: String) = ShellSupport.tapTab(ma, tabId)
}
