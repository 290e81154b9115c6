/*
 * Runs logcat as a child process on an IO coroutine, parses each output line into a SyslogEntry
 * and passes it to onEntry on that background thread. start first calls stop, so an instance holds
 * at most one job and one process. stop cancels the job and destroys the process, and does nothing
 * harmful when neither is set.
 */
package com.fendalin.captureapp.ui.syslog

import android.util.Log

import java.io.BufferedReader
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

private const val TAG = "LogcatReader"

/**
 * Arka planda Android logcat stream'ini okur; satırları [SyslogEntry] olarak toplar ve
 * dışarıya iletmek için geri çağırma (callback) kullanır.
 */
class LogcatReader(
    private val onEntry: (SyslogEntry) -> Unit
) {
    private var job: Job? = null
    private var process: Process? = null

    /**
     * Logcat stream'ini başlatır.
     * @param priorityFilter Logcat seviye filtresi (örn. `"*:D"`)
     * @param tagFilter      Filtrelenecek log etiketi (boş bırakılırsa tüm etiketler)
     */
    fun start(
        priorityFilter: String = "*:D",
        tagFilter: String = ""
    ) {
        stop()
        job = CoroutineScope(Dispatchers.IO).launch {
            try {
                // With tagFilter "Net" and priorityFilter "D" the command is logcat -v time -s
                // Net:D. With no tag and the default priority it is logcat -v time *:D.
                val cmd = mutableListOf("logcat", "-v", "time")
                if (tagFilter.isNotEmpty()) {
                    cmd.add("-s")
                    cmd.add("$tagFilter:$priorityFilter")
                } else {
                    cmd.add(priorityFilter)
                }

                val proc = Runtime.getRuntime().exec(cmd.toTypedArray())
                process = proc
                val reader = BufferedReader(InputStreamReader(proc.inputStream))
                var line: String?

                try {
                    // Cancellation is only noticed between lines. Reading also stops when readLine
                    // returns null at the end of the stream.
                    while (isActive) {
                        line = reader.readLine() ?: break
                        parseLogcat(line)?.let { entry ->
                            onEntry(entry)
                        }
                    }
                } finally {
                    // Runs on every way out of the loop, including cancellation and read errors,
                    // so the child process is destroyed with the coroutine.
                    proc.destroy()
                    reader.close()
                }
            } catch (e: CancellationException) {
                // stop() ile iptal edildi — normal çıkış
            } catch (e: Exception) {
                Log.e(TAG, "logcat reader: ${e.message}", e)
            }
        }
    }

    /**
     * logcat satırını [SyslogEntry]'e çevirir.
     * Standart format: `MM-dd HH:mm:ss.SSS PRIORITY/TAG(PID): msg`
     */
    private fun parseLogcat(line: String): SyslogEntry? {
        return try {
            // Blank lines and lines starting with dashes, such as logcat buffer separators,
            // produce no entry.
            if (line.isBlank() || line.startsWith("-----")) return null

            // For "01-02 03:04:05.678 D/MyTag( 123): hi" the groups are D, MyTag and hi. The
            // timestamp is the text before " D/", which is "01-02 03:04:05.678".
            val pattern = Regex(
                "^\\S+\\s+\\S+\\s+([A-Z])/(.+?)\\s*\\(\\s*\\d+\\):\\s*(.*)$"
            )
            val match = pattern.find(line)
            if (match != null) {
                val (level, tag, msg) = match.destructured
                SyslogEntry(
                    timestamp = line.substringBefore(" $level/").trim(),
                    priority = level,
                    tag = tag.trim(),
                    message = msg,
                    source = "logcat"
                )
            } else {
                // Önceliği tespit edilemeyen satırlar — yine de ekle
                SyslogEntry(
                    timestamp = SimpleDateFormat("HH:mm:ss", Locale.US).format(Date()),
                    priority = "I",
                    tag = "system",
                    message = line,
                    source = "logcat"
                )
            }
        } catch (e: Exception) { null }
    }

    fun stop() {
        try {
            job?.cancel()
            job = null
            process?.destroy()
            process = null
        } catch (e: Exception) {
            Log.e(TAG, "stop: ${e.message}", e)
        }
    }
}
