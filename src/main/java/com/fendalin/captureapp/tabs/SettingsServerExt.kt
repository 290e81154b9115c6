/*
 * Wires the settings tab's server-related controls as extension functions on
 * SettingsTabController: a local web server, screen-sharing start and stop, a worker-installer
 * download server, diagnostics buttons, and the APK host URL fields. Each setup function looks up
 * its views through getCtx(), returns early when required views are absent, and binds listeners.
 * The listeners write to the controller's preference objects and to its shared fields
 * (fttWebServer, workerInstallerServer, currentScreenShareCode, currentScreenShareViewerUrl), then
 * refresh labels through updateWebserverUrlText or updateScreenSharingUi. Longer work is launched
 * on the controller's scope. Saving and reading the APK URLs both go through the same two
 * normalisers, so stored and resolved values take one shape.
 */
package com.fendalin.captureapp.tabs

import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.screenshare.ScreenCaptureService
import com.fendalin.captureapp.settings.SettingsSaveCoordinator
import com.fendalin.captureapp.webserver.FttWebServer
import com.fendalin.captureapp.workerinstaller.WorkerInstallerHelper
import java.io.File
import java.net.NetworkInterface
import java.util.Collections
import kotlinx.coroutines.launch

/**
 * Fallback API base, returned when the stored or typed value is blank or reading preferences
 * throws.
 */
private const val APK_BASE_URL_DEFAULT = "https://apk-host.example/tools/ftt/api"
/**
 * Fallback builds-page URL, returned only when resolveApkBuildsPageUrl throws; otherwise a blank
 * value is derived from the API base.
 */
private const val APK_BUILDS_PAGE_URL_DEFAULT = "https://apk-host.example/tools/ftt/builds.php"
/**
 * Shared tag for both Log and AppLogger entries from every function here.
 */
private const val TAG = "SettingsTabController"

/**
 * First copies webserverPreferences into the views, then binds the listeners. The last block makes
 * the label and button match a server that is already held in fttWebServer, for example when this
 * runs again while the server is up.
 */
