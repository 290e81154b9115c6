/*
 * Holds one stored credential: its typed key-value fields and helpers that use the credential type
 * to pick field names and a headline value.
 */
package com.fendalin.captureapp.ui.vault

data class VaultEntry(
    val id: String,
    val label: String,
    val category: String,
    val fields: Map<String, String> = emptyMap(),
    val credentialType: String = "generic",
    val createdAt: Long = System.currentTimeMillis()
) {
    companion object {
        /**
         * Lists the field names each credential type uses, keyed by the same strings
         * credentialType holds.
         */
        val FIELD_TEMPLATES = mapOf(
            "generic"   to listOf("value"),
            "ftp"       to listOf("host", "username", "password", "port", "path"),
            "ssh"       to listOf("host", "username", "password", "port"),
            "api_token" to listOf("url", "api_key", "secret"),
            "wifi"      to listOf("ssid", "password", "security"),
            "database"  to listOf("host", "database", "username", "password", "port")
        )

        /**
         * Checks case-insensitive substrings. "DB_Password" is secret. "key" matches only on its
         * own, so "hostkey" is not secret.
         */
        fun isSecretKey(key: String): Boolean {
            val k = key.lowercase()
            return k.contains("password") || k.contains("secret") ||
                    k.contains("api_key") || k.contains("token") || k == "key"
        }
    }

    /**
     * Falls back in order and ends at "". For example, an api_token entry with no api_key but url
     * "u" yields "u".
     */
    val value: String get() = when (credentialType) {
        "api_token" -> fields["api_key"] ?: fields["url"] ?: ""
        "wifi"      -> fields["ssid"] ?: ""
        "ftp", "ssh", "database" -> fields["host"] ?: ""
        else        -> fields["value"] ?: ""
    }
}
