package com.fendalin.captureapp.settings

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

class LogSubmissionPreferences(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Install UUID; generated and stored on first access when missing or blank. */
    val installUuid: String
        get() {
            // A blank stored value is treated as missing and replaced.
            var uuid = prefs.getString(KEY_INSTALL_UUID, null)
            if (uuid.isNullOrBlank()) {
                uuid = UUID.randomUUID().toString()
                prefs.edit().putString(KEY_INSTALL_UUID, uuid).apply()
            }
            // Later calls return this same value because it is stored, and apply() makes it
            // readable at once.
            return uuid
        }

    /** When true, logs are submitted to the API. */
    var isSubmitToApiEnabled: Boolean
        get() = prefs.getBoolean(KEY_SUBMIT_TO_API, false)
        set(enabled) {
            prefs.edit().putBoolean(KEY_SUBMIT_TO_API, enabled).apply()
        }

    /** True once the user has given consent. */
    var isConsentGiven: Boolean
        get() = prefs.getBoolean(KEY_CONSENT_GIVEN, false)
        set(given) {
            prefs.edit().putBoolean(KEY_CONSENT_GIVEN, given).apply()
        }

    /** Records consent and enables submission. */
    fun enableWithConsent() {
        // Both flags go in one edit, so they are applied together.
        prefs.edit()
            .putBoolean(KEY_CONSENT_GIVEN, true)
            .putBoolean(KEY_SUBMIT_TO_API, true)
            .apply()
    }

    /** Turns submission off; consent stays recorded. */
    fun disableSubmission() {
        prefs.edit().putBoolean(KEY_SUBMIT_TO_API, false).apply()
    }

    companion object {
        /**
         * Separate from the "settings_prefs" file, so these keys cannot clash with the feature
         * lock keys.
         */
        private const val PREFS_NAME = "ftt_log_submission"
        private const val KEY_INSTALL_UUID = "install_uuid"
        private const val KEY_SUBMIT_TO_API = "submit_to_api"
        private const val KEY_CONSENT_GIVEN = "consent_given"
    }
}
