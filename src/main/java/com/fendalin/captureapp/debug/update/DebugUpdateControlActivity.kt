/*
 * Debug screen that shows the update loop's stored state. It lets a tester turn the loop on or
 * off, queue a manual poll, queue the resume worker, or clear the state. Outside debug builds it
 * closes at once.
 */
package com.fendalin.captureapp.debug.update

import android.os.Bundle
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fendalin.captureapp.BuildConfig
import com.fendalin.captureapp.R

/**
 * Debug-only control surface for the isolated update loop.
 */
class DebugUpdateControlActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // finish() runs before setContentView, so a release build never inflates the layout or
        // touches the store.
        if (!BuildConfig.DEBUG) {
            finish()
            return
        }
        setContentView(R.layout.activity_debug_update_control)
        val store = DebugResumeStateStore(this)
        val sw = findViewById<Switch>(R.id.debug_update_switch_loop)
        val tv = findViewById<TextView>(R.id.debug_update_state_text)
        sw.isChecked = store.isLoopEnabled

        // The switch writes straight to the store. Turning it on also asks the orchestrator to
        // start, while turning it off only stores the flag.
        sw.setOnCheckedChangeListener { _, checked ->
            store.isLoopEnabled = checked
            if (checked) {
                DebugUpdateOrchestrator.startLoopIfEligible(applicationContext)
            }
        }
        findViewById<Button>(R.id.debug_update_btn_poll).setOnClickListener {
            // Queues a poll with a 15 second delay, tagged "manual" to set it apart from
            // loop-driven polls.
            DebugUpdateOrchestrator.enqueuePoll(applicationContext, delaySec = 15L, trigger = "manual")
        }
        findViewById<Button>(R.id.debug_update_btn_resume).setOnClickListener {
            DebugResumeWorker.enqueue(applicationContext)
        }
        findViewById<Button>(R.id.debug_update_btn_clear).setOnClickListener {
            store.clearForDebugUi()
            // Only creation and this clear button rebuild the text. The switch and the other
            // buttons leave the shown state as it was.
            refresh(tv, store)
        }
        refresh(tv, store)
    }

    private fun refresh(tv: TextView, store: DebugResumeStateStore) {
        tv.text = buildString {
            appendLine("loop=${store.isLoopEnabled}")
            appendLine("watchdog=${store.isWatchdogBlocked}")
            appendLine("pending_ver=${store.pendingTargetVersion}")
            appendLine("corr=${store.lastCorrelationId}")
            appendLine("stop=${store.stopReason}")
            // vc is the literal 21, the same number the manifest client sends as version_code.
            append("vc=${21}")
        }
    }
}
