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

/** Issue 12's device set-up and grid driving: the microphone, a speech service, the shell's grid. */
object Issue12Support {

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

    fun start(): MainActivity {
        val ma = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        layout(ma)
        return ma
    }

    fun layout(ma: MainActivity) {
        val root = ma.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1440, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1440)
    }

    /** Back to the menu with the header's button, then a tap on the tab's grid cell. */
    fun tapTab(ma: MainActivity, tabId: String) {
        if (ma.tabManager.isAnyTabVisible()) ma.findViewById<View>(R.id.headerNavButton).performClick()
        idle()
        layout(ma)
        val grid = ma.findViewById<RecyclerView>(R.id.tabGridRecyclerView)
        val index = ma.displayTabList.indexOfFirst { it.id == tabId }
        check(index >= 0) { "$tabId not in the grid" }
        grid.scrollToPosition(index)
        layout(ma)
        (grid.findViewHolderForAdapterPosition(index) as TabConfigAdapter.ViewHolder).button.performClick()
        idle()
        layout(ma)
    }
}