fun SettingsTabController.setupWebserverInSettings() {
    try {
        val enabledSwitch = getCtx().findViewById<Switch>(R.id.settingsWebserverEnabledSwitch)
        val portEdit = getCtx().findViewById<EditText>(R.id.settingsWebserverPort)
        val rootPathEdit = getCtx().findViewById<EditText>(R.id.settingsWebserverRootPath)
        val startStopBtn = getCtx().findViewById<Button>(R.id.settingsWebserverStartStopBtn)
        val urlText = getCtx().findViewById<TextView>(R.id.settingsWebserverUrlText)
        // rootPathEdit is left out of this check; every use of it below is null-safe, so a layout
        // without it still gets the server controls.
        if (enabledSwitch == null || portEdit == null || startStopBtn == null || urlText == null) return
        enabledSwitch.isChecked = webserverPreferences.enabled
        val portStr = webserverPreferences.port.toString()
        // Rewrites the field only when it differs from the stored port, so an unchanged field
        // keeps its text and cursor.
        if (portEdit.text.toString() != portStr) portEdit.setText(portStr)
        rootPathEdit?.setText(webserverPreferences.rootPath)
        enabledSwitch.setOnCheckedChangeListener { _, isChecked ->
            try {
                webserverPreferences.enabled = isChecked
                // Turning the switch off stops a running server. Turning it on only records the
                // preference; the server starts only from the button.
                if (!isChecked && fttWebServer != null) {
                    stopWebserver()
                    updateWebserverUrlText(null)
                    startStopBtn.text = "Start server"
                }
                appHost.sendLog(if (isChecked) "Webserver enabled" else "Webserver disabled", "info")
            } catch (e: Exception) {
                Log.e(TAG, "Webserver enabled switch: ${e.message}", e)
                AppLogger.error(TAG, "Webserver switch: ${e.message}")
                Toast.makeText(getCtx(), "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
        rootPathEdit?.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                try {
                    // The root path is saved only when the field loses focus; the trimmed text, or
                    // null, goes to setRootPath.
                    webserverPreferences.setRootPath(rootPathEdit?.text?.toString()?.trim())
                } catch (e: Exception) {
                    Log.e(TAG, "Webserver root path save: ${e.message}", e)
                }
            }
        }
        portEdit.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                try {
                    // Empty, non-numeric or too-large input falls back to 8080. For example, "80a"
                    // gives null and so 8080, and "99999999999" overflows Int and also gives 8080.
                    // No range check is made here.
                    val p = portEdit.text?.toString()?.toIntOrNull() ?: 8080
                    webserverPreferences.port = p
                } catch (e: Exception) {
                    Log.e(TAG, "Webserver port save: ${e.message}", e)
                }
            }
        }
        startStopBtn.setOnClickListener {
            try {
                if (fttWebServer != null) {
                    stopWebserver()
                    updateWebserverUrlText(null)
                    startStopBtn.text = "Start server"
                    appHost.sendLog("Webserver stopped", "info")
                } else {
                    // The field is read again at click time, because its focus-loss save may not
                    // have run yet when the button is pressed.
                    webserverPreferences.port = portEdit.text?.toString()?.toIntOrNull() ?: 8080
                    val port = webserverPreferences.port
                    val rootPath = webserverPreferences.rootPath?.trim()
                    val baseDir = getCtx().filesDir
                    // The root path is taken relative to the app's filesDir. For example, "www"
                    // gives filesDir/www, and a blank or null path serves filesDir itself.
                    val rootDir = if (rootPath.isNullOrEmpty()) baseDir else File(baseDir, rootPath)
                    // The directory is created if missing; if mkdirs fails, the click ends before
                    // any server object is built.
                    if (!rootDir.exists() && !rootDir.mkdirs()) {
                        Toast.makeText(getCtx(), "Could not create root directory", Toast.LENGTH_SHORT).show()
                        appHost.sendLog("Webserver: root dir creation failed", "error")
                        return@setOnClickListener
                    }
                    val server = FttWebServer(port, rootDir, getCtx(), webserverPreferences)
                    try {
                        server.start()
                        // fttWebServer is set only after start() returns, so a failed bind leaves
                        // the field null and the button reading "Start server".
                        fttWebServer = server
                        val ip = getLocalIpForWebserver()
                        val url = "http://$ip:$port"
                        updateWebserverUrlText(url)
                        startStopBtn.text = "Stop server"
                        appHost.sendLog("Webserver started: $url", "info")
                    } catch (e: Exception) {
                        Log.e(TAG, "Webserver start: ${e.message}", e)
                        AppLogger.error(TAG, "Webserver start: ${e.message}")
                        Toast.makeText(getCtx(), "Bind failed: ${e.message}. Try another port.", Toast.LENGTH_LONG).show()
                        appHost.sendLog("Webserver bind failed: ${e.message}", "error")
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Webserver start/stop: ${e.message}", e)
                AppLogger.error(TAG, "Webserver start/stop: ${e.message}")
                Toast.makeText(getCtx(), "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
        // Restores the running state for a server that was started before this setup ran.
        if (fttWebServer != null) {
            val ip = getLocalIpForWebserver()
            updateWebserverUrlText("http://$ip:${webserverPreferences.port}")
            startStopBtn.text = "Stop server"
        } else {
            updateWebserverUrlText(null)
        }
    } catch (e: Exception) {
        Log.e(TAG, "setupWebserverInSettings: ${e.message}", e)
        AppLogger.error(TAG, "setupWebserverInSettings: ${e.message}")
    }
}

/**
 * The start button checks that a MediaProjectionManager exists, then passes the capture request to
 * appHost.launchScreenCapture. The stop button stops ScreenCaptureService and clears the share
 * code and viewer URL.
 */
fun SettingsTabController.setupScreenSharingInSettings() {
    try {
        val startBtn = getCtx().findViewById<Button>(R.id.settingsScreenSharingStartBtn)
        val stopBtn = getCtx().findViewById<Button>(R.id.settingsScreenSharingStopBtn)
        // Only the start button is required; the stop button is optional.
        if (startBtn == null) return
        startBtn.setOnClickListener {
            try {
                val mgr = getCtx().getSystemService(Context.MEDIA_PROJECTION_SERVICE) as? MediaProjectionManager
                if (mgr == null) {
                    Toast.makeText(getCtx(), "Screen capture not available", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                appHost.launchScreenCapture()
            } catch (e: Exception) {
                Log.e(TAG, "Screen sharing start: ${e.message}", e)
                AppLogger.error(TAG, "Screen sharing start: ${e.message}")
                Toast.makeText(getCtx(), "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
        stopBtn?.setOnClickListener {
            try {
                getCtx().stopService(Intent(getCtx(), ScreenCaptureService::class.java))
                // Clearing the code is what updateScreenSharingUi reads as "not sharing", so the
                // start button shows again.
                currentScreenShareCode = null
                currentScreenShareViewerUrl = null
                updateScreenSharingUi()
                Toast.makeText(getCtx(), "Screen sharing stopped", Toast.LENGTH_SHORT).show()
                appHost.sendLog("Screen sharing stopped", "info")
            } catch (e: Exception) {
                Log.e(TAG, "Screen sharing stop: ${e.message}", e)
                AppLogger.error(TAG, "Screen sharing stop: ${e.message}")
                Toast.makeText(getCtx(), "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
        // Initial render, which reflects any share code that is already set.
        updateScreenSharingUi()
    } catch (e: Exception) {
        Log.e(TAG, "setupScreenSharingInSettings: ${e.message}", e)
        AppLogger.error(TAG, "setupScreenSharingInSettings: ${e.message}")
    }
}

/**
 * Whether sharing is running is taken only from currentScreenShareCode being non-null, not from
 * the service itself. The viewer line appears only when a non-blank viewer URL exists.
 */
fun SettingsTabController.updateScreenSharingUi() {
    try {
        val startBtn = getCtx().findViewById<Button>(R.id.settingsScreenSharingStartBtn)
        val stopBtn = getCtx().findViewById<Button>(R.id.settingsScreenSharingStopBtn)
        val codeText = getCtx().findViewById<TextView>(R.id.settingsScreenSharingCodeText)
        val viewerLinkText = getCtx().findViewById<TextView>(R.id.settingsScreenSharingViewerLinkText)
        val running = currentScreenShareCode != null
        startBtn?.visibility = if (running) View.GONE else View.VISIBLE
        stopBtn?.visibility = if (running) View.VISIBLE else View.GONE
        if (running) {
            codeText?.text = "Code: $currentScreenShareCode"
            codeText?.visibility = View.VISIBLE
            // A null or blank viewer URL gives empty text and a hidden view, so no bare "Viewer:"
            // label is shown.
            viewerLinkText?.text = if (currentScreenShareViewerUrl.isNullOrBlank()) "" else "Viewer: $currentScreenShareViewerUrl"
            viewerLinkText?.visibility = if (currentScreenShareViewerUrl.isNullOrBlank()) View.GONE else View.VISIBLE
        } else {
            codeText?.visibility = View.GONE
            viewerLinkText?.visibility = View.GONE
        }
    } catch (e: Exception) {
        Log.e(TAG, "updateScreenSharingUi: ${e.message}", e)
    }
}

/**
 * Draws 6 characters with replacement from 36 symbols (A–Z, 0–9) using Kotlin's default Random,
 * which gives 36^6 = 2,176,782,336 possible codes.
 */
fun SettingsTabController.generateScreenShareCode(): String {
    val chars = ('A'..'Z') + ('0'..'9')
    return (1..6).map { chars.random() }.joinToString("")
}

/**
 * Prepare runs setupWorkerInstaller in a coroutine. Copy lists the mounted volumes and copies to
 * the one chosen. The server button toggles a second FttWebServer on a fixed port, rooted at the
 * installer directory and kept in workerInstallerServer, apart from the main web server.
 */
fun SettingsTabController.setupWorkerInstallerInSettings() {
    try {
        val prepareBtn = getCtx().findViewById<Button>(R.id.settingsWorkerInstallerPrepareBtn)
        val copyToUsbBtn = getCtx().findViewById<Button>(R.id.settingsWorkerInstallerCopyToUsbBtn)
        val startServerBtn = getCtx().findViewById<Button>(R.id.settingsWorkerInstallerStartServerBtn)
        val urlText = getCtx().findViewById<TextView>(R.id.settingsWorkerInstallerUrlText)
        val statusText = getCtx().findViewById<TextView>(R.id.settingsWorkerInstallerStatusText)
        // The three buttons are required; urlText and statusText are optional and always updated
        // null-safely.
        if (prepareBtn == null || copyToUsbBtn == null || startServerBtn == null) return
        prepareBtn?.setOnClickListener {
            try {
                statusText?.text = "Preparing..."
                // The status text is set before the launch; after that, the coroutine receives
                // statusText to report progress.
                scope.launch { setupWorkerInstaller(statusText) }
            } catch (e: Exception) {
                Log.e(TAG, "Worker installer Prepare: ${e.message}", e)
                AppLogger.error(TAG, "Worker installer Prepare: ${e.message}")
                Toast.makeText(getCtx(), "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                statusText?.text = ""
            }
        }
        copyToUsbBtn?.setOnClickListener {
            try {
                val volumes = WorkerInstallerHelper.getMountedVolumes(getCtx())
                if (volumes.isEmpty()) {
                    Toast.makeText(getCtx(), "No USB or storage volumes found", Toast.LENGTH_SHORT).show()
                    appHost.sendLog("Worker installer: no volumes", "warn")
                    return@setOnClickListener
                }
                // Labels are built in the same order as volumes, so the dialog's which index maps
                // straight back to a volume.
                val labels = volumes.map { "${it.label} (${it.path})" }
                AlertDialog.Builder(getCtx())
                    .setTitle("Copy to USB")
                    .setItems(labels.toTypedArray()) { _, which ->
                        try {
                            // getOrNull turns an index out of range into a quiet return instead of
                            // an exception.
                            val vol = volumes.getOrNull(which) ?: return@setItems
                            // Inside launch, this is the coroutine scope, so the labelled this
                            // passes the controller to runInstallerCopy.
                            scope.launch { runInstallerCopy(this@setupWorkerInstallerInSettings, vol, statusText) }
                        } catch (e: Exception) {
                            Log.e(TAG, "Worker installer Copy to USB: ${e.message}", e)
                            AppLogger.error(TAG, "Worker installer Copy: ${e.message}")
                            Toast.makeText(getCtx(), "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                        }
                    }
                    .setNegativeButton("Cancel", null)
                    .show()
            } catch (e: Exception) {
                Log.e(TAG, "Worker installer Copy to USB click: ${e.message}", e)
                AppLogger.error(TAG, "Worker installer Copy click: ${e.message}")
                Toast.makeText(getCtx(), "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
        startServerBtn?.setOnClickListener {
            try {
                // A second press stops and clears the running installer server, hides the URL, and
                // returns.
                if (workerInstallerServer != null) {
                    workerInstallerServer?.stop()
                    workerInstallerServer = null
                    urlText?.visibility = View.GONE
                    urlText?.text = ""
                    startServerBtn.text = "Start download server"
                    appHost.sendLog("Worker installer server stopped", "info")
                    return@setOnClickListener
                }
                val dir = WorkerInstallerHelper.getOrCreateInstallerDir(getCtx())
                if (dir == null) {
                    Toast.makeText(getCtx(), "Installer directory unavailable", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // The port is fixed. If the main web server already holds 8081, start() throws and
                // the inner catch reports the bind failure.
                val port = 8081
                val server = FttWebServer(port, dir, getCtx(), webserverPreferences, false)
                try {
                    server.start()
                    // Stored only after a successful start, so a failed start leaves the button
                    // ready to try again.
                    workerInstallerServer = server
                    val ip = getLocalIpForWebserver()
                    val url = "http://$ip:$port"
                    urlText?.text = url
                    urlText?.visibility = View.VISIBLE
                    startServerBtn.text = "Stop download server"
                    statusText?.text = "On client: open $url and download install_worker.sh / install_worker.bat and package, then run the script."
                    Toast.makeText(getCtx(), "Server started", Toast.LENGTH_SHORT).show()
                    appHost.sendLog("Worker installer server: $url", "info")
                } catch (e: Exception) {
                    Log.e(TAG, "Worker installer server start: ${e.message}", e)
                    AppLogger.error(TAG, "Worker installer server start: ${e.message}")
                    Toast.makeText(getCtx(), "Could not start server on port $port: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Worker installer server: ${e.message}", e)
                AppLogger.error(TAG, "Worker installer server: ${e.message}")
                Toast.makeText(getCtx(), "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    } catch (e: Exception) {
        Log.e(TAG, "setupWorkerInstallerInSettings: ${e.message}", e)
        AppLogger.error(TAG, "setupWorkerInstallerInSettings: ${e.message}")
    }
}

/**
 * The test button and result view are required and end setup when missing; every diagnostics
 * control is optional. All results go to the one shared resultText.
 */
fun SettingsTabController.setupTestServerConnectionInSettings() {
    try {
        val btn = getCtx().findViewById<Button>(R.id.settingsTestServerConnectionBtn) ?: return
        val resultText = getCtx().findViewById<TextView>(R.id.settingsTestServerResultText) ?: return

        val diagnosticsHeader = getCtx().findViewById<View>(R.id.settingsDiagnosticsHeader)
        val diagnosticsContent = getCtx().findViewById<View>(R.id.settingsDiagnosticsContent)
        val diagnosticsExpandIcon = getCtx().findViewById<TextView>(R.id.settingsDiagnosticsExpandIcon)
        val tabConfigBtn = getCtx().findViewById<Button>(R.id.settingsDiagnosticsTabConfigBtn)
        val deviceRegBtn = getCtx().findViewById<Button>(R.id.settingsDiagnosticsDeviceRegBtn)
        val tabColorsBtn = getCtx().findViewById<Button>(R.id.settingsDiagnosticsTabColorsBtn)
        val tabsHealthBtn = getCtx().findViewById<Button>(R.id.settingsDiagnosticsTabsHealthBtn)
        val settingsImpactBtn = getCtx().findViewById<Button>(R.id.settingsDiagnosticsSettingsImpactBtn)

        // basic expand/collapse behaviour for the diagnostics section
        diagnosticsHeader?.setOnClickListener {
            // With diagnosticsContent missing, isExpanded is false, so only the icon text changes
            // to "Collapse".
            val isExpanded = diagnosticsContent?.visibility == View.VISIBLE
            diagnosticsContent?.visibility = if (isExpanded) View.GONE else View.VISIBLE
            diagnosticsExpandIcon?.text = if (isExpanded) "Expand" else "Collapse"
        }

        tabConfigBtn?.setOnClickListener {
            try {
                // The button is disabled and passed to the coroutine. Only the failure path below
                // re-enables it in this function.
                tabConfigBtn.isEnabled = false
                setTestResult(resultText, "Refreshing tab config from dashboard...")
                // showTabConfigRefreshNote gets the button and result view so it can report and
                // restore them when it finishes.
                scope.launch { showTabConfigRefreshNote(tabConfigBtn, resultText) }
            } catch (e: Exception) {
                setTestResult(resultText, "Tab config refresh error: ${e.message}")
                tabConfigBtn.isEnabled = true
            }
        }

        deviceRegBtn?.setOnClickListener {
            try {
                deviceRegBtn.isEnabled = false
                setTestResult(resultText, "Testing device + admin tokens...")
                // The labelled this passes the controller, not the coroutine scope, to
                // runDeviceAuthDiagnostic.
                scope.launch { runDeviceAuthDiagnostic(this@setupTestServerConnectionInSettings, deviceRegBtn, resultText) }
            } catch (e: Exception) {
                setTestResult(resultText, "Device registration test failed: ${e.message}")
                deviceRegBtn.isEnabled = true
            }
        }

        tabColorsBtn?.setOnClickListener {
            setTestResult(resultText, "Tab color diagnostics: use Diagnostics Tab Config button or restart the app to refresh.")
        }

        tabsHealthBtn?.setOnClickListener {
            setTestResult(resultText, "Tabs health: check AppLogger console for detailed tab status after navigating tabs.")
        }

        settingsImpactBtn?.setOnClickListener {
            try {
                // Builds the report on the UI thread from local settings only; any exception
                // becomes a message in resultText.
                val report = buildImpactReport()
                setTestResult(resultText, report)
            } catch (e: Exception) {
                setTestResult(resultText, "Settings impact report failed: ${e.message}")
            }
        }

        btn.setOnClickListener {
            try {
                // The label and enabled state are restored here only when launching fails; after
                // that, runTestServerConnection holds the button.
                btn.text = "Testing…"
                btn.isEnabled = false
                scope.launch { runTestServerConnection(btn, resultText) }
            } catch (e: Exception) {
                Log.e(TAG, "setupTestServerConnectionInSettings click: ${e.message}", e)
                setTestResult(resultText, "Error: ${e.message}")
                btn.text = "Test Server Connection"
                btn.isEnabled = true
            }
        }
    } catch (e: Exception) {
        Log.e(TAG, "setupTestServerConnectionInSettings: ${e.message}", e)
        AppLogger.error(TAG, "setupTestServerConnectionInSettings: ${e.message}")
    }
}

/**
 * Makes the view visible first, because result views may start hidden until the first diagnostic
 * runs.
 */
internal fun setTestResult(resultText: TextView, text: String) {
    resultText.visibility = View.VISIBLE
    resultText.text = text
}

/**
 * Reads each value from settingsPreferences and writes one line per setting; trimEnd drops the
 * newline left by the last appendLine.
 */
private fun SettingsTabController.buildImpactReport(): String {
    // toSet drops duplicate IDs, so each ID appears once in the report.
    val validIds = settingsPreferences.getActionButtonIds().toSet()
    return buildString {
        appendLine("Settings impact report")
        appendLine("- keep_screen_on = ${settingsPreferences.getKeepScreenOn()}")
        appendLine("- show_action_buttons_bar(local) = ${settingsPreferences.getShowActionButtonsBar()}")
        appendLine("- action buttons ids = ${validIds.joinToString(", ")}")
        appendLine("${settingsPreferences.getShowFab()}")
        appendLine("- show_device_status_bar(local) = ${settingsPreferences.getShowDeviceStatusBar()}")
        appendLine("- tab_shell_preset = ${settingsPreferences.getTabShellPreset()}")
        appendLine(
            "- tab_shell_custom = wide=${settingsPreferences.getTabShellOptWideGap()}, " +
                "prominent=${settingsPreferences.getTabShellOptProminentCards()}, " +
                "denseToolbar=${settingsPreferences.getTabShellOptDenseToolbar()}"
        )
        appendLine("- tool_screen_toolbar_nav = ${settingsPreferences.getToolScreenToolbarNavMode()}")
    }.trimEnd()
}

/**
 * Public entry point to the private report builder, for callers outside this file.
 */
fun SettingsTabController.settingsImpactReport(): String = buildImpactReport()

/**
 * Both APK URL fields become focusable and clickable only while featureLockPreferences reports
 * unlocked; their text still shows when locked.
 */
internal fun SettingsTabController.applyAppAdminApkFieldsState() {
    val unlocked = featureLockPreferences.isUnlocked
    getCtx().findViewById<EditText>(R.id.settingsApkBaseUrl)?.apply {
        isFocusable = unlocked
        isFocusableInTouchMode = unlocked
        isClickable = unlocked
    }
    getCtx().findViewById<EditText>(R.id.settingsApkBuildsPageUrl)?.apply {
        isFocusable = unlocked
        isFocusableInTouchMode = unlocked
        isClickable = unlocked
    }
}

/**
 * Normalises both fields before saving. The builds URL is normalised against the already
 * normalised API base, so a blank builds field becomes that base's builds page.
 * SettingsSaveCoordinator gets the preference write and a lambda that puts the normalised values
 * back into the fields.
 */
internal fun SettingsTabController.saveSettingsApkUrls() {
    try {
        val apkBaseUrlEdit = getCtx().findViewById<EditText>(R.id.settingsApkBaseUrl)
        val apkBuildsUrlEdit = getCtx().findViewById<EditText>(R.id.settingsApkBuildsPageUrl)
        val normalizedApiBase = normalizeApkApiBaseUrl(apkBaseUrlEdit?.text?.toString().orEmpty())
        val normalizedBuildsUrl = normalizeApkBuildsPageUrl(
            apkBuildsUrlEdit?.text?.toString().orEmpty(),
            normalizedApiBase
        )
        SettingsSaveCoordinator.save(
            appHost.hostLifecycleScope,
            "Save APK URL settings",
            {
                // These are the same file and keys that resolveApkBaseUrl and
                // resolveApkBuildsPageUrl read.
                getCtx().getSharedPreferences("settings_prefs", Context.MODE_PRIVATE).edit()
                    .putString("apk_base_url", normalizedApiBase)
                    .putString("apk_builds_page_url", normalizedBuildsUrl)
                    .apply()
            },
            {
                apkBaseUrlEdit?.setText(normalizedApiBase)
                apkBuildsUrlEdit?.setText(normalizedBuildsUrl)
            }
        )
    } catch (e: Exception) {
        Log.e(TAG, "saveSettingsApkUrls: ${e.message}", e)
        AppLogger.error(TAG, "saveSettingsApkUrls: ${e.message}")
    }
}

internal fun SettingsTabController.getLocalIpForWebserver(): String {
    try {
        for (ni in Collections.list(NetworkInterface.getNetworkInterfaces() ?: return "0.0.0.0")) {
            // An interface with a null address list is skipped instead of ending the search.
            for (addr in Collections.list(ni.inetAddresses ?: continue)) {
                if (addr.isLoopbackAddress) continue
                // first non-loopback IPv4 address
                if (addr.hostAddress?.contains(":") == false) return addr.hostAddress ?: "0.0.0.0"
            }
        }
    } catch (e: Exception) {
        Log.e(TAG, "getLocalIpForWebserver: ${e.message}", e)
        AppLogger.error(TAG, "getLocalIpForWebserver: ${e.message}")
    }
    return "0.0.0.0"
}

/**
 * Keeps the settings label and the web server tab's label in step; a null url blanks and hides
 * both, and the tab hint follows the same visibility.
 */
internal fun SettingsTabController.updateWebserverUrlText(url: String?) {
    try {
        val settingsUrlText = getCtx().findViewById<TextView>(R.id.settingsWebserverUrlText)
        val tabUrlText = getCtx().findViewById<TextView>(R.id.webserverTabUrlText)
        val tabHintText = getCtx().findViewById<TextView>(R.id.webserverTabHintText)
        listOf(settingsUrlText, tabUrlText).forEach { view ->
            if (url != null) {
                view?.text = url
                view?.visibility = View.VISIBLE
            } else {
                view?.text = ""
                view?.visibility = View.GONE
            }
        }
        tabHintText?.visibility = if (url == null) View.GONE else View.VISIBLE
    } catch (e: Exception) {
        Log.e(TAG, "updateWebserverUrlText: ${e.message}", e)
    }
}

/**
 * If stop() throws, the assignment is skipped and fttWebServer keeps the instance; the exception
 * is only logged.
 */
internal fun SettingsTabController.stopWebserver() {
    try {
        fttWebServer?.stop()
        fttWebServer = null
    } catch (e: Exception) {
        Log.e(TAG, "stopWebserver: ${e.message}", e)
        AppLogger.error(TAG, "stopWebserver: ${e.message}")
    }
}

/**
 * The stored value is normalised again on read, so any stored shape comes back as a ".../api"
 * base; a missing key uses the default.
 */
internal fun SettingsTabController.resolveApkBaseUrl(): String {
    return try {
        val stored = getCtx().getSharedPreferences("settings_prefs", Context.MODE_PRIVATE)
            .getString("apk_base_url", APK_BASE_URL_DEFAULT)
        normalizeApkApiBaseUrl(stored.orEmpty())
    } catch (_: Exception) {
        APK_BASE_URL_DEFAULT
    }
}

/**
 * The API base is read and normalised first, because a blank builds URL is derived from it.
 */
internal fun SettingsTabController.resolveApkBuildsPageUrl(): String {
    return try {
        val prefs = getCtx().getSharedPreferences("settings_prefs", Context.MODE_PRIVATE)
        val apiBase = normalizeApkApiBaseUrl(prefs.getString("apk_base_url", APK_BASE_URL_DEFAULT).orEmpty())
        val stored = prefs.getString("apk_builds_page_url", APK_BUILDS_PAGE_URL_DEFAULT).orEmpty()
        normalizeApkBuildsPageUrl(stored, apiBase)
    } catch (_: Exception) {
        APK_BUILDS_PAGE_URL_DEFAULT
    }
}

// Reduces a bare host or a known endpoint URL to the ".../api" base.
private fun normalizeApkApiBaseUrl(raw: String): String {
    val trimmed = raw.trim().trimEnd()
    if (trimmed.isEmpty()) return APK_BASE_URL_DEFAULT
    val withScheme = when {
        trimmed.startsWith("http://", ignoreCase = true) ||
            trimmed.startsWith("https://", ignoreCase = true) -> trimmed
        else -> "https://$trimmed"
    }.trimEnd('/')
    // removeSuffix is case-sensitive and each suffix is removed at most once, in this order.
    val stripped = withScheme
        .removeSuffix("/download_apk.php")
        .removeSuffix("/get_apk_info.php")
        .removeSuffix("/download.php")
        .removeSuffix("/builds.php")
    // The "/api" check ignores case, so "…/API" is kept as it is rather than becoming "…/API/api".
    return if (stripped.endsWith("/api", ignoreCase = true)) stripped else "$stripped/api"
}

private fun normalizeApkBuildsPageUrl(raw: String, apiBaseUrl: String): String {
    val fallback = apiBaseUrl.trimEnd().removeSuffix("/api").trimEnd() + "/builds.php"
    val trimmed = raw.trim()
    if (trimmed.isEmpty()) return fallback
    val withScheme = when {
        trimmed.startsWith("http://", ignoreCase = true) ||
            trimmed.startsWith("https://", ignoreCase = true) -> trimmed
        else -> "https://$trimmed"
    }.trimEnd()
    val stripped = withScheme
        .removeSuffix("/download.php")
        .removeSuffix("/api")
    // An input that already ends in "/builds.php", in any case, is returned as it is.
    return if (stripped.endsWith("/builds.php", ignoreCase = true)) stripped else "$stripped/builds.php"
}
