/*
 * Binds the Drive Cloner tab, checks the chosen source and target volumes, and runs a
 * DriveCopyWorker on its own thread. The worker's progress and completion callbacks arrive on that
 * thread and are posted through mainHandler, so showProgress and onCopyFinished touch views only
 * on the main thread. The worker field is also the busy flag: startCopy sets it, onCopyFinished
 * clears it, and updateButtons reads it through isCopying to lock the spinners and the start
 * button. The number fields are saved to host.settingsPreferences when they lose focus and again
 * before each copy, so the worker always gets the stored values.
 */
package com.fendalin.captureapp.tabs

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.databinding.TabDriveClonerBinding
import com.fendalin.captureapp.drivecloner.DriveCopyWorker
import com.fendalin.captureapp.drivecloner.StorageVolumeHelper
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.host.BaseTabController
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Drive Cloner tab: copies every file of one mounted storage volume into a new folder on another,
 * keeping the folder structure, with progress, a log and cancel. Buffer size and the per-file size
 * limit come from the settings fields on this tab.
 */
class DriveClonerTabController(private val host: AppHost) : BaseTabController(host) {

    companion object {
        private const val TAG = "DriveClonerTabController"
        private const val MAX_LOG_LINES = 200

        /**
         * Why a copy from [sourcePath] to [targetPath] cannot run, or null when it can. The target
         * may not be the source or lie inside it, since the copy would then read its own output.
         */
        fun validateSelection(sourcePath: String?, targetPath: String?): String? {
            // A missing volume is reported before any path work, so the File calls below never see
            // null.
            if (sourcePath == null || targetPath == null) return "Pick a source and a target volume"
            // absoluteFile and normalize make the two paths comparable: "/storage/usb/../usb" and
            // "/storage/usb" become the same path.
            val src = File(sourcePath).absoluteFile.normalize()
            val dst = File(targetPath).absoluteFile.normalize()
            if (src == dst) return "Source and target must be different volumes"
            // The separator is added so that "/storage/usb10" is not taken to lie inside
            // "/storage/usb1"; only "/storage/usb1/..." counts.
            if (dst.path.startsWith(src.path + File.separator)) return "The target lies inside the source"
            return null
        }

        /** Name of the folder the copy goes into, e.g. "DriveClone_USB_drive_20240101_120000". */
        fun cloneFolderName(sourceLabel: String, now: Date = Date()): String {
            // Runs of other characters collapse into one underscore: "USB drive (1)" becomes
            // "USB_drive_1_", then "USB_drive_1" after the trim. A label with no allowed
            // characters becomes "volume".
            val safe = sourceLabel.replace(Regex("[^A-Za-z0-9._-]+"), "_").trim('_').ifEmpty { "volume" }
            // Locale.US keeps the timestamp digits ASCII whatever the device language is.
            return "DriveClone_${safe}_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(now)
        }
    }

    /**
     * Null until bindTabContent succeeds; every method that uses it returns early while it is
     * null.
     */
    private var binding: TabDriveClonerBinding? = null
    /**
     * Indexed in the same order as both spinners' labels, so a spinner position picks its volume
     * directly.
     */
    private var volumes: List<StorageVolumeHelper.VolumeItem> = emptyList()
    private var worker: DriveCopyWorker? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private val logLines = ArrayDeque<String>()

    /**
     * True from startCopy until onCopyFinished runs, including after a cancel has been requested.
     */
    val isCopying: Boolean get() = worker != null

    override fun bindTabContent(tabView: View) {
        try {
            // The tab view may be the content view itself or contain it; if neither holds, the tab
            // view is used as it is.
            val root = if (tabView.id == R.id.driveClonerTabContent) tabView
                else tabView.findViewById<View>(R.id.driveClonerTabContent) ?: tabView
            val b = TabDriveClonerBinding.bind(root)
            binding = b

            loadSettingsFields()
            b.settingsDriveClonerEnabledSwitch.setOnCheckedChangeListener { _, checked ->
                host.settingsPreferences.setDriveClonerEnabled(checked)
                updateButtons()
            }
            // Typed values are stored only when focus leaves a field; startCopy saves them as
            // well, so a value still being edited is not lost.
            b.settingsDriveClonerBufferKb.setOnFocusChangeListener { _, hasFocus -> if (!hasFocus) saveSettingsFields() }
            b.settingsDriveClonerMaxFileMb.setOnFocusChangeListener { _, hasFocus -> if (!hasFocus) saveSettingsFields() }

            b.driveClonerStartBtn.setOnClickListener { startCopy() }
            b.driveClonerCancelBtn.setOnClickListener {
                // Only asks the worker to stop; the worker field stays set until onCopyFinished
                // runs, so the buttons keep their copying state.
                worker?.cancel()
                appendLog("Cancel requested")
            }
            // A scale of 1000 gives tenth-of-a-percent steps; showProgress multiplies its fraction
            // by the same 1000.
            b.driveClonerProgressBar.max = 1000
            b.driveClonerProgressBar.progress = 0
            refreshVolumes()
            updateButtons()
        } catch (e: Exception) {
            AppLogger.error(TAG, "bindTabContent: ${e.message}")
        }
    }

