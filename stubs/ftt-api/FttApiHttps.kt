package com.fendalin.stubs.fttapi

import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.nio.file.Files
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/**
 * STAND-IN for the FTT API's HTTPS side (not the real server, which can't be had): the same
 * scripts as [FttApiStub], served over HTTPS on another free port of 127.0.0.1. The app's debug
 * update loop downloads builds over https only (debug/update/DebugApkDownloadManager), so
 * debug_update_api.php hands out apk_url links on this listener. It is started on first use
 * ([FttApiStub.https]); its certificate is made then with the JDK's keytool for IP 127.0.0.1, and
 * [clientContext] trusts it (a test installs it the way a device would trust a user CA).
 *
 *     val api = FttApiStub.launch(adminToken = "admin-secret")
 *     HttpsURLConnection.setDefaultSSLSocketFactory(api.https.clientContext().socketFactory)
 */
class FttApiHttps private constructor(private val api: FttApiStub, private val keyStore: KeyStore) :
    NanoHTTPD(FttApiStub.HOST, 0) {

    companion object {
        private const val PASSWORD = "ftt-api-stub"

        /** Makes a key pair for 127.0.0.1 in a temporary folder and starts the listener. */
        fun launch(api: FttApiStub): FttApiHttps {
            val dir = Files.createTempDirectory("ftt-api-https").toFile()
            val file = File(dir, "ftt-api.p12")
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            val proc = ProcessBuilder(keytool, "-genkeypair", "-alias", "ftt-api", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-keystore", file.path,
                "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start()
            val out = proc.inputStream.bufferedReader().readText()
            check(proc.waitFor() == 0) { "keytool failed: $out" }
            val ks = KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, PASSWORD.toCharArray()) } }
            dir.deleteRecursively()
            return FttApiHttps(api, ks).apply { start(SOCKET_READ_TIMEOUT, true) }
        }
    }

    init {
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, PASSWORD.toCharArray()) }
        makeSecure(makeSSLSocketFactory(keyStore, kmf), null)
    }

    /** The API base over HTTPS, e.g. "https://127.0.0.1:40124/api". */
    val baseUrl: String get() = "https://${FttApiStub.HOST}:$listeningPort/api"

    /** A client SSL context that trusts this listener's certificate. */
    fun clientContext(): SSLContext = SSLContext.getInstance("TLS").apply {
        init(null, TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keyStore) }.trustManagers, null)
    }

    /** Every script answers as on the plain listener. */
    override fun serve(session: IHTTPSession): Response = api.serve(session)
}
