/*
 * Persists the feature-lock state in a private SharedPreferences file. Each property reads or
 * writes preferences directly on every access, with no cached copy. The locked IDs, the per-tab
 * policy and the tab feature toggles are stored as JSON arrays, and their getters return an empty
 * collection when nothing is stored or parsing fails. Writes use apply(). The companion helper
 * picks an API token, preferring the last valid token over the notes token.
 */
package com.fendalin.captureapp.settings

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.fendalin.captureapp.config.FttConfigApiClient
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.notes.NotesPreferences
import org.json.JSONArray
import org.json.JSONObject

private const val PREFS_NAME = "settings_prefs"

private const val KEY_UNLOCKED = "feature_lock_unlocked"

private const val KEY_ADMIN_TEMP_UNLOCK_PASSWORD = "admin_temp_unlock_password"

private const val KEY_LOCKED_FEATURE_IDS = "feature_lock_locked_ids"

private const val KEY_LAST_VALID_TOKEN = "feature_lock_last_valid_token"

private const val KEY_FEATURE_POLICY_JSON = "feature_lock_policy_json"

private const val KEY_CALLER_TIER = "feature_lock_caller_tier"

private const val KEY_GLOBAL_OVERRIDE_DEV_ADMIN = "feature_lock_global_override"

private const val KEY_TAB_FEATURE_TOGGLES_JSON = "feature_lock_tab_feature_toggles"

class FeatureLockPreferences(context: Context) {

    /**
     * Every getter and setter below goes straight to this file, so separate instances created from
     * any Context see the same stored values.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    var isUnlocked: Boolean
        get() = prefs.getBoolean(KEY_UNLOCKED, false)
        set(unlocked) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a read right after a set sees the new value.
            prefs.edit().putBoolean(KEY_UNLOCKED, unlocked).apply()
        }

    /** Feature tab IDs that the app has locked. */
    var lockedFeatureIds: Set<String>
        get() {
            // A missing key yields an empty set, and a stored string that fails to parse also
            // falls back to empty through the catch below.
            val json = prefs.getString(KEY_LOCKED_FEATURE_IDS, null) ?: return emptySet()
            return try {
                val arr = JSONArray(json)
                (0 until arr.length()).mapNotNull { arr.optString(it, null)!!.takeIf { s -> s.isNotEmpty() } }.toSet()
            } catch (_: Exception) {
                emptySet()
            }
        }
        set(ids) {
            // Written as a JSON array of strings, in the set's iteration order; the input is a
            // Set, so the array holds no duplicates.
            val arr = JSONArray(ids.toList())
            prefs.edit().putString(KEY_LOCKED_FEATURE_IDS, arr.toString()).apply()
        }

    /** Last valid token used by the app for authenticated API calls. */
    var lastValidToken: String?
        get() = prefs.getString(KEY_LAST_VALID_TOKEN, null)?.takeIf { it.isNotEmpty() }
        set(token) {
            // Null and empty both persist as "", which the getter maps back to null, so clearing
            // the token reads back as null. A blank value such as " " is stored and returned
            // unchanged.
            prefs.edit().putString(KEY_LAST_VALID_TOKEN, token?.ifEmpty { null } ?: "").apply()
        }

    /** Per-tab lock policy items, stored as a JSON array. Items without a tab ID are dropped. */
    var featurePolicy: List<FeaturePolicyItem>
        get() {
            val json = prefs.getString(KEY_FEATURE_POLICY_JSON, null) ?: return emptyList()
            return try {
                val arr = JSONArray(json)
                (0 until arr.length()).mapNotNull { i ->
                    val o = arr.optJSONObject(i) ?: return@mapNotNull null
                    // Missing fields take defaults: visibility "show", message type "none", min
                    // tier "trial" and override allowed. An entry without tab_id gets an empty
                    // tabId and is then dropped by the filter.
                    FeaturePolicyItem(
                        tabId = o.optString("tab_id", ""),
                        visibility = o.optString("visibility", "show"),
                        messageType = o.optString("message_type", "none"),
                        messageContent = o.optString("message_content", null)!!.takeIf { it.isNotEmpty() },
                        minTier = o.optString("min_tier", "trial"),
                        allowOverrideForDeveloperAdmin = o.optBoolean("allow_override_for_developer_admin", true)
                    )
                }.filter { it.tabId.isNotEmpty() }
            } catch (_: Exception) {
                emptyList()
            }
        }
        set(items) {
            val arr = JSONArray()
            for (i in items) {
                val o = JSONObject().apply {
                    put("tab_id", i.tabId)
                    put("visibility", i.visibility)
                    put("message_type", i.messageType)
                    // A null message is written as "", and the getter turns "" back into null, so
                    // null survives the round trip.
                    put("message_content", i.messageContent ?: "")
                    put("min_tier", i.minTier)
                    put("allow_override_for_developer_admin", i.allowOverrideForDeveloperAdmin)
                }
                arr.put(o)
            }
            prefs.edit().putString(KEY_FEATURE_POLICY_JSON, arr.toString()).apply()
        }
    companion object {
        private const val TAG = "FeatureLockPrefs"

        /**
         * Preferred token source for API calls:
         * 1) last valid token (if not blank) 2) saved API token.
         */
        fun getPreferredApiToken(context: Context): String? {
            return try {
                val featureLock = FeatureLockPreferences(context)
                val last = featureLock.lastValidToken
                // A blank token such as "  " gets past the lastValidToken getter, which rejects
                // only empty strings, so this check is what routes it to the notes token.
                if (!last.isNullOrBlank()) last else NotesPreferences(context).apiToken
            } catch (e: Exception) {
                Log.e(TAG, "getPreferredApiToken: ${e.message}", e)
                AppLogger.error("FeatureLock", "getPreferredApiToken: ${e.message}")
                null
            }
        }
    }

