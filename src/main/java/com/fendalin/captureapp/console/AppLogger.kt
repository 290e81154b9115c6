/*
 * Keeps a size-capped in-memory history of log entries alongside logcat output, and pushes each
 * new entry to one optional listener. The level helpers all funnel into log, which writes logcat,
 * stores the entry, trims the oldest entries and then calls the listener.
 */
package com.fendalin.captureapp.console

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

object AppLogger {

    data class LogEntry(
        val timestamp: String,
        val level: String,       // INFO, WARN, ERROR, DEBUG
        val tag: String,
        val message: String,
        val detail: String? = null
    )

    private val _logs = CopyOnWriteArrayList<LogEntry>()
    private const val MAX_LOGS = 2000

    /** 取得目前所有 log 的快照（唯讀，不會反映後續變化） */
    fun getLogs(): List<LogEntry> = _logs.toList()

    /**
     * 即時回呼：每筆記錄寫入 logcat 與記憶體後觸發，在呼叫 log 的執行緒上執行。
     * 設為 null 可取消訂閱，clear() 會自動重設為 null。
     */
    var onNewLog: ((LogEntry) -> Unit)? = null

    private fun formatTime(): String {
        return SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(Date())
    }

    @Synchronized
    fun log(level: String, tag: String, message: String, detail: String? = null) {
        // Detail is joined only into the logcat text; the stored entry keeps message and detail
        // separate.
        val fullMessage = if (detail.isNullOrBlank()) message else "$message\n$detail"
        // Unknown levels go to Log.i, yet the entry keeps the level string exactly as it was
        // passed.
        when (level.uppercase(Locale.US)) {
            "ERROR" -> Log.e(tag, fullMessage)
            "WARN", "WARNING" -> Log.w(tag, fullMessage)
            "DEBUG" -> Log.d(tag, fullMessage)
            else -> Log.i(tag, fullMessage)
        }

        val entry = LogEntry(formatTime(), level, tag, message, detail)
        _logs.add(entry)
        // Trims from the front: adding a 2001st entry pushes out the oldest one, leaving 2000.
        while (_logs.size > MAX_LOGS) _logs.removeAt(0)

        // 通知觀察者：有新日誌（try-catch 防止回呼自身拋出導致整個 log 失敗）
        try { onNewLog?.invoke(entry) } catch (e: Exception) {
            Log.e("AppLogger", "onNewLog callback failed: ${e.message}", e)
        }
    }

    fun info(tag: String, msg: String, detail: String? = null) = log("INFO", tag, msg, detail)
    fun warn(tag: String, msg: String, detail: String? = null) = log("WARN", tag, msg, detail)
    fun error(tag: String, msg: String, detail: String? = null) = log("ERROR", tag, msg, detail)
    fun debug(tag: String, msg: String, detail: String? = null) = log("DEBUG", tag, msg, detail)

    /** 清除記錄並取消即時回呼 */
    @Synchronized
    fun clear() {
        _logs.clear()
        onNewLog = null
    }

    /** 只清除記錄，不影響回呼 */
    @Synchronized
    fun clearEntries() {
        _logs.clear()
    }
}
