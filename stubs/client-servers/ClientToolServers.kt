package com.fendalin.stubs.clientservers

import java.io.File
import java.nio.file.Files
import org.apache.ftpserver.FtpServer
import org.apache.ftpserver.FtpServerFactory
import org.apache.ftpserver.ConnectionConfigFactory
import org.apache.ftpserver.listener.ListenerFactory
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory
import org.apache.ftpserver.usermanager.impl.BaseUser
import org.apache.ftpserver.usermanager.impl.WritePermission
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.auth.password.PasswordAuthenticator
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider
import org.apache.sshd.server.shell.ProcessShellFactory

/**
 * NOT stand-ins: the real servers the FTP client and the SSH terminal talk to, from
 * Maven Central, on 127.0.0.1 and a free port:
 * - [LocalFtpServer]: Apache FtpServer, one user with write access whose home is a folder on disk.
 * - [LocalSshServer]: Apache MINA SSHD with password login; its shell is the host's /bin/sh run
 *   under `script`, which gives it a real pseudo terminal (echo, prompt, Ctrl-C interrupts).
 * Tests start them in process; the start command (StartApp) starts both and prints where they are.
 */
class LocalFtpServer private constructor(val port: Int, val root: File, private val server: FtpServer) {

    fun stop() = server.stop()

    companion object {
        const val HOST = "127.0.0.1"

        /** Starts the server; [root] is the user's home ("/" on the server). */
        fun launch(user: String, password: String, root: File = Files.createTempDirectory("ftp-root").toFile()): LocalFtpServer {
            root.mkdirs()
            val users = PropertiesUserManagerFactory().apply {
                file = File(Files.createTempDirectory("ftp-users").toFile(), "users.properties").apply { createNewFile() }
            }.createUserManager()
            users.save(BaseUser().apply {
                name = user
                this.password = password
                homeDirectory = root.absolutePath
                authorities = listOf(WritePermission())
            })
            val listener = ListenerFactory().apply { serverAddress = HOST; port = 0 }.createListener()
            val factory = FtpServerFactory().apply {
                userManager = users
                connectionConfig = ConnectionConfigFactory().apply { isAnonymousLoginEnabled = false }.createConnectionConfig()
                addListener("default", listener)
            }
            val server = factory.createServer()
            server.start()
            return LocalFtpServer(listener.port, root, server)
        }
    }
}

class LocalSshServer private constructor(private val server: SshServer) {

    val port: Int get() = server.port

    fun stop() = server.stop(true)

    companion object {
        const val HOST = "127.0.0.1"

        /**
         * Starts the server on [port] (0: a free one) with a new host key; [user] logs in with
         * [password] and gets a shell on this host.
         */
        fun launch(user: String, password: String, port: Int = 0): LocalSshServer {
            val keyDir = Files.createTempDirectory("sshd-key")
            val server = SshServer.setUpDefaultServer().apply {
                host = HOST
                this.port = port
                keyPairProvider = SimpleGeneratorHostKeyProvider(keyDir.resolve("hostkey.ser"))
                passwordAuthenticator = PasswordAuthenticator { u, p, _ -> u == user && p == password }
                // The command line is run through sh -c; the elements are its parsed form.
                shellFactory = ProcessShellFactory("script -qfc '/bin/sh -i' /dev/null", "script", "-qfc", "/bin/sh -i", "/dev/null")
            }
            server.start()
            return LocalSshServer(server)
        }
    }
}
