/*
 * Builds a JSON snapshot of the device's tab configuration, feature policy, tiers and master
 * toggles, then POSTs it with the stored device bearer token to device_runtime_snapshot.php under
 * the configured API base. sendAsync is the entry point and runs sendBlocking on a new thread.
 * sendBlocking returns early without a base URL or token, otherwise assembles the body using
 * policyJson per policy item and sha256Hex for the tab-id hash and token fingerprint. Results go
 * only to Logcat and AppLogger; nothing is returned to callers.
 */
package com.fendalin.captureapp.config

import android.content.Context
import android.util.Log
import com.fendalin.captureapp.BuildConfig
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.settings.DeviceIdProvider
import com.fendalin.captureapp.settings.FeatureLockPreferences
import com.fendalin.captureapp.settings.FeaturePolicyItem
import org.json.JSONArray
import org.json.JSONObject
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.UUID

private const val TAG = "RuntimeSnapshot"

/**
 * Posts a JSON snapshot of the device's tabs, tiers, feature policy and toggles to the API.
 */
object DeviceRuntimeSnapshotReporter {

    /**
     * Each call starts its own thread, so repeated calls send independent snapshots concurrently,
     * each with its own correlation id.
     */
    fun sendAsync(
        context: Context,
        reason: String,
        tabItems: List<FttConfigApiClient.TabConfigItem>,
        featureLockPreferences: FeatureLockPreferences,
        masterToggles: Map<String, Boolean>,
        displayTabIds: List<String>
    ) {
        Thread {
            try {
                sendBlocking(context, reason, tabItems, featureLockPreferences, masterToggles, displayTabIds)
            } catch (e: Exception) {
                Log.w(TAG, "sendAsync: ${e.message}")
            }
        }.start()
    }

    private fun sendBlocking(
        context: Context,
        reason: String,
        tabItems: List<FttConfigApiClient.TabConfigItem>,
        featureLockPreferences: FeatureLockPreferences,
        masterToggles: Map<String, Boolean>,
        displayTabIds: List<String>
    ) {
        val base = FttApiBase.getApiBaseUrl(context).trimEnd(*charArrayOf())
        // A blank base URL means no request is attempted and nothing is logged.
        if (base.isBlank()) return
        val tokenStore = DeviceApiTokenStore(context)
        val token = tokenStore.getToken()
        // Without a bearer token the snapshot is dropped rather than queued; the reason is logged
        // to show which caller was skipped.
        if (token.isNullOrBlank()) {
            Log.d(TAG, "skip send: no device bearer yet ($reason)")
            return
        }
        val deviceId = DeviceIdProvider.getDeviceId(context)
        val correlationId = UUID.randomUUID().toString()
        // Blank ids are dropped here but not from tabsBrief: items with ids "a", "", "b" give
        // tab_count 2 while tabs holds 3 entries.
        val tabIds = tabItems.map { it.id }.filter { it.isNotBlank() }
        val tabIdsSorted = tabIds.sorted()
        // Sorting makes the hash independent of input order: ["b","a"] and ["a","b"] both hash the
        // string "a,b".
        val tabIdsHash = sha256Hex(tabIdsSorted.joinToString(","))
        // The body carries only this truncated digest; the token itself travels solely in the
        // Authorization header.
        val tokenFp = sha256Hex(token).take(16)

        val policies = JSONArray()
        featureLockPreferences.featurePolicy.forEach { policies.put(policyJson(it)) }

        val toggles = JSONObject()
        masterToggles.forEach { (k, v) -> toggles.put(k, v) }

        val displayIds = JSONArray()
        displayTabIds.forEach { displayIds.put(it) }

        val tabsBrief = JSONArray()
        // Unlike tab_ids, this keeps every item in the caller's order, including ones with blank
        // ids.
        tabItems.forEach { tab ->
            tabsBrief.put(
                JSONObject().apply {
                    put("", tab.id)
                    put("label", tab.label)
                    put("order", tab.order)
                    put("requires_token", tab.requiresToken)
                }
            )
        }

        val root = JSONObject().apply {
            put("correlation_id", correlationId)
            put("reason", reason)
            put("device_id", deviceId)
            put("package_name", context.packageName)
            put("version_code", 21)
            put("version_name", "1.2.20")
            put("build_type", if (BuildConfig.DEBUG) "debug" else "release")
            put("tab_count", tabIds.size)
            put("tab_ids_hash", tabIdsHash)
            put("tab_ids", JSONArray(tabIdsSorted))
            put("tabs", tabsBrief)
            put("registration_tier", tokenStore.getTier())
            put("caller_tier", featureLockPreferences.callerTier)
            put("feature_unlocked", featureLockPreferences.isUnlocked)
            put("token_fingerprint_sha256_16", tokenFp)
            put("feature_policy", policies)
            put("master_feature_toggles", toggles)
            put("display_tab_ids", displayIds)
            put("schema_version", 1)
        }

        val urlStr = "$base/device_runtime_snapshot.php"
        var conn: HttpURLConnection? = null
        try {
            conn = URL(urlStr).openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
            conn.setRequestProperty("Authorization", "Bearer $token")
            conn.connectTimeout = 15000
            conn.readTimeout = 20000
            conn.doOutput = true
            val body = root.toString()
            // Closing the writer via use flushes the body before responseCode sends the request
            // and waits for the status.
            OutputStreamWriter(conn.outputStream, Charsets.UTF_8).use { it.write(body) }
            val code = conn.responseCode
            // Error responses may have no errorStream; the null is turned into an empty resp
            // below.
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            val resp = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
            if (code !in 200..299) {
                // Only the first 200 characters of the error body are logged to keep Logcat lines
                // short.
                Log.w(TAG, "snapshot HTTP $code: ${resp.take(200)}")
                AppLogger.error(TAG, "runtime snapshot failed: HTTP $code")
            } else {
                Log.i(TAG, "runtime snapshot ok ($reason) correlation=$correlationId")
            }
        } catch (e: Exception) {
            Log.w(TAG, "snapshot error: ${e.message}")
            AppLogger.error(TAG, "runtime snapshot: ${e.message}")
        } finally {
            // Runs on success, HTTP error and exception alike, releasing the connection each time.
            conn?.disconnect()
        }
    }

    /**
     * Maps one policy item to the five fields the snapshot reports per tab.
     */
    private fun policyJson(p: FeaturePolicyItem): JSONObject = JSONObject().apply {
        put("tab_id", p.tabId)
        put("visibility", p.visibility)
        put("min_tier", p.minTier)
        put("message_type", p.messageType)
        put("allow_override_for_developer_admin", p.allowOverrideForDeveloperAdmin)
    }

    /**
     * Hashes the UTF-8 bytes of s and concatenates the formatted form of every digest byte into
     * one string.
     */
    private fun sha256Hex(s: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        return md.digest(s.toByteArray(Charsets.UTF_8)).joinToString("") { b -> "".format(b) }
    }
}
