package com.fendalin.stubs.http

import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import org.json.JSONObject

/**
 * Shared by the stand-ins under stubs/ (their own code, not any real server's): a NanoHTTPD
 * request's whole body, a JSON reply, and the TLS side of an HTTPS stand-in, whose key pair is
 * made at start with the JDK's keytool.
 */
object StubHttp {

    /** The request body: Content-Length bytes, or what came before the client stopped sending. */
    fun body(session: NanoHTTPD.IHTTPSession): ByteArray =
        session.inputStream.readNBytes(session.headers["content-length"]?.trim()?.toIntOrNull() ?: 0)

    fun text(session: NanoHTTPD.IHTTPSession): String = String(body(session), Charsets.UTF_8)

    fun json(status: NanoHTTPD.Response.Status, body: JSONObject): NanoHTTPD.Response =
        NanoHTTPD.newFixedLengthResponse(status, "application/json; charset=utf-8", body.toString())

    /**
     * A PKCS12 key store written to [file] with one RSA key pair under [alias], its certificate
     * for [dname] and the subject alternative name [san] (such as "ip:127.0.0.1").
     */
    fun keyStore(file: File, alias: String, dname: String, san: String, password: String): KeyStore {
        file.delete()
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val proc = ProcessBuilder(keytool, "-genkeypair", "-alias", alias, "-keyalg", "RSA", "-keysize", "2048",
            "-validity", "2", "-dname", dname, "-ext", "san=$san", "-keystore", file.path,
            "-storetype", "PKCS12", "-storepass", password, "-keypass", password).redirectErrorStream(true).start()
        val out = proc.inputStream.bufferedReader().readText()
        check(proc.waitFor() == 0) { "keytool failed: $out" }
        return KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, password.toCharArray()) } }
    }

    /** Makes [server] answer over TLS with the key pair in [keyStore]. */
    fun secure(server: NanoHTTPD, keyStore: KeyStore, password: CharArray) {
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }
        server.makeSecure(NanoHTTPD.makeSSLSocketFactory(keyStore, kmf), null)
    }

    /** A client SSL context that trusts the certificate in [keyStore]. */
    fun clientContext(keyStore: KeyStore): SSLContext = SSLContext.getInstance("TLS").apply {
        init(null, TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keyStore) }.trustManagers, null)
    }
}