    override fun onTabSelected() {
        try {
            // The volume list and spinners are left as they are while a copy runs.
            if (!isCopying) refreshVolumes()
        } catch (e: Exception) {
            AppLogger.error(TAG, "onTabSelected: ${e.message}")
        }
    }

    override fun onConfigRefreshed() {
        try { loadSettingsFields() } catch (e: Exception) { AppLogger.error(TAG, "onConfigRefreshed: ${e.message}") }
    }

    override fun onDestroy() {
        worker?.cancel()
    }

    /** Lists the mounted volumes in both spinners; the target defaults to the second volume. */
    fun refreshVolumes() {
        val b = binding ?: return
        volumes = StorageVolumeHelper.getMountedVolumes(host.activity)
        val labels = volumes.map { "${it.label}${if (it.isRemovable) " (removable)" else ""} — ${it.path}" }
        b.driveClonerSourceSpinner.adapter = ArrayAdapter(host.activity, android.R.layout.simple_spinner_dropdown_item, labels)
        b.driveClonerTargetSpinner.adapter = ArrayAdapter(host.activity, android.R.layout.simple_spinner_dropdown_item, labels)
        // Preselecting index 1 keeps the default source (index 0) and target different.
        if (volumes.size > 1) b.driveClonerTargetSpinner.setSelection(1)
        b.driveClonerStatusText.text = when (volumes.size) {
            0 -> "No readable storage volumes found"
            1 -> "Only one volume is mounted. Attach a drive to copy to or from."
            else -> "${volumes.size} volumes found"
        }
        updateButtons()
    }

    private fun loadSettingsFields() {
        val b = binding ?: return
        val prefs = host.settingsPreferences
        b.settingsDriveClonerEnabledSwitch.isChecked = prefs.getDriveClonerEnabled()
        b.settingsDriveClonerBufferKb.setText(prefs.getDriveClonerBufferKb().toString())
        b.settingsDriveClonerMaxFileMb.setText(prefs.getDriveClonerMaxFileMb().toString())
    }

    /** Stores the numeric fields; an empty or unreadable field keeps the stored value. */
    private fun saveSettingsFields() {
        val b = binding ?: return
        val prefs = host.settingsPreferences
        b.settingsDriveClonerBufferKb.text.toString().trim().toIntOrNull()?.let { prefs.setDriveClonerBufferKb(it) }
        b.settingsDriveClonerMaxFileMb.text.toString().trim().toIntOrNull()?.let { prefs.setDriveClonerMaxFileMb(it) }
        // Shows the values as stored, after the preferences clamp them.
        b.settingsDriveClonerBufferKb.setText(prefs.getDriveClonerBufferKb().toString())
        b.settingsDriveClonerMaxFileMb.setText(prefs.getDriveClonerMaxFileMb().toString())
    }

    private fun updateButtons() {
        val b = binding ?: return
        val enabled = host.settingsPreferences.getDriveClonerEnabled()
        // Start needs the feature switched on, no copy running, and at least two volumes to choose
        // between.
        b.driveClonerStartBtn.isEnabled = enabled && !isCopying && volumes.size > 1
        b.driveClonerCancelBtn.isEnabled = isCopying
        b.driveClonerSourceSpinner.isEnabled = !isCopying
        b.driveClonerTargetSpinner.isEnabled = !isCopying
        if (!enabled && !isCopying) b.driveClonerStatusText.text = "Drive Cloner is turned off"
    }