    /** Tier from caller-info when the app was unlocked. DEV/ADMIN only may accept the simple password. */
    var callerTier: String?
        get() = prefs.getString(KEY_CALLER_TIER, "user") ?: "user"
        set(tier) {
            prefs.edit().putString(KEY_CALLER_TIER, tier ?: "user").apply()
        }

    /** When true, DEV/ADMIN may override locks. */
    var globalOverrideDeveloperAdmin: Boolean
        get() = prefs.getBoolean(KEY_GLOBAL_OVERRIDE_DEV_ADMIN, true)
        set(value) {
            prefs.edit().putBoolean(KEY_GLOBAL_OVERRIDE_DEV_ADMIN, value).apply()
        }

    /** Per-tab feature toggles, stored as JSON objects with tab_id, feature_key and enabled. */
    var tabFeatureToggles: List<FttConfigApiClient.AppTabFeatureToggle>
        get() {
            val json = prefs.getString(KEY_TAB_FEATURE_TOGGLES_JSON, null) ?: return emptyList()
            return try {
                val arr = JSONArray(json)
                (0 until arr.length()).mapNotNull { i ->
                    val o = arr.optJSONObject(i) ?: return@mapNotNull null
                    // IDs are trimmed, so " notes " matches "notes". Entries with either ID empty
                    // after trimming are skipped, and a missing enabled flag counts as true.
                    val tabId = o.optString("tab_id", "").trim()
                    val featureKey = o.optString("feature_key", "").trim()
                    if (tabId.isEmpty() || featureKey.isEmpty()) return@mapNotNull null
                    FttConfigApiClient.AppTabFeatureToggle(tabId, featureKey, o.optBoolean("enabled", true))
                }
            } catch (_: Exception) {
                emptyList()
            }
        }
        set(toggles) {
            val arr = JSONArray()
            toggles.forEach { t ->
                arr.put(JSONObject().apply {
                    put("tab_id", t.tabId)
                    put("feature_key", t.featureKey)
                    put("enabled", t.enabled)
                })
            }
            prefs.edit().putString(KEY_TAB_FEATURE_TOGGLES_JSON, arr.toString()).apply()
        }

    /** Returns the configured enabled value for a tab feature, or [defaultEnabled] if no toggle is stored. */
    fun isTabFeatureEnabled(tabId: String, featureKey: String, defaultEnabled: Boolean = true): Boolean = try {
        // Re-parses the stored JSON on every call, and when entries are duplicated the first match
        // in the array wins. Example: stored toggles [(notes, share, false)] give false for
        // ("notes", "share") and defaultEnabled for ("notes", "export").
        tabFeatureToggles.find { it.tabId == tabId && it.featureKey == featureKey }?.enabled ?: defaultEnabled
    } catch (e: Exception) {
        Log.e(TAG, "isTabFeatureEnabled: ${e.message}", e)
        defaultEnabled
    }

    /** Password for temporarily unlocking the app. */
    var tempUnlockPassword: String
        get() = prefs.getString(KEY_ADMIN_TEMP_UNLOCK_PASSWORD, "") ?: ""
        set(password) {
            prefs.edit().putString(KEY_ADMIN_TEMP_UNLOCK_PASSWORD, password).apply()
        }
}
