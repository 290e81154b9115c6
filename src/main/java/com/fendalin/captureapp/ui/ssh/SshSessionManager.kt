package com.fendalin.captureapp.ui.ssh

import android.util.Log
import com.jcraft.jsch.ChannelShell
import com.jcraft.jsch.JSch
import com.jcraft.jsch.Session
import java.io.File
import java.util.Properties

/** Host keys are kept in [knownHosts], in the known_hosts format. */
class SshSessionManager(private val knownHosts: File) {

    companion object {
        private const val TAG = "SshSessionManager"
        private const val CONNECT_TIMEOUT_MS = 15_000
    }

    private var session: Session? = null
    private var channel: ChannelShell? = null

    /**
     * Connects to [host]:[port] as [user] using [password].
     * Returns the connected [ChannelShell].
     * Throws any connection exception to the caller.
     */
    fun connect(host: String, port: Int, user: String, password: String): ChannelShell {
        try {
            disconnect()
            val jsch = JSch()
            // JSch adds a new host's key only to a known-hosts file that already exists.
            knownHosts.createNewFile()
            jsch.setKnownHosts(knownHosts.path)
            val s = jsch.getSession(user, host, port)
            s.setPassword(password)
            val config = Properties()
            // The first connection to a host stores its key; after that, a different key is refused.
            val hostId = if (port == 22) host else "[$host]:$port"
            config["StrictHostKeyChecking"] = if (jsch.hostKeyRepository.getHostKey(hostId, null).isNullOrEmpty()) "no" else "yes"
            config["PreferredAuthentications"] = "password,keyboard-interactive"
            s.setConfig(config)
            s.connect(CONNECT_TIMEOUT_MS)
            session = s

            val ch = s.openChannel("shell") as ChannelShell
            ch.setPtyType("xterm-256color")
            // Columns x Rows x pixel width x pixel height
            ch.setPtySize(220, 50, 220 * 8, 50 * 16)
            ch.connect(CONNECT_TIMEOUT_MS)
            channel = ch
            Log.i(TAG, "Connected to $user@$host:$port")
            return ch
        } catch (e: Exception) {
            Log.e(TAG, "connect failed: ${e.message}", e)
            disconnect()
            throw e
        }
    }

    val isConnected: Boolean
        get() = session?.isConnected == true && channel?.isConnected == true

    fun disconnect() {
        try { channel?.disconnect() } catch (e: Exception) { Log.w(TAG, "channel disconnect: ${e.message}") }
        try { session?.disconnect() } catch (e: Exception) { Log.w(TAG, "session disconnect: ${e.message}") }
        channel = null
        session = null
        Log.i(TAG, "Disconnected")
    }
}
