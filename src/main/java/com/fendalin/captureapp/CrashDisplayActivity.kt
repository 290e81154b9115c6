package com.fendalin.captureapp

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.databinding.ActivityCrashDisplayBinding
import com.fendalin.captureapp.events.AppEventWebhookSender
import com.fendalin.captureapp.report.ReportApiClient
import com.fendalin.captureapp.report.ReportResult
import com.fendalin.captureapp.settings.DeviceIdProvider
import com.fendalin.captureapp.settings.FeatureLockPreferences
import com.fendalin.captureapp.settings.SettingsPreferences
import com.fendalin.captureapp.webhook.WebhookRepository
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Full-screen crash and emergency screen.
 *
 * Crash mode (extras error_message, stack_trace, thread_name, error_type; test marks an admin
 * test) shows the error with its technical details and offers copy, report, webhook, restart and
 * close. Emergency mode (emergency = true, with emergency_title, emergency_message and
 * emergency_mode maintenance|custom|crash) shows only the admin's title and message.
 */
class CrashDisplayActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "CrashDisplayActivity"
        private const val REPORTS_API_BASE = "https://reports.example/tools/ftt/api"
        const val WEBHOOK_EVENT_CRASH = "crash"
    }

    private lateinit var binding: ActivityCrashDisplayBinding
    private var reportSent = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCrashDisplayBinding.inflate(layoutInflater)
        setContentView(binding.root)
        try {
            if (intent.getBooleanExtra("emergency", false)) showEmergency() else showCrash()
            binding.crashCloseBtn.setOnClickListener { finish() }
            binding.crashRestartBtn.setOnClickListener { restartApp() }
        } catch (e: Exception) {
            // The crash screen must not crash itself: whatever was set stays on screen.
            Log.e(TAG, "onCreate: ${e.message}", e)
            AppLogger.error(TAG, "onCreate: ${e.message}")
        }
    }

    private fun showEmergency() {
        val mode = intent.getStringExtra("emergency_mode") ?: "custom"
        binding.crashTitleTv.text = intent.getStringExtra("emergency_title")?.takeIf { it.isNotBlank() }
            ?: getString(R.string.crash_title)
        binding.crashMessage.text = intent.getStringExtra("emergency_message")?.takeIf { it.isNotBlank() }
            ?: getString(R.string.crash_generic_message)
        binding.crashMaintenanceIcon.visibility = if (mode == "maintenance") View.VISIBLE else View.GONE
        // An emergency screen carries no error, so there is nothing to copy or report.
        binding.crashTechnicalDetails.visibility = View.GONE
        binding.crashCopyBtn.visibility = View.GONE
        binding.crashSendReportBtn.visibility = View.GONE
        binding.crashSendWebhookBtn.visibility = View.GONE
    }

    private fun showCrash() {
        val isTest = intent.getBooleanExtra("test", false)
        val message = intent.getStringExtra("error_message")?.takeIf { it.isNotBlank() }
            ?: getString(R.string.crash_generic_message)
        binding.crashTitleTv.text = getString(R.string.crash_title)
        binding.crashMessage.text = message
        binding.crashExceptionClass.text = intent.getStringExtra("error_type").orEmpty()
        binding.crashThread.text = intent.getStringExtra("thread_name")?.let { "Thread: $it" }.orEmpty()
        binding.crashStack.text = intent.getStringExtra("stack_trace").orEmpty()
        binding.crashMaintenanceIcon.visibility = View.GONE

        val settings = SettingsPreferences(this)
        binding.crashSendReportBtn.visibility = if (settings.getCrashShowSendReportButton()) View.VISIBLE else View.GONE
        binding.crashCopyBtn.setOnClickListener { copyDetails() }
        binding.crashSendReportBtn.setOnClickListener { sendReport(userInitiated = true) }
        binding.crashSendWebhookBtn.setOnClickListener { sendWebhook() }
        // Real crashes are reported at once when auto report is on; admin tests never are.
        if (!isTest && settings.getCrashAutoReport()) sendReport(userInitiated = false)
    }

    /** Title, message, type, thread and stack as one plain text block. */
    internal fun detailsText(): String = buildString {
        appendLine(binding.crashTitleTv.text)
        appendLine(binding.crashMessage.text)
        if (binding.crashExceptionClass.text.isNotEmpty()) appendLine("Type: ${binding.crashExceptionClass.text}")
        if (binding.crashThread.text.isNotEmpty()) appendLine(binding.crashThread.text)
        if (binding.crashStack.text.isNotEmpty()) append(binding.crashStack.text)
    }.trimEnd()

    private fun copyDetails() {
        try {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            clipboard?.setPrimaryClip(ClipData.newPlainText("FTT crash", detailsText()))
            Toast.makeText(this, "Crash details copied", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.e(TAG, "copyDetails: ${e.message}", e)
        }
    }

    private fun sendReport(userInitiated: Boolean) {
        // One report per screen: a tap after the automatic report does not send it twice.
        if (reportSent) {
            if (userInitiated) Toast.makeText(this, "Report already sent", Toast.LENGTH_SHORT).show()
            return
        }
        val client = ReportApiClient(REPORTS_API_BASE, FeatureLockPreferences.getPreferredApiToken(this))
        val type = binding.crashExceptionClass.text.toString().ifBlank { "crash" }
        val details = detailsText()
        reportSent = true
        lifecycleScope.launch {
            when (val result = client.submitReport("issue", "Crash: $type", details)) {
                is ReportResult.Success -> {
                    reportSent = true
                    if (userInitiated) Toast.makeText(this@CrashDisplayActivity, "Report sent", Toast.LENGTH_SHORT).show()
                }
                is ReportResult.Error -> {
                    reportSent = false
                    AppLogger.warn(TAG, "crash report failed: ${result.message}")
                    if (userInitiated) Toast.makeText(this@CrashDisplayActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun sendWebhook() {
        val payload = JSONObject().apply {
            put("message", binding.crashMessage.text.toString())
            put("error_type", binding.crashExceptionClass.text.toString())
            put("thread", binding.crashThread.text.toString())
            put("stack_trace", binding.crashStack.text.toString())
        }
        val deviceId = DeviceIdProvider.getDeviceId(this)
        lifecycleScope.launch {
            AppEventWebhookSender.sendForEvent(WebhookRepository(applicationContext), WEBHOOK_EVENT_CRASH, payload, deviceId)
            Toast.makeText(this@CrashDisplayActivity, "Sent to webhooks", Toast.LENGTH_SHORT).show()
        }
    }

    private fun restartApp() {
        val launch = packageManager.getLaunchIntentForPackage(packageName)
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(launch)
        }
        finish()
    }
}
