package com.fendalin.stubs.fttapi

import com.fendalin.stubs.http.StubHttp
import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.nio.file.Files
import java.security.KeyStore
import javax.net.ssl.SSLContext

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
            val ks = StubHttp.keyStore(File(dir, "ftt-api.p12"), "ftt-api", "CN=127.0.0.1", "ip:127.0.0.1", PASSWORD)
            dir.deleteRecursively()
            return FttApiHttps(api, ks).apply { start(SOCKET_READ_TIMEOUT, true) }
        }
    }

    init {
        StubHttp.secure(this, keyStore, PASSWORD.toCharArray())
    }

    /** The API base over HTTPS, e.g. "https://127.0.0.1:40124/api". */
    val baseUrl: String get() = "https://${FttApiStub.HOST}:$listeningPort/api"

    /** A client SSL context that trusts this listener's certificate. */
    fun clientContext(): SSLContext = StubHttp.clientContext(keyStore)

    /** Every script answers as on the plain listener. */
    override fun serve(session: IHTTPSession): Response = api.serve(session)
}
