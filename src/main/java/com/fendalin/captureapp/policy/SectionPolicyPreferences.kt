package com.fendalin.captureapp.policy

import android.content.Context
import android.content.SharedPreferences

import org.json.JSONObject

/**
 * SectionPolicyPreferences
 *
 * Stores section policy entries received from the config block and
 * provides per-section lookups.
 *
 * SharedPreferences store (ftt_section_policies):
 *   "section_policies_json" → full JSONObject of section policies, keyed by tab id
 */
object SectionPolicyPreferences {

    private const val PREFS_NAME = "ftt_section_policies"
    private const val KEY_ALL = "section_policies_json"

    /**
     * Stores the raw "tab_section_policies" JSONObject so it can be looked up later.
     */
    fun updateFromConfig(context: Context, tabSectionPoliciesJson: JSONObject) {
        // The whole block replaces the stored one, so tabs absent from the new block lose their
        // policies; apply() writes asynchronously.
        prefs(context).edit()
            .putString(KEY_ALL, tabSectionPoliciesJson.toString())
            .apply()
    }

    /**
     * Returns the policy for a specific [sectionId] inside a given [tabId],
     * or null if none exists (caller should treat null as SHOW/no-op).
     */
    fun get(context: Context, tabId: String, sectionId: String): SectionPolicy? {
        val raw = prefs(context).getString(KEY_ALL, null) ?: return null
        // A stored string that fails to parse yields null, the same as having no policy.
        return try {
            val allPolicies = JSONObject(raw)
            val tabPolicies = allPolicies.optJSONObject(tabId) ?: return null
            val sectionJson = tabPolicies.optJSONObject(sectionId) ?: return null
            SectionPolicy.fromJson(tabId, sectionJson)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns ALL section policies configured for [tabId], keyed by section_id.
     * Missing sections are simply absent from the map — no entry means SHOW.
     */
    fun getAllForTab(context: Context, tabId: String): Map<String, SectionPolicy> {
        // Each call reparses the full stored JSON.
        val raw = prefs(context).getString(KEY_ALL, null) ?: return emptyMap()
        return try {
            val allPolicies = JSONObject(raw)
            val tabPolicies = allPolicies.optJSONObject(tabId) ?: return emptyMap()
            val result = mutableMapOf<String, SectionPolicy>()
            val keys = tabPolicies.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Entries that are not JSON objects are skipped. The map key is the JSON key, not
                // the section_id field inside the entry.
                val sectionJson = tabPolicies.optJSONObject(key) ?: continue
                result[key] = SectionPolicy.fromJson(tabId, sectionJson)
            }
            result
        } catch (e: Exception) {
            emptyMap()
        }
    }

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