    private fun startCopy() {
        val b = binding ?: return
        if (isCopying) return
        // Saves first, so values typed but not yet stored apply to this copy.
        saveSettingsFields()
        val source = volumes.getOrNull(b.driveClonerSourceSpinner.selectedItemPosition)
        val target = volumes.getOrNull(b.driveClonerTargetSpinner.selectedItemPosition)
        val problem = validateSelection(source?.path, target?.path)
        // The null checks also let Kotlin smart-cast source and target to non-null below.
        if (problem != null || source == null || target == null) {
            Toast.makeText(host.activity, problem ?: "Pick a source and a target volume", Toast.LENGTH_SHORT).show()
            return
        }
        val prefs = host.settingsPreferences
        val bufferBytes = prefs.getDriveClonerBufferKb() * 1024
        // Converting to Long before multiplying keeps large limits exact: 4096 MB gives
        // 4,294,967,296 bytes, which does not fit in an Int.
        val maxFileBytes = prefs.getDriveClonerMaxFileMb().toLong() * 1024 * 1024
        val destination = File(target.path, cloneFolderName(source.label))

        logLines.clear()
        appendLog("Copying ${source.path} → ${destination.path}")
        // A limit of 0 or less is logged as unlimited.
        appendLog("Buffer ${prefs.getDriveClonerBufferKb()} KB, max file ${if (maxFileBytes > 0) "${prefs.getDriveClonerMaxFileMb()} MB" else "unlimited"}")
        b.driveClonerProgressBar.progress = 0
        b.driveClonerStatusText.text = "Counting files…"

        val copy = DriveCopyWorker(
            sourceRoot = File(source.path),
            targetRoot = destination,
            bufferSizeBytes = bufferBytes,
            maxFileSizeBytes = maxFileBytes,
            onProgress = { currentFile, filesDone, totalFiles, bytesDone, totalBytes ->
                mainHandler.post { showProgress(currentFile, filesDone, totalFiles, bytesDone, totalBytes) }
            },
            onComplete = { success, message ->
                mainHandler.post { onCopyFinished(success, message) }
            }
        )
        worker = copy
        updateButtons()
        host.trackEvent("driveClonerTab", "start_copy")
        AppLogger.info(TAG, "Drive copy started: ${source.path} -> ${destination.path}")
        // The copy runs on a plain background thread, and every callback comes back through
        // mainHandler.
        Thread({ copy.run() }, "DriveCopy").start()
    }

    private fun showProgress(currentFile: String, filesDone: Int, totalFiles: Int, bytesDone: Long, totalBytes: Long) {
        val b = binding ?: return
        // Bytes give the finer measure when the total is known: 512 MB of 2 GB is 0.25, shown as
        // 250 of 1000. Otherwise the file count is used, and 0 before any totals exist.
        val fraction = when {
            totalBytes > 0 -> bytesDone.toDouble() / totalBytes
            totalFiles > 0 -> filesDone.toDouble() / totalFiles
            else -> 0.0
        }
        b.driveClonerProgressBar.progress = (fraction.coerceIn(0.0, 1.0) * 1000).toInt()
        b.driveClonerStatusText.text = "$filesDone / $totalFiles files · ${formatBytes(bytesDone)} / ${formatBytes(totalBytes)}"
        // Skipped (too large) files report an empty name.
        appendLog(if (currentFile.isEmpty()) "Skipped a file over the size limit" else currentFile)
    }

    private fun onCopyFinished(success: Boolean, message: String) {
        // Cleared first, so updateButtons below sees the tab as idle again.
        worker = null
        binding?.driveClonerStatusText?.text = if (success) "✅ $message" else "❌ $message"
        // On failure the bar is left where the copy stopped.
        if (success) binding?.driveClonerProgressBar?.progress = 1000
        appendLog(message)
        if (success) AppLogger.info(TAG, "Drive copy finished: $message") else AppLogger.error(TAG, "Drive copy failed: $message")
        host.sendLog("Drive Cloner: $message", if (success) "success" else "error")
        updateButtons()
    }

    private fun appendLog(line: String) {
        logLines.addLast(line)
        // Drops the oldest lines, so the log shows at most the last 200 lines.
        while (logLines.size > MAX_LOG_LINES) logLines.removeFirst()
        // The whole text is rebuilt on each append from the bounded deque.
        binding?.driveClonerLogText?.text = logLines.joinToString("\n")
    }

    /**
     * KB values use integer division, so 1536 bytes shows as "1 KB"; 5,242,880 bytes shows as "5.0
     * MB".
     */
    private fun formatBytes(bytes: Long): String = when {
        bytes < 1024 -> "$bytes B"
        bytes < 1024L * 1024 -> "${bytes / 1024} KB"
        bytes < 1024L * 1024 * 1024 -> String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024))
        else -> String.format(Locale.US, "%.2f GB", bytes / (1024.0 * 1024 * 1024))
    }
}
