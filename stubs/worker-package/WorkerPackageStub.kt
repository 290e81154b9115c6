package com.fendalin.stubs.workerpackage

import com.fendalin.stubs.http.StubHttp
import fi.iki.elonen.NanoHTTPD

/**
 * STAND-IN for the host of the worker package (the admin config's `worker_package_url`; the real
 * host can't be had): a small NanoHTTPD file host on 127.0.0.1. PUT /<name> stores the body as the
 * file <name> (201); GET /<name> answers the stored bytes (application/zip) or 404.
 *
 *     val host = WorkerPackageStub.launch()
 *     host.put("worker_package.zip", bytes)            // or: curl -T worker_package.zip <url>
 *     … admin config worker_package_url = host.url("worker_package.zip") …
 *     host.stop()
 *
 * Alone: mvn -B -q test-compile exec:java -Dexec.classpathScope=test
 *   -Dexec.mainClass=com.fendalin.stubs.workerpackage.WorkerPackageStub -Dworkerpackage.stub.port=8091
 */
class WorkerPackageStub private constructor(port: Int) : NanoHTTPD("127.0.0.1", port) {

    private val files = mutableMapOf<String, ByteArray>()

    fun url(name: String): String = "http://127.0.0.1:$listeningPort/$name"

    /** Stores [bytes] as the file [name], as a PUT would. */
    fun put(name: String, bytes: ByteArray) = synchronized(files) { files[name] = bytes.copyOf() }

    override fun serve(session: IHTTPSession): Response {
        val name = session.uri.trim('/')
        return when (session.method) {
            Method.PUT -> {
                put(name, StubHttp.body(session))
                newFixedLengthResponse(Response.Status.CREATED, "text/plain", "Stored $name")
            }
            Method.GET -> synchronized(files) { files[name] }
                ?.let { newFixedLengthResponse(Response.Status.OK, "application/zip", it.inputStream(), it.size.toLong()) }
                ?: newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "No such file: $name")
            else -> newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, "text/plain", "GET or PUT")
        }
    }

    companion object {
        fun launch(port: Int = 0): WorkerPackageStub = WorkerPackageStub(port).apply { start(SOCKET_READ_TIMEOUT, false) }

        @JvmStatic
        fun main(args: Array<String>) {
            val host = launch(System.getProperty("workerpackage.stub.port")?.toIntOrNull() ?: 0)
            println("[worker-package] listening on ${host.url("")} (PUT a file, then GET it)")
            Thread.currentThread().join()
        }
    }
}
