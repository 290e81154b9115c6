/*
 * A full-screen scaffold activity that reads a tab id from its launching intent, checks a per-tab
 * feature flag, and shows both in a body text view. onCreate records the open time and logs an
 * open event, and onDestroy subtracts that time to log how long the screen was shown. Any failure
 * during setup is logged and reported in a long toast instead of crashing the activity.
 */
package com.fendalin.captureapp.tabs.host

import android.os.Bundle
import android.util.Log
import android.widget.TextView
import android.widget.Toast

import com.fendalin.captureapp.R
import com.fendalin.captureapp.logging.ActivityLogger
import com.fendalin.captureapp.settings.FeatureLockPreferences
import com.fendalin.captureapp.theme.FttThemedAppCompatActivity
import com.fendalin.captureapp.theme.FttToolbarHelper

/**
 * Generic host scaffold for **standalone full-screen** experiences, keyed by [EXTRA_TAB_ID].
 */
class FttStandaloneHostActivity : FttThemedAppCompatActivity() {

    companion object {
        const val EXTRA_TAB_ID = "tab_id"
        private const val TAG = "FttStandaloneHost"
    }

    /**
     * Open timestamp set in onCreate and read by onDestroy to compute the visit length.
     */
    private var openedAtMs: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            setContentView(R.layout.activity_ftt_standalone_host)
            openedAtMs = System.currentTimeMillis()
            ActivityLogger.trackOpen(this, "standaloneHost")
            FttToolbarHelper.setup(
                this,
                findViewById(R.id.standaloneHostToolbar),
                "Standalone Host"
            )
            // A missing or blank extra falls back to "unknown", so "  " trims to empty and becomes
            // "unknown".
            val tabId = intent.getStringExtra(EXTRA_TAB_ID)?.trim()?.takeIf { it.isNotEmpty() }
                ?: "unknown"
            val allow = try {
                FeatureLockPreferences(this).isTabFeatureEnabled(
                    tabId,
                    "allow_standalone_host"
                )
            } catch (e: Exception) {
                Log.e(TAG, "feature check: ${e.message}", e)
                ActivityLogger.trackError(this, "standaloneHost", "feature check", e)
                // If the feature check fails, it defaults to allowed, so the body text still
                // renders.
                true
            }
            findViewById<TextView>(R.id.standaloneHostBody).text =
                "Scaffold host for tabId=$tabId. Feature allow_standalone_host=$allow."
        } catch (e: Exception) {
            Log.e(TAG, "onCreate: ${e.message}", e)
            ActivityLogger.trackError(this, "standaloneHost", "onCreate", e)
            Toast.makeText(
                this,
                getString(R.string.error_activity_setup_failed, e.message ?: ""),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow acts like system back, so registered back callbacks still run.
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    override fun onDestroy() {
        try {
            // Duration in milliseconds since onCreate set openedAtMs.
            val dur = System.currentTimeMillis() - openedAtMs
            ActivityLogger.trackClose(this, "standaloneHost", dur)
        } catch (e: Exception) {
            Log.e(TAG, "onDestroy: ${e.message}", e)
        }
        super.onDestroy()
    }
}
