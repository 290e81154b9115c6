package com.fendalin.stubs.webhook

import com.fendalin.stubs.http.StubHttp
import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.security.KeyStore
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.SSLContext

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
            val ks = StubHttp.keyStore(File(dir, "webhook-stub.p12"), "hook", "CN=127.0.0.1", "ip:127.0.0.1", PASSWORD)
            return WebhookReceiverStub(ks, PASSWORD.toCharArray()).apply { start(SOCKET_READ_TIMEOUT, true) }
        }
    }

    init {
        StubHttp.secure(this, keyStore, password)
    }

    /** POST bodies received, oldest first. */
    val received: MutableList<String> = CopyOnWriteArrayList()

    /** The https URL to give the app. */
    val url: String get() = "https://$HOST:$listeningPort/hook"

    /** A client SSL context that trusts this receiver's certificate. */
    fun clientContext(): SSLContext = StubHttp.clientContext(keyStore)

    override fun serve(session: IHTTPSession): Response {
        if (session.method != Method.POST) return newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, "text/plain", "POST only")
        received.add(StubHttp.text(session))
        return newFixedLengthResponse(Response.Status.OK, "application/json", """{"ok":true}""")
    }
}
