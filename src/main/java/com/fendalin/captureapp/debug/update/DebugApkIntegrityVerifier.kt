/*
 * Checks a downloaded APK against expected metadata: that the file exists, its optional byte size,
 * its SHA-256 hex digest and the package name the platform parses from the archive. verify runs
 * the checks from cheapest to costliest and stops at the first failure with a telemetry event
 * naming the reason. The digest check relies on computeSha256 returning lowercase hex.
 */
package com.fendalin.captureapp.debug.update

import android.content.Context
import java.io.File
import java.security.MessageDigest

/**
 * SHA-256, optional size, and package name checks.
 */
object DebugApkIntegrityVerifier {

    fun computeSha256(file: File): String {
        val md = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { ins ->
            val buf = ByteArray(8192)
            while (true) {
                val n = ins.read(buf)
                if (n <= 0) break
                md.update(buf, 0, n)
            }
        }
        val bytes = md.digest()
        // Each byte becomes two lowercase hex digits, so the result is 64 characters; a negative
        // byte such as -1 still formats as ff.
        return bytes.joinToString("") { b -> String.format("%02x", b) }
    }

    fun verify(file: File, expectedSha256: String, expectedSizeBytes: Long, expectedPackageName: String, context: Context): Boolean {
        if (!file.isFile) {
            DebugTelemetry.logEvent("debug_update_apk_verification_failed", mapOf("reason" to "missing_file"))
            return false
        }
        // A size of 0 or less skips the size check.
        if (expectedSizeBytes > 0 && file.length() != expectedSizeBytes) {
            DebugTelemetry.logEvent("debug_update_apk_verification_failed", mapOf("reason" to "size"))
            return false
        }
        val sha = computeSha256(file)
        if (!sha.equals(expectedSha256, ignoreCase = true)) {
            DebugTelemetry.logEvent("debug_update_apk_verification_failed", mapOf("reason" to "sha256"))
            return false
        }
        val pm = context.packageManager
        val pi = pm.getPackageArchiveInfo(file.absolutePath, 0)
        // An archive the package manager cannot parse gives null info, mapped to an empty name
        // that is logged as got.
        val pkg = pi?.packageName ?: ""
        if (pkg != expectedPackageName) {
            DebugTelemetry.logEvent("debug_update_apk_verification_failed", mapOf("reason" to "package_name", "got" to pkg))
            return false
        }
        DebugTelemetry.logEvent("debug_update_apk_verification_succeeded", mapOf("package" to pkg))
        return true
    }
}
