/*
 * Keeps the vault PIN as a SHA-256 hex digest in encrypted preferences, along with two boolean
 * settings, and tracks an in-memory unlocked flag. Every method opens the store through getPrefs,
 * which builds EncryptedSharedPreferences on each call and falls back to a separate plain private
 * file if that fails. setPin, checkPin and unlock set the flag; clearPin and lock reset it.
 * Failures are logged and become false or a no-op, not an exception.
 */
package com.fendalin.captureapp.ui.vault

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import java.security.MessageDigest

private const val TAG = "VaultPinManager"
private const val PREFS_FILE = "ftt_vault_pin"
private const val KEY_PIN_HASH = "pin_hash"
private const val KEY_REQUIRE_FOR_REVEAL = "require_for_reveal"
private const val KEY_REQUIRE_FOR_TAB_ACCESS_EVERY_TIME = "require_for_tab_access_every_time"

object VaultPinManager {

    @Volatile var isUnlocked: Boolean = false
        private set

    fun isPinSet(context: Context): Boolean {
        return try {
            getPrefs(context).contains(KEY_PIN_HASH)
        } catch (e: Exception) {
            Log.e(TAG, "isPinSet: ${e.message}", e)
            false
        }
    }

    fun setPin(context: Context, pin: String) {
        try {
            // Only the digest is stored. The flag is set after apply() queues the write, so a
            // caller that just chose a PIN counts as unlocked; if getPrefs or edit throws, the
            // flag stays unchanged.
            getPrefs(context).edit().putString(KEY_PIN_HASH, hash(pin)).apply()
            isUnlocked = true
        } catch (e: Exception) {
            Log.e(TAG, "setPin: ${e.message}", e)
        }
    }

    fun clearPin(context: Context) {
        try {
            getPrefs(context).edit().remove(KEY_PIN_HASH).apply()
            isUnlocked = false
        } catch (e: Exception) {
            Log.e(TAG, "clearPin: ${e.message}", e)
        }
    }

    fun checkPin(context: Context, pin: String): Boolean {
        return try {
            // With no stored digest there is nothing to compare against, so every input is
            // rejected. A wrong PIN returns false but leaves the flag as it was; it never locks.
            val stored = getPrefs(context).getString(KEY_PIN_HASH, null) ?: return false
            val ok = stored == hash(pin)
            if (ok) isUnlocked = true
            ok
        } catch (e: Exception) {
            Log.e(TAG, "checkPin: ${e.message}", e)
            false
        }
    }

    fun unlock() { isUnlocked = true }
    fun lock()   { isUnlocked = false }

    /** When true, revealing a vault entry requires the PIN. */
    fun isRequirePinForReveal(context: Context): Boolean =
        try { getPrefs(context).getBoolean(KEY_REQUIRE_FOR_REVEAL, false) } catch (_: Exception) { false }

    fun setRequirePinForReveal(context: Context, value: Boolean) {
        try {
            getPrefs(context).edit().putBoolean(KEY_REQUIRE_FOR_REVEAL, value).apply()
        } catch (e: Exception) {
            Log.e(TAG, "setRequirePinForReveal: ${e.message}", e)
        }
    }

    /**
     * When true, the PIN is required every time a vault-locked tab is opened.
     */
    fun isRequirePinEveryTabAccess(context: Context): Boolean =
        try {
            getPrefs(context).getBoolean(KEY_REQUIRE_FOR_TAB_ACCESS_EVERY_TIME, false)
        } catch (e: Exception) {
            Log.e(TAG, "isRequirePinEveryTabAccess: ${e.message}", e)
            false
        }

    fun setRequirePinEveryTabAccess(context: Context, value: Boolean) {
        try {
            getPrefs(context).edit()
                .putBoolean(KEY_REQUIRE_FOR_TAB_ACCESS_EVERY_TIME, value)
                .apply()
        } catch (e: Exception) {
            Log.e(TAG, "setRequirePinEveryTabAccess: ${e.message}", e)
        }
    }

    /**
     * Each of the 32 digest bytes becomes two lowercase hex digits, so the result is always 64
     * characters; toByteArray() uses UTF-8 here.
     */
    private fun hash(pin: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest(pin.toByteArray())
            .joinToString("") { "%02x".format(it) }

    private fun getPrefs(context: Context): SharedPreferences = try {
        val key = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        EncryptedSharedPreferences.create(
            PREFS_FILE, key, context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    } catch (e: Exception) {
        // The fallback file has a different name from PREFS_FILE, so a PIN or settings written to
        // the encrypted file cannot be read through it, and the reverse.
        Log.e(TAG, "getPrefs fallback: ${e.message}", e)
        context.getSharedPreferences("ftt_vault_pin_fallback", Context.MODE_PRIVATE)
    }
}
