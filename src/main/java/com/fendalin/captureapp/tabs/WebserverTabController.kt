/*
 * Drives the Webserver tab: it loads and saves the tab's settings through WebserverPreferences,
 * starts and stops one FttWebServer, and copies picked audio files into a music folder. bind wires
 * every listener once through setupWebserverTab. The server's state is only whether fttWebServer
 * is non-null, so each start or stop is followed by refreshWebserverStatus to repaint the tab.
 * Pickers are launched with the request codes declared here, and their results are handled by the
 * public pick-result methods. Music imports run on Dispatchers.IO and report back on Main, and
 * almost every step catches and logs its own exceptions so one failure does not end the others.
 */
package com.fendalin.captureapp.tabs

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.documentfile.provider.DocumentFile
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.color.MaterialColors
import com.google.android.material.textfield.TextInputEditText
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.host.TabController
import com.fendalin.captureapp.settings.WebserverPreferences
import com.fendalin.captureapp.webserver.FttWebServer
import java.io.File
import java.io.FileOutputStream
import java.net.NetworkInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Owns the Webserver tab UI controls and FTT web server lifecycle.
 */
class WebserverTabController(
    private val host: AppHost
) : TabController {

    /**
     * Each picker launched by this tab uses its own request code, so a returned result can be told
     * apart from the other pickers' results.
     */
    companion object {
        private const val TAG = "WebserverTabController"
        const val REQUEST_FOLDER_PICK = 5001
        const val REQUEST_MUSIC_FOLDER_PICK = 5002
        const val REQUEST_MUSIC_FILE_PICK = 5003
    }

    /**
     * Lazy, so the preferences object is built on first use rather than when the controller is
     * constructed.
     */
    private val webserverPreferences: WebserverPreferences by lazy {
        WebserverPreferences(host.appContext)
    }

    /**
     * The running server, or null when stopped; the Start/Stop button, the status display and the
     * access-log sheet all decide what to do from this being null or not.
     */
    private var fttWebServer: FttWebServer? = null
    /**
     * Set by bind; every view lookup goes through it, and methods that need views return early
     * while it is null.
     */
    private var tabView: View? = null
    override var isBound = false

    override fun bind(tabView: View) {
        // The isBound check makes a second bind a no-op, so listeners are never attached twice;
        // isBound is set before setup runs, so a setup that fails still counts as bound.
        try {
            if (isBound) return
            this.tabView = tabView
            isBound = true
            setupWebserverTab()
        } catch (e: Exception) {
            AppLogger.error(TAG, "bind: ${e.message}")
            host.showCrashScreen(e, "Webserver Tab bind")
        }
    }

    override fun onTabSelected() {
        // Repaints on every selection so the shown addresses follow whatever network the device is
        // on at that moment.
        try { refreshWebserverStatus() } catch (e: Exception) {
            AppLogger.error(TAG, "onTabSelected: ${e.message}")
        }
    }

    /**
     * Nothing on this tab depends on the refreshed config, so there is nothing to reload.
     */
    override fun onConfigRefreshed() {
    }

    override fun onDestroy() {
        // Stops the server when the host goes away; a failure here is only logged.
        try { stopWebserver() } catch (e: Exception) {
            AppLogger.error(TAG, "onDestroy: ${e.message}")
        }
    }

    // ── Folder picker result ──────────
    fun onFolderPickResult(uri: Uri) {
        // Takes a persistable grant so access to the tree survives restarts, then stores the URI;
        // once folderUri is non-empty, both Start and activeRootDir use filesDir as the root.
        try {
            val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            host.activity.contentResolver.takePersistableUriPermission(uri, flags)
            webserverPreferences.setFolderUri(uri.toString())
            // Prefer the document name, fall back to the URI's last path segment
            val docFile = DocumentFile.fromTreeUri(host.activity, uri)
            // Example: a tree whose DocumentFile has no name falls back to the URI's last path
            // segment, and only if that is null too is the whole URI string used.
            val displayName = docFile?.name ?: uri.lastPathSegment ?: uri.toString()
            // The picked folder's name is stored as rootPath so the root path field shows it.
            webserverPreferences.setRootPath(displayName)
            tabView?.findViewById<TextInputEditText>(R.id.webserverTabRootPath)?.setText(displayName)
            AppLogger.info(TAG, "Folder selected: $displayName")
        } catch (e: Exception) {
            Log.e(TAG, "onFolderPickResult: ${e.message}", e)
            AppLogger.error(TAG, "onFolderPickResult: ${e.message}")
        }
    }

    // ── Setup Webserver Tab ────────────────────────────────────────────────────
    private fun setupWebserverTab() {
        try {
            // Without a bound view there is nothing to wire, so setup quietly does nothing.
            val root = tabView ?: return
            val enabledSwitch  = root.findViewById<Switch?>(R.id.webserverTabEnabledSwitch)
            val hotspotSwitch  = root.findViewById<Switch?>(R.id.webserverTabHotspotSwitch)
            val portEdit       = root.findViewById<TextInputEditText?>(R.id.webserverTabPort)
            val rootPathEdit   = root.findViewById<TextInputEditText?>(R.id.webserverTabRootPath)
            val defaultFileEdit= root.findViewById<TextInputEditText?>(R.id.webserverTabDefaultFile)
            val customNavEdit  = root.findViewById<TextInputEditText?>(R.id.webserverCustomNavLinks)
            val musicFolderEdit= root.findViewById<TextInputEditText?>(R.id.webserverMusicFolderPath)
            val startStopBtn   = root.findViewById<MaterialButton?>(R.id.webserverTabStartStopBtn)
            val browseBtn      = root.findViewById<MaterialButton?>(R.id.webserverTabBrowseBtn)
            val notesAppSwitch = root.findViewById<Switch?>(R.id.webserverNotesAppSwitch)
            val chatAppSwitch  = root.findViewById<Switch?>(R.id.webserverChatAppSwitch)
            val consoleAppSwitch = root.findViewById<Switch?>(R.id.webserverConsoleAppSwitch)
            val filesAppSwitch = root.findViewById<Switch?>(R.id.webserverFilesAppSwitch)
            val musicAppSwitch = root.findViewById<Switch?>(R.id.webserverMusicAppSwitch)
            val customAppsSwitch = root.findViewById<Switch?>(R.id.webserverCustomAppsSwitch)
            val uploadsSwitch = root.findViewById<Switch?>(R.id.webserverUploadsSwitch)
            val trackingSwitch = root.findViewById<Switch?>(R.id.webserverDownloadTrackingSwitch)
            val themeBridgeSwitch = root.findViewById<Switch?>(R.id.webserverThemeBridgeSwitch)
            val openLocalBtn   = root.findViewById<MaterialButton?>(R.id.webserverOpenLocalBtn)
            val openVpnBtn     = root.findViewById<MaterialButton?>(R.id.webserverOpenVpnBtn)

            // The port field and Start/Stop button are required; if either is missing from the
            // layout, no listener at all is attached and the saved values below are not loaded.
            if (portEdit == null || startStopBtn == null) return

            // Load saved values from private webserverPreferences
            enabledSwitch?.isChecked   = webserverPreferences.enabled
            hotspotSwitch?.isChecked   = webserverPreferences.allowHotspot
            val portStr = webserverPreferences.port.toString()
            // setText is skipped when the field already holds the saved port, so the field's
            // current text and cursor are left alone.
            if (portEdit.text?.toString() != portStr) portEdit.setText(portStr)
            rootPathEdit?.setText(webserverPreferences.rootPath)
            defaultFileEdit?.setText(webserverPreferences.defaultFile)
            customNavEdit?.setText(webserverPreferences.customNavLinks)
            musicFolderEdit?.setText(webserverPreferences.musicFolder)
            notesAppSwitch?.isChecked        = webserverPreferences.notesAppEnabled
            chatAppSwitch?.isChecked         = webserverPreferences.chatAppEnabled
            consoleAppSwitch?.isChecked      = webserverPreferences.consoleAppEnabled
            filesAppSwitch?.isChecked        = webserverPreferences.filesAppEnabled
            musicAppSwitch?.isChecked        = webserverPreferences.musicAppEnabled
            customAppsSwitch?.isChecked      = webserverPreferences.customAppsEnabled
            uploadsSwitch?.isChecked         = webserverPreferences.uploadsAllowed
            trackingSwitch?.isChecked        = webserverPreferences.downloadTrackingEnabled
            themeBridgeSwitch?.isChecked     = webserverPreferences.themeBridgeEnabled

            // Disabling the webserver stops a running server
            enabledSwitch?.setOnCheckedChangeListener { _, isChecked ->
                try {
                    // Only the stored flag is written; turning the switch on does not start the
                    // server, while turning it off stops a running one.
                    webserverPreferences.enabled = isChecked
                    if (!isChecked && fttWebServer != null) {
                        stopWebserver()
                        refreshWebserverStatus()
                    }
                    host.sendLog(if (isChecked) "Webserver enabled" else "Webserver disabled", "info")
                } catch (e: Exception) {
                    Log.e(TAG, "enabled switch: ${e.message}", e)
                    AppLogger.error(TAG, "enabled switch: ${e.message}")
                }
            }
            hotspotSwitch?.setOnCheckedChangeListener { _, isChecked ->
                try {
                    // Only stored here; nothing in this class reads allowHotspot back.
                    webserverPreferences.allowHotspot = isChecked
                } catch (e: Exception) {
                    Log.e(TAG, "hotspot switch: ${e.message}", e)
                }
            }

            // Autorefresh settings
            val autoRefreshSwitch = root.findViewById<Switch?>(R.id.webserverTabAutorefreshSwitch)
            val autoRefreshIntervalInput = root.findViewById<TextInputEditText?>(R.id.webserverTabAutorefreshIntervalInput)
            autoRefreshSwitch?.isChecked = webserverPreferences.autorefreshEnabled
            autoRefreshIntervalInput?.setText(webserverPreferences.autorefreshIntervalSeconds.toString())

            autoRefreshSwitch?.setOnCheckedChangeListener { _, isChecked ->
                try {
                    webserverPreferences.autorefreshEnabled = isChecked
                    // The interval field's enabled state is changed only here, when the switch is
                    // toggled, not when saved values are loaded.
                    autoRefreshIntervalInput?.isEnabled = isChecked
                } catch (e: Exception) {
                    Log.e(TAG, "autorefresh switch: ${e.message}", e)
                }
            }
            autoRefreshIntervalInput?.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    try {
                        // Input that is not a whole number is saved as 30, e.g. "abc" becomes 30;
                        // the field is then refilled from the preference so it shows the value
                        // that was actually kept.
                        val seconds = autoRefreshIntervalInput.text.toString().toIntOrNull() ?: 30
                        webserverPreferences.autorefreshIntervalSeconds = seconds
                        autoRefreshIntervalInput.setText(webserverPreferences.autorefreshIntervalSeconds.toString())
                    } catch (e: Exception) {
                        Log.e(TAG, "autorefresh interval: ${e.message}", e)
                    }
                }
            }

            // Hosted app toggles — saved immediately
            notesAppSwitch?.setOnCheckedChangeListener { _, isChecked ->
                saveHostedAppToggle("notes", isChecked) { webserverPreferences.notesAppEnabled = it }
            }
            chatAppSwitch?.setOnCheckedChangeListener { _, isChecked ->
                saveHostedAppToggle("chat", isChecked) { webserverPreferences.chatAppEnabled = it }
            }
            consoleAppSwitch?.setOnCheckedChangeListener { _, isChecked ->
                saveHostedAppToggle("console", isChecked) { webserverPreferences.consoleAppEnabled = it }
            }
            filesAppSwitch?.setOnCheckedChangeListener { _, isChecked ->
                saveHostedAppToggle("files", isChecked) { webserverPreferences.filesAppEnabled = it }
            }
            musicAppSwitch?.setOnCheckedChangeListener { _, isChecked ->
                saveHostedAppToggle("music", isChecked) { webserverPreferences.musicAppEnabled = it }
            }
            customAppsSwitch?.setOnCheckedChangeListener { _, isChecked ->
                saveHostedAppToggle("custom apps", isChecked) { webserverPreferences.customAppsEnabled = it }
            }
            uploadsSwitch?.setOnCheckedChangeListener { _, isChecked ->
                saveHostedAppToggle("uploads", isChecked) { webserverPreferences.uploadsAllowed = it }
            }
            trackingSwitch?.setOnCheckedChangeListener { _, isChecked ->
                saveHostedAppToggle("download tracking", isChecked) { webserverPreferences.downloadTrackingEnabled = it }
            }
            themeBridgeSwitch?.setOnCheckedChangeListener { _, isChecked ->
                saveHostedAppToggle("theme bridge", isChecked) { webserverPreferences.themeBridgeEnabled = it }
            }

            // Save on focus loss
            rootPathEdit?.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    try {
                        // Null text ends the handler without saving; otherwise the trimmed text is
                        // saved, an empty string included, and an empty root path later means
                        // filesDir.
                        val v = rootPathEdit.text?.toString()?.trim() ?: return@setOnFocusChangeListener
                        webserverPreferences.setRootPath(v)
                    } catch (e: Exception) { Log.e(TAG, "rootPath save: ${e.message}", e) }
                }
            }
            portEdit.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    try {
                        // Input that is not a number is saved as 8080. The Start button saves this
                        // field the same way before it reads the port.
                        val v = portEdit.text?.toString()?.toIntOrNull() ?: 8080
                        webserverPreferences.port = v
                    } catch (e: Exception) { Log.e(TAG, "port save: ${e.message}", e) }
                }
            }
            defaultFileEdit?.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    // The raw field text is handed over as is, null included, and
                    // WebserverPreferences decides how to store it.
                    try { webserverPreferences.setDefaultFile(defaultFileEdit.text?.toString()) } catch (e: Exception) { Log.e(TAG, "defaultFile save: ${e.message}", e) }
                }
            }
            customNavEdit?.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    try { webserverPreferences.setCustomNavLinks(customNavEdit.text?.toString()) } catch (e: Exception) { Log.e(TAG, "customNav save: ${e.message}", e) }
                }
            }
            musicFolderEdit?.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    try {
                        val text = musicFolderEdit.text?.toString()
                        // Comparing with the saved value keeps a mere focus change from clearing a
                        // picked SAF folder; editing the text clears the URI so imports go to the
                        // relative folder under the root instead.
                        if (text != webserverPreferences.musicFolder) {
                            webserverPreferences.setMusicFolder(text)
                            webserverPreferences.setMusicFolderUri("") // Clear URI when text is manually edited
                        }
                    } catch (e: Exception) { Log.e(TAG, "musicFolder save: ${e.message}", e) }
                }
            }

            // Folder picker
            browseBtn?.setOnClickListener {
                try {
                    // Asks for a whole directory tree with a persistable grant, which
                    // onFolderPickResult then takes so access outlives this session.
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).apply {
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
                    }
                    host.activity.startActivityForResult(intent, REQUEST_FOLDER_PICK)
                } catch (e: Exception) {
                    Log.e(TAG, "browseBtn: ${e.message}", e)
                    AppLogger.error(TAG, "browseBtn: ${e.message}")
                    Toast.makeText(host.activity, "Cannot open folder picker", Toast.LENGTH_SHORT).show()
                }
            }
            
            // Music folder picker
            val musicFolderBrowseBtn = root?.findViewById<MaterialButton>(R.id.webserverMusicFolderBrowseBtn)
            // Same tree picker as the root folder, but its result is told apart by
            // REQUEST_MUSIC_FOLDER_PICK and goes to the music folder settings.
            musicFolderBrowseBtn?.setOnClickListener {
                try {
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).apply {
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
                    }
                    host.activity.startActivityForResult(intent, REQUEST_MUSIC_FOLDER_PICK)
                } catch (e: Exception) {
                    Log.e(TAG, "musicFolderBrowseBtn: ${e.message}", e)
                    AppLogger.error(TAG, "musicFolderBrowseBtn: ${e.message}")
                    Toast.makeText(host.activity, "Cannot open folder picker", Toast.LENGTH_SHORT).show()
                }
            }
            
            // Music folder default button
            val musicFolderDefaultBtn = root?.findViewById<MaterialButton>(R.id.webserverMusicFolderDefaultBtn)
            musicFolderDefaultBtn?.setOnClickListener {
                try {
                    // The URI is cleared as well as the name, because a non-blank musicFolderUri
                    // takes priority over the folder name during imports.
                    webserverPreferences.setMusicFolderUri("")
                    webserverPreferences.setMusicFolder("music")
                    musicFolderEdit?.setText("music")
                    host.sendLog("Music folder reset to default: music", "info")
                    Toast.makeText(host.activity, "Music folder reset to default", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    Log.e(TAG, "musicFolderDefaultBtn: ${e.message}", e)
                    AppLogger.error(TAG, "musicFolderDefaultBtn: ${e.message}")
                }
            }
            
            // Music import button — picks one or more audio files
            val musicImportBtn = root?.findViewById<MaterialButton?>(R.id.webserverMusicImportBtn)
            musicImportBtn?.setOnClickListener {
                try {
                    // Any audio MIME type, several at once; the result can carry URIs in clipData
                    // or data, which onMusicFilePickResult(Intent) collects.
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                        type = "audio/*"
                        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    host.activity.startActivityForResult(intent, REQUEST_MUSIC_FILE_PICK)
                } catch (e: Exception) {
                    Log.e(TAG, "musicImportBtn: ${e.message}", e)
                    AppLogger.error(TAG, "musicImportBtn: ${e.message}")
                    Toast.makeText(host.activity, "Cannot open file picker", Toast.LENGTH_SHORT).show()
                }
            }

            // Start / Stop
            startStopBtn.setOnClickListener {
                try {
                    // A non-null server means the button acts as Stop; otherwise it starts a new
                    // server.
                    if (fttWebServer != null) {
                        stopWebserver()
                        refreshWebserverStatus()
                        host.sendLog("Webserver stopped", "info")
                    } else {
                        // The port is saved from the field before use, the same way the focus
                        // handler does it, so a start without leaving the field still uses the
                        // typed port; non-numbers become 8080.
                        webserverPreferences.port = portEdit.text?.toString()?.toIntOrNull() ?: 8080
                        val port = webserverPreferences.port
                        val folderUri = webserverPreferences.folderUri
                        
                        // Determine root directory
                        val rootDir: File = if (folderUri.isNotEmpty()) {
                            // SAF folder selected: the server root stays filesDir either way
                            val docFile = DocumentFile.fromTreeUri(host.activity, Uri.parse(folderUri))
                            if (docFile == null || !docFile.exists()) {
                                host.activity.filesDir  // Fallback if SAF folder doesn't exist
                            } else {
                                host.activity.filesDir
                            }
                        } else {
                            // Example: rootPath "web\pages/" becomes "web/pages" through
                            // safeRelativePath, is resolved under filesDir, and is created if it
                            // does not exist yet.
                            val root = webserverPreferences.rootPath.trim()
                            if (root.isEmpty()) host.activity.filesDir
                            else File(host.activity.filesDir, safeRelativePath(root)).also { if (!it.exists()) it.mkdirs() }
                        }
                        
                        // fttWebServer is assigned only after start() returns, so a failed bind
                        // leaves it null and the button still offers Start.
                        val server = FttWebServer(port, rootDir, host.activity, webserverPreferences)
                        try {
                            server.start()
                            fttWebServer = server
                            refreshWebserverStatus()
                            host.sendLog("Webserver started on port $port", "info")
                        } catch (e: Exception) {
                            Log.e(TAG, "server start: ${e.message}", e)
                            AppLogger.error(TAG, "server start: ${e.message}")
                            Toast.makeText(host.activity, "Bind failed: ${e.message}. Try another port.", Toast.LENGTH_LONG).show()
                            host.sendLog("Webserver bind failed: ${e.message}", "error")
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "startStop: ${e.message}", e)
                    AppLogger.error(TAG, "startStop: ${e.message}")
                    Toast.makeText(host.activity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }

            openLocalBtn?.setOnClickListener {
                try {
                    val ip = getLocalIpForWebserver()
                    val url = "http://$ip:${webserverPreferences.port}"
                    openBrowser(url)
                } catch (e: Exception) {
                    Log.e(TAG, "openLocalBtn: ${e.message}", e)
                    AppLogger.error(TAG, "openLocalBtn: ${e.message}")
                }
            }

            openVpnBtn?.setOnClickListener {
                try {
                    val ip = getVpnIpForWebserver()
                    // A blank result means no up interface with a VPN-like name had a usable IPv4
                    // address.
                    if (ip.isBlank()) {
                        Toast.makeText(host.activity, "No VPN address detected", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    openBrowser("http://$ip:${webserverPreferences.port}")
                } catch (e: Exception) {
                    Log.e(TAG, "openVpnBtn: ${e.message}", e)
                    AppLogger.error(TAG, "openVpnBtn: ${e.message}")
                }
            }
            
            // Console Logs modal button
            val consoleLogsBtn = root?.findViewById<MaterialButton?>(R.id.webserverConsoleLogs)
            consoleLogsBtn?.setOnClickListener {
                try {
                    // The sheet refuses to open unless the server is running.
                    showAccessLogsModal()
                } catch (e: Exception) {
                    Log.e(TAG, "consoleLogsBtn: ${e.message}", e)
                    AppLogger.error(TAG, "consoleLogsBtn: ${e.message}")
                    Toast.makeText(host.activity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }

            // Paints the initial running or stopped state once all controls are loaded.
            refreshWebserverStatus()
        } catch (e: Exception) {
            Log.e(TAG, "setupWebserverTab: ${e.message}", e)
            AppLogger.error(TAG, "setupWebserverTab: ${e.message}")
            // A failure anywhere in setup is shown on the crash screen, not just logged.
            host.showCrashScreen(e, "Webserver Tab Setup")
        }
    }

    private fun refreshWebserverStatus() {
        try {
            val root = tabView ?: return
            val startStopBtn = root.findViewById<MaterialButton?>(R.id.webserverTabStartStopBtn)
            val statusBadge  = root.findViewById<TextView?>(R.id.webserverStatusBadge)
            val urlBlock     = root.findViewById<View?>(R.id.webserverRunningBlock)
            val urlText      = root.findViewById<TextView?>(R.id.webserverTabUrlText)
            val vpnUrlText   = root.findViewById<TextView?>(R.id.webserverVpnUrlText)
            val openVpnBtn   = root.findViewById<MaterialButton?>(R.id.webserverOpenVpnBtn)
            val hintText     = root.findViewById<TextView?>(R.id.webserverTabHintText)

            // Running is only whether a server instance is held; the socket itself is not checked.
            val running = fttWebServer != null
            if (running) {
                val ip = getLocalIpForWebserver()
                val url = "http://$ip:${webserverPreferences.port}"
                val vpnIp = getVpnIpForWebserver()
                // Without a VPN address, the VPN URL stays empty and the VPN open button is
                // hidden.
                val vpnUrl = if (vpnIp.isNotBlank()) "http://$vpnIp:${webserverPreferences.port}" else ""
                urlText?.text = url
                vpnUrlText?.text = if (vpnUrl.isNotBlank()) "VPN: $vpnUrl" else "VPN: not detected"
                openVpnBtn?.visibility = if (vpnUrl.isNotBlank()) View.VISIBLE else View.GONE
                // Settings' stopped state hides the URL text; it shows again here.
                urlText?.visibility = View.VISIBLE
                hintText?.visibility = View.VISIBLE
                urlBlock?.visibility = View.VISIBLE
                startStopBtn?.text = "Stop Server"
                statusBadge?.text = "Running"
                statusBadge?.setTextColor(MaterialColors.getColor(statusBadge, R.attr.fttColorSuccess))
            } else {
                // The stopped state empties both URLs and hides the running block; the hint text's
                // visibility is left as it was.
                urlText?.text = ""
                vpnUrlText?.text = ""
                openVpnBtn?.visibility = View.GONE
                urlBlock?.visibility = View.GONE
                startStopBtn?.text = "Start Server"
                statusBadge?.text = "Stopped"
                statusBadge?.setTextColor(MaterialColors.getColor(statusBadge, R.attr.fttColorMuted))
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "refreshWebserverStatus: ${e.message}")
        }
    }

    /**
     * Runs the given setter and logs the new state; a failing setter is logged, and the success
     * message is skipped.
     */
    private fun saveHostedAppToggle(name: String, enabled: Boolean, apply: (Boolean) -> Unit) {
        try {
            apply(enabled)
            host.sendLog("Webserver $name ${if (enabled) "enabled" else "disabled"}", "info")
        } catch (e: Exception) {
            Log.e(TAG, "saveHostedAppToggle($name): ${e.message}", e)
            AppLogger.error(TAG, "saveHostedAppToggle($name): ${e.message}")
        }
    }

    private fun stopWebserver() {
        try {
            // If stop() throws, the reference is not cleared, so the tab keeps treating the server
            // as running.
            fttWebServer?.stop()
            fttWebServer = null
        } catch (e: Exception) {
            Log.e(TAG, "stopWebserver: ${e.message}", e)
            AppLogger.error(TAG, "stopWebserver: ${e.message}")
        }
    }

    private fun getLocalIpForWebserver(): String {
        return try {
            // Walks every interface in enumeration order and takes the first non-loopback address
            // whose text has no colon, i.e. an IPv4 address.
            NetworkInterface.getNetworkInterfaces()?.toList()?.forEach { intf ->
                intf.inetAddresses?.toList()?.forEach { addr ->
                    if (!addr.isLoopbackAddress && addr.hostAddress?.contains(":") == false) {
                        // This return leaves the whole function from inside the inline forEach
                        // lambdas.
                        return addr.hostAddress ?: "0.0.0.0"
                    }
                }
            }
            "0.0.0.0"
        } catch (e: Exception) {
            Log.e(TAG, "getLocalIpForWebserver: ${e.message}", e)
            "0.0.0.0"
        }
    }

    private fun getVpnIpForWebserver(): String {
        return try {
            // A null interface list means no VPN address, so the result is the empty string.
            val interfaces = NetworkInterface.getNetworkInterfaces()?.toList() ?: return ""
            for (iface in interfaces) {
                val name = iface.name.lowercase()
                // A name-based check: "tun0", "ppp0", "wg0" or any name containing "vpn" counts,
                // "wlan0" does not; the interface must also be up.
                val looksLikeVpn = name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("wg") || name.contains("vpn")
                if (!looksLikeVpn || !iface.isUp) continue
                iface.inetAddresses.toList().forEach { addr ->
                    val host = addr.hostAddress ?: return@forEach
                    // The first IPv4 non-loopback address on a matching interface is returned
                    // straight out of the function.
                    if (!addr.isLoopbackAddress && !host.contains(":")) return host
                }
            }
            ""
        } catch (e: Exception) {
            Log.e(TAG, "getVpnIpForWebserver: ${e.message}", e)
            ""
        }
    }

    private fun openBrowser(url: String) {
        try {
            // Hands the URL to whatever app handles ACTION_VIEW; with no handler, the user gets a
            // toast.
            host.activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            Log.e(TAG, "openBrowser: ${e.message}", e)
            AppLogger.error(TAG, "openBrowser: ${e.message}")
            Toast.makeText(host.activity, "No browser available for $url", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showAccessLogsModal() {
        try {
            // Without a running server there is no sheet; the logs themselves are read from
            // FttWebServer's companion functions, not from this instance.
            val server = fttWebServer ?: run {
                Toast.makeText(host.activity, "Webserver not running", Toast.LENGTH_SHORT).show()
                return
            }

            // Programmatic modal layout
            val bs = BottomSheetDialog(host.activity)
            val container = LinearLayout(host.activity).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                setBackgroundColor(MaterialColors.getColor(this, com.google.android.material.R.attr.colorSurface))
            }

            val titleRow = LinearLayout(host.activity).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                setPadding(16, 16, 16, 8)
            }
            val title = TextView(host.activity).apply {
                text = "Access Logs"
                textSize = 16f
                setTypeface(null, Typeface.BOLD)
                // Zero width with weight 1 lets the title take the free space, pushing the Clear
                // button to the right edge.
                layoutParams = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                setTextColor(MaterialColors.getColor(this, com.google.android.material.R.attr.colorOnSurface))
            }
            titleRow.addView(title)

            val clearBtn = Button(host.activity).apply {
                text = "Clear"
                textSize = 12f
                layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                // Clearing closes the sheet instead of redrawing it; opening it again shows the
                // emptied log.
                setOnClickListener {
                    FttWebServer.clearAccessLogs()
                    bs.dismiss()
                    Toast.makeText(host.activity, "Logs cleared", Toast.LENGTH_SHORT).show()
                }
            }
            titleRow.addView(clearBtn)
            container.addView(titleRow)

            val scrollView = ScrollView(host.activity).apply {
                // The scroll area has a fixed height of 400 pixels, because LayoutParams sizes are
                // in pixels.
                layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 400)
            }
            val logText = TextView(host.activity).apply {
                layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                setPadding(16, 8, 16, 16)
                setTypeface(Typeface.MONOSPACE)
                textSize = 10f
                setTextColor(MaterialColors.getColor(this, com.google.android.material.R.attr.colorOnSurface))
                // The logs are read once when the sheet is built, so new requests do not appear
                // until it is reopened.
                val logs = FttWebServer.getAccessLogs()
                text = if (logs.isEmpty()) "[No access logs yet]" else logs.joinToString("\n")
            }
            scrollView.addView(logText)
            container.addView(scrollView)

            bs.setContentView(container)
            bs.show()
        } catch (e: Exception) {
            Log.e(TAG, "showAccessLogsModal: ${e.message}", e)
            AppLogger.error(TAG, "showAccessLogsModal: ${e.message}")
            Toast.makeText(host.activity, "Error loading logs: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    // ── Music folder picker result ──────────
    fun onMusicFolderPickResult(uri: Uri) {
        // Mirrors onFolderPickResult for the music folder: the persistable grant and stored URI
        // make imports write into this tree, and its name fills the music folder field.
        try {
            val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            host.activity.contentResolver.takePersistableUriPermission(uri, flags)
            webserverPreferences.setMusicFolderUri(uri.toString())
            // Prefer the document name, fall back to the URI's last path segment
            val docFile = DocumentFile.fromTreeUri(host.activity, uri)
            val displayName = docFile?.name ?: uri.lastPathSegment ?: uri.toString()
            webserverPreferences.setMusicFolder(displayName)
            tabView?.findViewById<TextInputEditText>(R.id.webserverMusicFolderPath)?.setText(displayName)
            AppLogger.info(TAG, "Music folder selected: $displayName")
            host.sendLog("Music folder set to: $displayName", "info")
        } catch (e: Exception) {
            Log.e(TAG, "onMusicFolderPickResult: ${e.message}", e)
            AppLogger.error(TAG, "onMusicFolderPickResult: ${e.message}")
        }
    }

    // ── Music file pick result (single or multiple) ─────────
    fun onMusicFilePickResult(uri: Uri) {
        // A single picked file goes through the same list import as a multi-select.
        onMusicFilePickResult(listOf(uri))
    }

    fun onMusicFilePickResult(intent: Intent) {
        // Multi-select results come in clipData and single ones in data; distinct drops the case
        // where both carry the same URI, so it is not imported twice.
        val uris = mutableListOf<Uri>()
        intent.clipData?.let { clip ->
            for (i in 0 until clip.itemCount) {
                clip.getItemAt(i)?.uri?.let { uris.add(it) }
            }
        }
        intent.data?.let { uris.add(it) }
        onMusicFilePickResult(uris.distinct())
    }

    private fun onMusicFilePickResult(uris: List<Uri>) {
        try {
            // An empty pick does nothing, not even a toast.
            if (uris.isEmpty()) return
            
            Toast.makeText(host.activity, "Importing ${uris.size} music file${if (uris.size == 1) "" else "s"}...", Toast.LENGTH_SHORT).show()
            
            // Copying runs on the IO dispatcher inside the host's lifecycle scope; each URI is
            // wrapped in runCatching so one failed file does not stop the rest.
            host.hostLifecycleScope.launch(Dispatchers.IO) {
                val results = uris.map { uri -> runCatching { importMusicUri(uri) } }
                val successNames = results.mapNotNull { it.getOrNull() }
                val failed = results.count { it.isFailure }
                successNames.forEach { name -> AppLogger.info(TAG, "Music file imported: $name") }
                results.mapNotNull { it.exceptionOrNull() }.forEach { e ->
                    Log.e(TAG, "Music import error: ${e.message}", e)
                    AppLogger.error(TAG, "Music import error: ${e.message}")
                }
                withContext(Dispatchers.Main) {
                    // Example: three files with two copied and one rejected gives "Imported 2,
                    // failed 1", logged at warning level; zero successes gives "Music import
                    // failed".
                    val msg = when {
                        successNames.isEmpty() -> "Music import failed"
                        failed == 0 -> "Imported: ${successNames.joinToString(", ")}"
                        else -> "Imported ${successNames.size}, failed $failed"
                    }
                    host.sendLog(msg, if (failed == 0) "info" else "warning")
                    Toast.makeText(host.activity, msg, Toast.LENGTH_LONG).show()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "onMusicFilePickResult: ${e.message}", e)
            AppLogger.error(TAG, "onMusicFilePickResult: ${e.message}")
            Toast.makeText(host.activity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns the saved file name or throws; each throw is recorded as a failure by the caller's
     * runCatching.
     */
    private fun importMusicUri(uri: Uri): String {
        val resolver = host.activity.contentResolver
        // The name comes from the provider's DISPLAY_NAME column if present, else the URI's last
        // path segment, else "imported_audio".
        val displayName = resolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME).takeIf { it >= 0 }?.let(cursor::getString) else null
        } ?: uri.lastPathSegment ?: "imported_audio"
        val name = safeFilename(displayName)
        // Only the extensions accepted by isAudioName get through; anything else throws
        // IllegalArgumentException.
        require(isAudioName(name)) { "Not an audio file: $displayName" }

        // Prefer selected SAF music folder.
        val musicFolderUri = webserverPreferences.musicFolderUri
        // A picked SAF music folder takes priority over the folder name under the server root.
        if (musicFolderUri.isNotBlank()) {
            val tree = DocumentFile.fromTreeUri(host.activity, Uri.parse(musicFolderUri)) ?: error("Cannot access selected music folder")
            // An existing file with the same name is deleted first, so the import replaces it.
            tree.findFile(name)?.takeIf { it.isFile }?.delete()
            val dest = tree.createFile(mimeType(name), name) ?: error("Cannot create $name")
            // A null input or output stream turns into an error naming the file; both streams are
            // closed by use.
            resolver.openInputStream(uri)?.use { input ->
                resolver.openOutputStream(dest.uri)?.use { output -> input.copyTo(output) } ?: error("Cannot write $name")
            } ?: error("Cannot read $name")
            return name
        }

        // Canonical paths are used so the prefix checks below compare resolved locations.
        val root = activeRootDir().canonicalFile
        val musicRel = webserverPreferences.musicFolder.ifBlank { "music" }
        val musicDir = File(root, safeRelativePath(musicRel)).canonicalFile
        // After canonicalisation, the music folder must still sit under the root path, or the
        // import stops here.
        check(musicDir.path.startsWith(root.path)) { "Invalid music folder" }
        if (!musicDir.exists() && !musicDir.mkdirs()) error("Cannot create music folder")
        val dest = File(musicDir, name).canonicalFile
        // The same prefix check is made for the final file path against the music folder.
        check(dest.path.startsWith(musicDir.canonicalPath)) { "Invalid filename" }
        resolver.openInputStream(uri)?.use { input ->
            FileOutputStream(dest).use { output -> input.copyTo(output) }
        } ?: error("Cannot read $name")
        return name
    }

    /**
     * Picks the same root directory the Start button hands to the server, so imports land in the
     * served tree.
     */
    private fun activeRootDir(): File {
        val rootPath = webserverPreferences.rootPath.trim()
        // A blank root path or a picked SAF folder means filesDir, as the server serves. Otherwise
        // the sanitised relative path under filesDir is used and created if missing.
        return if (rootPath.isEmpty() || webserverPreferences.folderUri.isNotEmpty()) host.activity.filesDir else File(host.activity.filesDir, safeRelativePath(rootPath)).also { if (!it.exists()) it.mkdirs() }
    }

    /**
     * Example: "Song.MP3" has extension "mp3" and passes; a name with no dot yields "" and fails.
     */
    private fun isAudioName(name: String): Boolean = name.substringAfterLast('.', "").lowercase() in setOf("mp3", "m4a", "aac", "wav", "ogg", "oga", "flac", "opus")
    /**
     * Maps the extension to the MIME type passed to createFile; unknown extensions get
     * application/octet-stream.
     */
    private fun mimeType(filename: String): String = when (filename.substringAfterLast('.', "").lowercase()) {
        "mp3" -> "audio/mpeg"
        "m4a", "aac" -> "audio/mp4"
        "wav" -> "audio/wav"
        "ogg", "oga", "opus" -> "audio/ogg"
        "flac" -> "audio/flac"
        else -> "application/octet-stream"
    }
    /**
     * Example: "web\pages//x" becomes the segments "web", "pages", "x", each passed through
     * safeFilename and joined with the platform separator.
     */
    private fun safeRelativePath(raw: String): String = raw.replace("\\", "/").split('/').filter { it.isNotBlank() }.joinToString(File.separator) { safeFilename(it) }
    /**
     * Keeps only the last path segment and replaces any character outside letters, digits, dot,
     * underscore, space and hyphen; e.g. "C:\Music\Tëst (1).mp3" becomes "T_st _1_.mp3", and a
     * blank result becomes "imported_audio".
     */
    private fun safeFilename(raw: String): String = raw.replace("\\", "/").substringAfterLast('/').replace(Regex("[^A-Za-z0-9._ -]"), "_").trim().ifBlank { "imported_audio" }
}
