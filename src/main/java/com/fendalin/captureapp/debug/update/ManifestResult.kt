/*
 * Holds one parsed update manifest. pollSync reads its flags, target version, artifact details,
 * package name, resume action, poll interval and caps.
 */
package com.fendalin.captureapp.debug.update

import org.json.JSONObject

/**
 * The JSON it was built from is kept alongside it in raw.
 */
data class ManifestResult(
    val raw: JSONObject,
    val enabled: Boolean,
    val killSwitch: Boolean,
    val targetVersionCode: Int,
    val apkUrl: String,
    val apkSha256: String,
    val apkSizeBytes: Long,
    val expectedPackageName: String,
    val resumeAction: String,
    val nextPollSeconds: Int,
    val maxInstallAttempts: Int,
    val maxResumeFailures: Int,
    val stopAfterSuccess: Boolean,
    val expiresAtUtc: String,
    val serverNonce: String,
)
