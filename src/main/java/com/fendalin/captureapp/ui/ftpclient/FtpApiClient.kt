package com.fendalin.captureapp.ui.ftpclient

import android.util.Log
import java.io.InputStream
import java.io.OutputStream
import org.apache.commons.net.ftp.FTP
import org.apache.commons.net.ftp.FTPClient
import org.apache.commons.net.ftp.FTPFile

/**
 * FTP API Client — wraps Apache Commons Net FTPClient and provides simple API operations.
 */
class FtpApiClient {

    private val ftpClient = FTPClient()

    /**
     * Connect and login to an FTP server.
     * @param host FTP host
     * @param port FTP port
     * @param user Username
     * @param password Password
     * @param passive Whether to use passive mode
     */
    fun connect(host: String, port: Int, user: String, password: String, passive: Boolean) {
        try {
            // Both timeouts must be set before connect(). The connect attempt is bounded at 15 s,
            // and reads on the control socket at 30 s.
            ftpClient.connectTimeout = CONNECT_TIMEOUT_MS
            ftpClient.defaultTimeout = DEFAULT_TIMEOUT_MS
            ftpClient.connect(host, port)

            val loggedIn = ftpClient.login(user, password)
            if (!loggedIn) {
                // login() reports a rejection as false rather than throwing. It is turned into an
                // exception that carries the server's reply.
                throw Exception("Login failed: ${ftpClient.replyString}")
            }

            // connect() resets the data-connection mode, so passive or active is chosen after
            // connecting. It applies to every later transfer.
            if (passive) {
                ftpClient.enterLocalPassiveMode()
            } else {
                ftpClient.enterLocalActiveMode()
            }
            // Binary type keeps file bytes unchanged. The ASCII default could rewrite line
            // endings.
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE)
            Log.i(TAG, "Connected to $user@$host:$port passive=$passive")
        } catch (e: Exception) {
            Log.e(TAG, "connect: ${e.message}", e)
            // Any failure closes the connection so it is not reused half set up. The original
            // exception is still rethrown.
            disconnect()
            throw e
        }
    }

    /**
     * List all files in the given directory.
     * @param path FTP directory path
     * @return List of FtpFileItem
     */
    fun listFiles(path: String): List<FtpFileItem> {
        try {
            // A null listing is treated as empty. "." and ".." entries are dropped.
            val files = ftpClient.listFiles(path) ?: emptyArray<FTPFile>()
            // Child paths are joined with exactly one slash: "/a" or "/a/" with "b" both give
            // "/a/b". Directories sort first, then names sort case-sensitively.
            return files
                .filter { it.name != "." && it.name != ".." }
                .map { ftpFile ->
                    FtpFileItem(
                        name = ftpFile.name,
                        path = if (path.endsWith("/")) "$path${ftpFile.name}" else "$path/${ftpFile.name}",
                        isDirectory = ftpFile.isDirectory,
                        size = ftpFile.size,
                        lastModifiedMs = ftpFile.timestamp?.timeInMillis ?: 0L
                    )
                }
                .sortedWith(compareByDescending<FtpFileItem> { it.isDirectory }.thenBy { it.name })
        } catch (e: Exception) {
            Log.e(TAG, "listFiles $path: ${e.message}", e)
            throw e
        }
    }

    /**
     * Download a file from FTP to the given output stream.
     * @param remotePath Path on FTP server
     * @param outputStream Local output stream
     * @return true if download succeeded
     */
    fun downloadFile(remotePath: String, outputStream: OutputStream): Boolean {
        return try {
            // A rejected transfer returns false, while I/O errors throw. The caller's stream is
            // not closed here.
            val success = ftpClient.retrieveFile(remotePath, outputStream)
            Log.i(TAG, "downloadFile $remotePath: $success")
            success
        } catch (e: Exception) {
            Log.e(TAG, "downloadFile $remotePath: ${e.message}", e)
            throw e
        }
    }

    /**
     * Upload a file to FTP.
     * @param remotePath Target path on FTP server
     * @param inputStream Source stream
     * @return true if upload succeeded
     */
    fun uploadFile(remotePath: String, inputStream: InputStream): Boolean {
        return try {
            val success = ftpClient.storeFile(remotePath, inputStream)
            Log.i(TAG, "uploadFile $remotePath: $success")
            success
        } catch (e: Exception) {
            Log.e(TAG, "uploadFile $remotePath: ${e.message}", e)
            throw e
        }
    }

    /**
     * Delete a file on the FTP server, or the directory at that path if file deletion fails.
     * @param path File path to delete
     * @return true if deletion succeeded
     */
    fun deleteFile(path: String): Boolean {
        return try {
            val success = ftpClient.deleteFile(path)
            if (!success) {
                // Might be a directory — try removeDirectory
                val dirSuccess = ftpClient.removeDirectory(path)
                Log.i(TAG, "deleteDir $path: $dirSuccess")
                dirSuccess
            } else {
                Log.i(TAG, "deleteFile $path: $success")
                success
            }
        } catch (e: Exception) {
            Log.e(TAG, "deleteFile $path: ${e.message}", e)
            throw e
        }
    }

    /**
     * Rename a file on the FTP server.
     * @param from Current path
     * @param to New path
     * @return true if rename succeeded
     */
    fun renameFile(from: String, to: String): Boolean {
        return try {
            val success = ftpClient.rename(from, to)
            Log.i(TAG, "renameFile $from -> $to: $success")
            success
        } catch (e: Exception) {
            Log.e(TAG, "renameFile: ${e.message}", e)
            throw e
        }
    }

    /**
     * Create a directory on the FTP server.
     * @param path Directory path to create
     * @return true if creation succeeded
     */
    fun makeDirectory(path: String): Boolean {
        return try {
            val success = ftpClient.makeDirectory(path)
            Log.i(TAG, "makeDirectory $path: $success")
            success
        } catch (e: Exception) {
            Log.e(TAG, "makeDirectory: ${e.message}", e)
            throw e
        }
    }

    /**
     * Check whether the client's connection is open.
     */
    fun isConnected(): Boolean = ftpClient.isConnected

    /**
     * Disconnect from the FTP server.
     */
    fun disconnect() {
        try {
            // Errors are logged and swallowed, so disconnect() never throws and is usable from
            // connect()'s failure path.
            if (ftpClient.isConnected) {
                try {
                    ftpClient.logout()
                } finally {
                    ftpClient.disconnect()
                }
            }
            Log.i(TAG, "Disconnected")
        } catch (e: Exception) {
            Log.w(TAG, "disconnect: ${e.message}")
        }
    }

    companion object {
        private const val TAG = "FtpApiClient"
        private const val CONNECT_TIMEOUT_MS = 15_000
        private const val DEFAULT_TIMEOUT_MS = 30_000
    }
}
