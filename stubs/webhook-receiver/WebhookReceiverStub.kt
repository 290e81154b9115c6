package com.fendalin.stubs.webhook

import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.security.KeyStore
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/**
 * STAND-IN for a webhook receiver (the user's own HTTPS endpoint, which can't be had): a NanoHTTPD
 * server on 127.0.0.1 over HTTPS (the app sends app-event webhooks such as `note_saved` to https
 * URLs only) that keeps every POST body it is sent, in order, and answers 200 {"ok":true}.
 * Its certificate is made at start with the JDK's keytool for IP 127.0.0.1; [clientContext]
 * trusts it (a test installs it the way a device would trust a user CA).
 *
 *     val hook = WebhookReceiverStub.launch(tmpDir)
 *     settings_prefs app_event_webhook_url = hook.url
 *     … hook.received …
 *     hook.stop()
 */
class WebhookReceiverStub private constructor(private val keyStore: KeyStore, password: CharArray) : NanoHTTPD(HOST, 0) {

    companion object {
        const val HOST = "127.0.0.1"
        private const val PASSWORD = "webhook-stub"

        /** Makes a key pair for 127.0.0.1 in [dir] and starts the receiver on a free port. */
        fun launch(dir: File): WebhookReceiverStub {
            val file = File(dir, "webhook-stub.p12").apply { delete() }
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            val proc = ProcessBuilder(keytool, "-genkeypair", "-alias", "hook", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-keystore", file.path,
                "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start()
            val out = proc.inputStream.bufferedReader().readText()
            check(proc.waitFor() == 0) { "keytool failed: $out" }
            val ks = KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, PASSWORD.toCharArray()) } }
            return WebhookReceiverStub(ks, PASSWORD.toCharArray()).apply { start(SOCKET_READ_TIMEOUT, true) }
        }
    }

    init {
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }
        makeSecure(makeSSLSocketFactory(keyStore, kmf), null)
    }

    /** POST bodies received, oldest first. */
    val received: MutableList<String> = CopyOnWriteArrayList()

    /** The https URL to give the app. */
    val url: String get() = "https://$HOST:$listeningPort/hook"

    /** A client SSL context that trusts this receiver's certificate. */
    fun clientContext(): SSLContext = SSLContext.getInstance("TLS").apply {
        init(null, TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keyStore) }.trustManagers, null)
    }

    override fun serve(session: IHTTPSession): Response {
        if (session.method != Method.POST) return newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, "text/plain", "POST only")
        val length = session.headers["content-length"]?.toIntOrNull() ?: 0
        val buf = ByteArray(length)
        var off = 0
        while (off < length) {
            val n = session.inputStream.read(buf, off, length - off)
            if (n < 0) break
            off += n
        }
        received.add(String(buf, 0, off, Charsets.UTF_8))
        return newFixedLengthResponse(Response.Status.OK, "application/json", """{"ok":true}""")
    }
}
