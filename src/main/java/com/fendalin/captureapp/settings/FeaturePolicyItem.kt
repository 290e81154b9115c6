package com.fendalin.captureapp.settings

/** Per-tab lock policy entry. */
data class FeaturePolicyItem(
    val tabId: String,
    val visibility: String,
    val messageType: String,
    val messageContent: String?,
    val minTier: String,
    val allowOverrideForDeveloperAdmin: Boolean
)
