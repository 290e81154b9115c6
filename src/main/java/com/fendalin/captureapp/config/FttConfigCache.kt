/*
 * Caches the tab config JSON and its update stamp in encrypted shared preferences, and stores each
 * page body in its own encrypted file under filesDir/config_cache. Both stores use one AES-256-GCM
 * master key. The preferences are created lazily, so a creation failure first appears in whichever
 * public method touches them, and that method catches it. Every public method logs failures
 * instead of throwing: loads then return null, and saves or clears do nothing.
 */
package com.fendalin.captureapp.config

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import androidx.security.crypto.EncryptedFile
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import com.fendalin.captureapp.console.AppLogger

import java.io.File

private const val TAG = "FttConfigCache"

private const val PREFS_NAME = "ftt_config_encrypted"

private const val KEY_TAB_CONFIG_JSON = "tab_config_json"

private const val KEY_TAB_CONFIG_UPDATED_AT = "tab_config_updated_at"

private const val CACHE_DIR = "config_cache"

/**
 * Encrypted cache for FTT config API data. All data is stored in EncryptedSharedPreferences
 * or EncryptedFile (AES-256-GCM).
 */
class FttConfigCache(private val context: Context) {

    private val masterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    /**
     * The exception is rethrown so the lazy value stays uninitialized, and the next access tries
     * to create the preferences again.
     */
    private val prefs: SharedPreferences by lazy {
        try {
            EncryptedSharedPreferences.create(
                context,
                PREFS_NAME,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            Log.e(TAG, "EncryptedSharedPreferences create failed: ${e.message}")
            throw e
        }
    }

    /**
     * The directory is checked and recreated on every access, so a folder deleted after clearAll
     * or by the system is restored before any file is built in it.
     */
    private val cacheDir: File
        get() = File(context.filesDir, CACHE_DIR).apply { if (!exists()) mkdirs() }

    /**
     * Every character outside letters, digits, underscore and hyphen becomes an underscore, so
     * "about us/faq" maps to "about_us_faq.enc".
     */
    private fun slugToFilename(slug: String): String =
        slug.replace(Regex("[^a-zA-Z0-9_-]"), "_") + ".enc"

    /**
     * Both keys go in one edit, so the JSON and its stamp are applied together; apply() writes to
     * disk asynchronously.
     */
    fun saveTabConfig(json: String, updatedAt: String) {
        try {
            prefs.edit()
                .putString(KEY_TAB_CONFIG_JSON, json)
                .putString(KEY_TAB_CONFIG_UPDATED_AT, updatedAt)
                .apply()
        } catch (e: Exception) {
            Log.e(TAG, "saveTabConfig: ${e.message}", e)
            AppLogger.error(TAG, "saveTabConfig: ${e.message}")
        }
    }

    /**
     * Either half is null if it was never saved; a read or decryption failure yields null to null.
     */
    fun loadTabConfig(): Pair<String?, String?> {
        return try {
            prefs.getString(KEY_TAB_CONFIG_JSON, null) to prefs.getString(KEY_TAB_CONFIG_UPDATED_AT, null)
        } catch (e: Exception) {
            Log.e(TAG, "loadTabConfig: ${e.message}", e)
            AppLogger.error(TAG, "loadTabConfig: ${e.message}")
            null to null
        }
    }

    fun savePageContent(slug: String, body: String) {
        // A blank slug is ignored without logging.
        if (slug.isBlank()) return
        try {
            val file = File(cacheDir, slugToFilename(slug))
            val encryptedFile = EncryptedFile.Builder(
                context,
                file,
                masterKey,
                EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB
            ).build()
            encryptedFile.openFileOutput().use { out ->
                out.write(body.toByteArray(Charsets.UTF_8))
            }
        } catch (e: Exception) {
            Log.e(TAG, "savePageContent($slug): ${e.message}", e)
            AppLogger.error(TAG, "savePageContent: ${e.message}")
        }
    }

    fun loadPageContent(slug: String): String? {
        if (slug.isBlank()) return null
        return try {
            val file = File(cacheDir, slugToFilename(slug))
            // This return exits the whole function, so a missing file counts as a cache miss
            // without building a decryptor.
            if (!file.exists()) return null
            val encryptedFile = EncryptedFile.Builder(
                context,
                file,
                masterKey,
                EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB
            ).build()
            // Decodes with UTF-8 to match the encoding used in savePageContent.
            encryptedFile.openFileInput().use { it.bufferedReader(Charsets.UTF_8).readText() }
        } catch (e: Exception) {
            // A decryption failure, such as a file written under a different key, is also reported
            // as a miss.
            Log.e(TAG, "loadPageContent($slug): ${e.message}")
            null
        }
    }

    fun clearAll() {
        try {
            prefs.edit().clear().apply()
            // listFiles() returns null when the folder cannot be listed, and then no files are
            // deleted; only files directly in the folder are removed.
            cacheDir.listFiles()?.forEach { it.delete() }
        } catch (e: Exception) {
            Log.e(TAG, "clearAll: ${e.message}", e)
            AppLogger.error(TAG, "clearAll: ${e.message}")
        }
    }
}
