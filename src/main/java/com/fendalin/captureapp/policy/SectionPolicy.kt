/*
 * Holds one tab section's display rule, built from a JSON object where every field is optional and
 * falls back to a default.
 */
package com.fendalin.captureapp.policy

import org.json.JSONObject

data class SectionPolicy(
    val tabId: String,
    val sectionId: String,
    val sectionLabel: String,
    val visibility: SectionVisibility,
    val minTier: TierLevel,
    val message: String?,
    val allowDevOverride: Boolean
) {
    companion object {
        /**
         * Field names and values are matched case-insensitively. A missing or unknown visibility
         * becomes SHOW, a missing or unknown min_tier becomes TRIAL, and a blank message becomes
         * null.
         */
        fun fromJson(tabId: String, json: JSONObject): SectionPolicy = SectionPolicy(
            tabId = tabId,
            sectionId = json.optString("section_id", ""),
            sectionLabel = json.optString("section_label", ""),
            visibility = when (json.optString("visibility", "show").lowercase()) {
                "hide" -> SectionVisibility.HIDE
                "lock" -> SectionVisibility.LOCK
                "disabled" -> SectionVisibility.DISABLED
                else -> SectionVisibility.SHOW
            },
            minTier = TierLevel.fromString(json.optString("min_tier", "trial")),
            message = json.optString("message").takeIf { it.isNotBlank() },
            allowDevOverride = json.optBoolean("allow_dev_override", true)
        )
    }
}
