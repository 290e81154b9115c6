/*
 * Provides an in-memory "AndroidKeyStore" JCA provider with two services: a key store over a
 * shared map of secret keys, and an AES key generator that writes into the same map. Once
 * install() has registered the provider, code that asks for that key store type or for AES keys
 * from that provider gets these classes. A key made through a KeyGenParameterSpec is saved under
 * the spec's alias, and the store then hands it back. The map belongs to the object, not to any
 * store instance, so keys outlive activities and app starts. Only uninstall() clears it, and
 * install() calls uninstall() first.
 */
package com.fendalin.captureapp.jobs

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Test helper: the "AndroidKeyStore" security provider that Robolectric lacks, kept in memory, so
 * that MasterKey / EncryptedSharedPreferences (DeviceApiTokenStore) work as on a device.
 * [install] registers it with no keys (a new device); keys then live across app starts until [uninstall].
 */
object InMemoryAndroidKeyStore {
    /**
     * Used both as the provider's name and as the key store type that it registers.
     */
    private const val NAME = "AndroidKeyStore"
    /**
     * A single map shared by all Store and Generator instances; it is synchronized because key
     * lookups and key generation can run on different threads.
     */
    private val keys: MutableMap<String, SecretKey> = Collections.synchronizedMap(mutableMapOf())

    /**
     * Calling uninstall() first means a repeated install never leaves two providers or keys from
     * before. The services are registered by class name, so the security framework instantiates
     * Store and Generator itself.
     */
    fun install() {
        uninstall()
        Security.addProvider(object : Provider(NAME, 1.0, "in-memory AndroidKeyStore for tests") {
            init {
                put("KeyStore.$NAME", Store::class.java.name)
                put("KeyGenerator.AES", Generator::class.java.name)
            }
        })
    }

    /** Other test classes run without a keystore, as Robolectric does. */
    fun uninstall() {
        // Removing a provider that is not registered does nothing, so uninstall() is harmless
        // before any install().
        Security.removeProvider(NAME)
        keys.clear()
    }

    /**
     * Holds secret-key entries only: there is never a certificate, the creation date is always the
     * current time, and load and store do nothing, so the entries exist only in the shared map.
     */
    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String?): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String?): Certificate? = null
        override fun engineGetCreationDate(alias: String?): Date = Date()
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            // Any key that isn't a SecretKey fails this cast with a ClassCastException.
            keys[alias] = key as SecretKey
        }
        override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String?, cert: Certificate?) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        /**
         * Enumerates a copy of the aliases, so the enumeration doesn't see keys added while a
         * caller walks it.
         */
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = keys.containsKey(alias)
        override fun engineSize(): Int = keys.size
        override fun engineIsKeyEntry(alias: String): Boolean = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String?): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate?): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }

    /**
     * Creates random AES keys. It stores a key only when an earlier init supplied a
     * KeyGenParameterSpec with an alias.
     */
    class Generator : KeyGeneratorSpi() {
        private var alias: String? = null
        private var bits = 256
        /**
         * The generator's own source of randomness; the SecureRandom passed to any engineInit is
         * ignored.
         */
        private var random = SecureRandom()

        override fun engineInit(random: SecureRandom?) = Unit
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            // Any other kind of parameter spec fails this cast.
            val spec = params as KeyGenParameterSpec
            alias = spec.keystoreAlias
            // A key size that isn't positive keeps the earlier size, which is 256 bits unless set
            // before.
            if (spec.keySize > 0) bits = spec.keySize
        }
        override fun engineInit(keysize: Int, random: SecureRandom?) { bits = keysize }
        override fun engineGenerateKey(): SecretKey {
            // The key length is bits / 8 bytes, so 256 bits gives 32 random bytes and 128 bits
            // gives 16.
            val key = SecretKeySpec(ByteArray(bits / 8).also { random.nextBytes(it) }, "AES")
            // With no alias, the key is returned but never reaches the store.
            alias?.let { keys[it] = key }
            return key
        }
    }
}
