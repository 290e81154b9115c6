/*
 * Fetches update metadata from a server whose base URL comes from MainActivity, shows it in a
 * two-tab dialog, and downloads and hands off the APK for installation. showApkInfoModal tries a
 * list of info endpoints in turn on the IO dispatcher. It then parses the first successful
 * response on the UI thread, compares its version with the installed versionName, and builds the
 * Info and Server tabs. The dialog's buttons and the Server tab's download button call
 * downloadApk. downloadApk streams the file into app storage, stores its path in shared
 * preferences and offers installDownloadedApk. The Server tab's "open downloaded" button reads
 * that stored path back later. All coroutines run in ma.scope, and view updates are posted with
 * runOnUiThread.
 */
package com.fendalin.captureapp

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.google.android.material.tabs.TabLayout
import com.fendalin.captureapp.debug.DevDebugManager
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Manages APK download, info retrieval, and update checking.
 */
class ApkUpdateManager(private val ma: MainActivity) {

    /**
     * Preference file and key that link downloadApk, which writes the last saved APK path, to
     * getLastDownloadedApk, which reads it.
     */
    companion object {
        private const val PREFS_NAME = "apk_update_manager"
        private const val KEY_LAST_DOWNLOADED_APK_PATH = "last_downloaded_apk_path"
    }

    /**
     * Every endpoint below derives from this value, and it is asked for again on each call rather
     * than cached here.
     */
    private fun getApkBaseUrl(): String {
        return ma.resolveApkBaseUrl()
    }
    private fun getApkWebBaseUrl(): String {
        return resolveApkWebBaseUrl(getApkBaseUrl())
    }
    private fun getApkDownloadUrl(): String {
        return "${getApkBaseUrl()}/download_apk.php"
    }
    private fun getApkInfoUrl(): String {
        return "${getApkBaseUrl()}/get_apk_info.php"
    }
    private fun getApkBuildsPageUrl(): String {
        return ma.resolveApkBuildsPageUrl()
    }

    /**
     * Surrounding spaces and trailing slashes are removed, then one trailing /api segment is
     * stripped. For example, "base/api/ " becomes "base/api" and then "base". A base without that
     * suffix comes back trimmed but otherwise unchanged.
     */
    private fun resolveApkWebBaseUrl(apiBaseUrl: String): String {
        val base = apiBaseUrl.trim().trimEnd('/')
        return if (base.endsWith("/api", ignoreCase = true)) {
            base.substringBeforeLast("/api")
        } else {
            base
        }
    }

    /**
     * Ordered list that showApkInfoModal walks until one endpoint answers 2xx. It holds the API
     * script, then the same script under the web base's /api and /web/api, then a static metadata
     * JSON. distinct() removes repeats: when the API base already equals webBase + "/api", the
     * first two entries collapse, so that URL is fetched only once.
     */
    fun buildApkInfoCandidates(): List<String> {
        val apiBase = getApkBaseUrl().trimEnd('/')
        val webBase = getApkWebBaseUrl().trimEnd('/')
        return listOf(
            "$apiBase/get_apk_info.php",
            "$webBase/api/get_apk_info.php",
            "$webBase/web/api/get_apk_info.php",
            "$webBase/data/uploads/apk_metadata.json"
        ).distinct()
    }

    /**
     * Parse a semantic version string ("1.2.0") into a comparable triple (major, minor, patch).
     * Returns (0, 0, 0) on parse failure.
     */
    private fun parseVersion(v: String): Triple<Int, Int, Int> {
        // trimStart drops every leading 'v' and mapNotNull drops non-numeric parts. So "v1.2.0"
        // gives (1, 2, 0), and "1.2.0-beta" gives [1, 2] because "0-beta" fails to parse, which
        // pads to (1, 2, 0). A skipped middle part shifts later numbers left: "1.x.3" gives (1, 3,
        // 0).
        val parts = v.trimStart('v').split('.').mapNotNull { it.toIntOrNull() }
        return Triple(parts.getOrElse(0) { 0 }, parts.getOrElse(1) { 0 }, parts.getOrElse(2) { 0 })
    }

    /** Returns true if [server] is a higher version than [installed]. */
    private fun isServerNewer(server: String, installed: String): Boolean {
        val (sM, sN, sP) = parseVersion(server)
        val (iM, iN, iP) = parseVersion(installed)
        // && binds tighter than ||, so each clause needs all earlier components to be equal.
        // Server 1.3.0 against installed 1.2.9 is true through the minor clause. Equal triples
        // give false, so the same version never counts as newer.
        return sM > iM || sM == iM && sN > iN || sM == iM && sN == iN && sP > iP
    }

    /**
     * apply() writes asynchronously. Failures are only logged, so a finished download is still
     * offered for install.
     */
    private fun rememberLastDownloadedApk(file: File) {
        try {
            ma.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_LAST_DOWNLOADED_APK_PATH, file.absolutePath)
                .apply()
        } catch (e: Exception) {
            Log.e("", "rememberLastDownloadedApk: ${e.message}", e)
        }
    }

    /**
     * Returns null when nothing was saved, the saved path is blank, or the path no longer names an
     * existing regular file. The Server tab treats null as "no download yet".
     */
    private fun getLastDownloadedApk(): File? {
        return try {
            val path = ma.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_LAST_DOWNLOADED_APK_PATH, null)
                ?.trim()
                .orEmpty()
            if (path.isBlank()) return null
            File(path).takeIf { it.exists() && it.isFile }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Keeps only the last path segment of the server-supplied name, so "dir/app.apk" is saved as
     * "app.apk" inside the download folder. Null, blank, "." and ".." fall back to "update.apk". A
     * later download with the same name overwrites the earlier file.
     */
    private fun localApkFileName(specificFilename: String?): String {
        val name = specificFilename?.let { File(it).name }.orEmpty()
        return if (name.isBlank() || name == "." || name == "..") "update.apk" else name
    }

    /**
     * The file is shared through a FileProvider content URI with authority packageName +
     * ".fileprovider". getUriForFile throws if no matching provider covers the file's folder, and
     * that failure is only logged and sent to sendLog.
     */
    private fun installDownloadedApk(file: File) {
        try {
            val uri: Uri = FileProvider.getUriForFile(
                ma, "${ma.packageName}.fileprovider", file
            )
            val installIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                // NEW_TASK allows the start call to come from a click callback. The read grant
                // lets the installer open the content URI.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
            }
            ma.startActivity(installIntent)
            ma.sendLog("APK installer launched", "info")
        } catch (e: Exception) {
            ma.sendLog("APK install launch error: ${e.message}", "error")
            Log.e("APK", "Install launch failed: ${e.message}", e)
        }
    }

    /** Show the tabbed APK Info / Download dialog with compare + build history. */
    fun showApkInfoModal() {
        // The HTTP loop is moved to Dispatchers.IO. All view work afterwards is posted with
        // runOnUiThread.
        ma.scope.launch {
            // t0 is taken once, so each logged duration is the time since the first attempt, not
            // the time of that endpoint alone.
            val t0 = System.currentTimeMillis()
            val responseText: String? = withContext(Dispatchers.IO) {
                var fetched: String? = null
                // A non-2xx status or any exception moves on to the next candidate, and the first
                // 2xx body wins. If every candidate fails, fetched stays null and the dialog shows
                // the unreachable message.
                for (endpoint in buildApkInfoCandidates()) {
                    try {
                        val conn = URL(endpoint).openConnection() as HttpURLConnection
                        conn.requestMethod = "GET"
                        conn.connectTimeout = 12000
                        conn.readTimeout = 12000
                        conn.useCaches = false
                        val status = conn.responseCode
                        val durationMs = System.currentTimeMillis() - t0
                        if (status !in 200..299) {
                            DevDebugManager.logHttp("GET", endpoint, null, "error $status", status, durationMs)
                            continue
                        }
                        fetched = conn.inputStream.bufferedReader().use { it.readText() }
                        DevDebugManager.logHttp("GET", endpoint, null, "ok len=${fetched.length}", status, durationMs)
                        break
                    } catch (e: Exception) {
                        DevDebugManager.logHttp("GET", endpoint, null, "exception: ${e.message}")
                    }
                }
                fetched
            }

            // Runs after the fetch has finished, so responseText is final here.
            ma.runOnUiThread {
                // ── Gather installed app info ──────────────────────────────
                val installedVer = try {
                    ma.packageManager.getPackageInfo(ma.packageName, 0).versionName ?: "?"
                } catch (_: Exception) { "?" }
                val installedCode = try {
                    // longVersionCode exists from API 28 (P), and older releases use the
                    // deprecated int versionCode. -1 on failure leaves the code field empty.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
                        ma.packageManager.getPackageInfo(ma.packageName, 0).longVersionCode
                    else @Suppress("DEPRECATION")
                        ma.packageManager.getPackageInfo(ma.packageName, 0).versionCode.toLong()
                } catch (_: Exception) { -1L }

                // ── Build dialog view ──────────────────────────────────────
                val dialogView = ma.layoutInflater.inflate(R.layout.dialog_apk_info_tabbed, null)
                val tabLayout = dialogView.findViewById<TabLayout>(R.id.apkDialogTabLayout)
                val infoTabContainer = dialogView.findViewById<FrameLayout>(R.id.apkDialogInfoTabContainer)
                val serverTabContainer = dialogView.findViewById<FrameLayout>(R.id.apkDialogServerTabContainer)

                // Info tab views (from the container, not the tabbed root)
                val tvServerVersion    = infoTabContainer.findViewById<TextView>(R.id.apkDialogServerVersion)
                val tvServerFilename   = infoTabContainer.findViewById<TextView>(R.id.apkDialogServerFilename)
                val tvServerSize       = infoTabContainer.findViewById<TextView>(R.id.apkDialogServerSize)
                val tvServerDate       = infoTabContainer.findViewById<TextView>(R.id.apkDialogServerDate)
                val tvChangelog        = infoTabContainer.findViewById<TextView>(R.id.apkDialogChangelog)
                val tvInstalledVer     = infoTabContainer.findViewById<TextView>(R.id.apkDialogInstalledVersion)
                val tvInstalledCode    = infoTabContainer.findViewById<TextView>(R.id.apkDialogInstalledCode)
                val tvStatusBadge      = infoTabContainer.findViewById<TextView>(R.id.apkDialogStatusBadge)
                val tvHistoryHeader    = infoTabContainer.findViewById<TextView>(R.id.apkDialogHistoryHeader)
                val llBuildHistory     = infoTabContainer.findViewById<LinearLayout>(R.id.apkDialogBuildHistory)

                tvInstalledVer.text  = installedVer
                tvInstalledCode.text = if (installedCode >= 0L) installedCode.toString() else ""

                // These three values are set while parsing and are read later by the status badge,
                // the title and both download buttons.
                var updateAvailable = false
                var serverFilename: String? = null
                var serverVersion: String? = null

                if (responseText == null) {
                    tvServerVersion.text = "Could not reach server.\nCheck APK base URL in Admin -> App Configuration."
                } else {
                    try {
                        val json = JSONObject(responseText)
                        // Two response shapes are accepted. One is an envelope with success=true.
                        // The other is a bare metadata object, such as the static JSON candidate,
                        // that lacks a true success flag but has both version and filename. Any
                        // other object shows its message field, or "No APK on server.".
                        val isMetadataFormat = !json.optBoolean("success") && json.has("version") && json.has("filename")
                        if (json.optBoolean("success") || isMetadataFormat) {
                            val fn = json.optString("filename", "")
                            serverFilename = fn.ifBlank { null }
                            val sv = json.optString("version", "")
                            serverVersion = sv.ifBlank { null }
                            // The date falls back from build_date to uploaded_at to date. The size
                            // text falls back from size to size_human. A missing field ends as an
                            // empty string.
                            val sd  = json.optString("build_date", json.optString("uploaded_at", json.optString("date", "")))
                            val ss  = json.optString("size", json.optString("size_human", ""))
                            // size_bytes is read only when present. -1 keeps the MB suffix hidden,
                            // because only positive values add it.
                            val sb  = if (json.has("size_bytes")) json.optLong("size_bytes") else -1L
                            val chg = json.optString("changelog", json.optString("changes", "")).trim()

                            // Compare versions
                            updateAvailable = serverVersion != null && installedVer != "?" &&
                                serverVersion!!.isNotEmpty() && isServerNewer(serverVersion!!, installedVer)

                            tvServerVersion.text  = serverVersion ?: ""
                            tvServerFilename.text = serverFilename ?: ""
                            // Integer division truncates: 5,767,168 bytes becomes 5632 KB and then
                            // 5 MB. Any positive size under 1 MiB shows "(0 MB)".
                            tvServerSize.text     = ss + if (sb > 0) "  (${sb / 1024 / 1024} MB)" else ""
                            tvServerDate.text     = sd

                            // Changelog
                            if (chg.isNotEmpty()) {
                                // The changelog is cut to its first 300 characters and shown only
                                // when it is non-empty.
                                tvChangelog.text = "Changes: ${chg.take(300)}"
                                tvChangelog.visibility = View.VISIBLE
                            }

                            // Build history
                            val builds = json.optJSONArray("builds")
                            if (builds != null && builds.length() > 0) {
                                tvHistoryHeader.visibility = View.VISIBLE
                                llBuildHistory.visibility  = View.VISIBLE
                                // At most the first five entries are considered. Entries that are
                                // not objects are skipped but still count toward those five.
                                for (i in 0 until minOf(builds.length(), 5)) {
                                    val b = builds.optJSONObject(i) ?: continue
                                    val row = ma.layoutInflater.inflate(
                                        android.R.layout.simple_list_item_2, llBuildHistory, false)
                                    val t1  = row.findViewById<TextView>(android.R.id.text1)
                                    val t2  = row.findViewById<TextView>(android.R.id.text2)
                                    val bv  = b.optString("version", "?")
                                    // The date order here is uploaded_at, then build_date, then
                                    // "?". This is the reverse of the header's order.
                                    val bd  = b.optString("uploaded_at", b.optString("build_date", "?"))
                                    val bs  = b.optString("filename", "")
                                    t1.text = "v$bv  •  $bd"; t1.textSize = 11f
                                    // Filenames are cut to 40 characters to keep each row short.
                                    t2.text = bs.take(40);    t2.textSize = 10f
                                    llBuildHistory.addView(row)
                                }
                            }
                        } else {
                            tvServerVersion.text = json.optString("message", "No APK on server.")
                        }
                    } catch (e: Exception) {
                        // Invalid JSON ends here, leaving updateAvailable false and the download
                        // buttons without a filename.
                        tvServerVersion.text = "Could not parse APK info."
                    }
                }

                // ── Status badge ───────────────────────────────────────────
                if (updateAvailable) {
                    tvStatusBadge.text = "Update available: $serverVersion  (installed: $installedVer)"
                    tvStatusBadge.visibility = View.VISIBLE
                } else if (serverVersion != null && installedVer != "?") {
                    // The arguments are swapped, so this is true only when the installed version
                    // is strictly newer. Equal versions fall through to "up to date".
                    val installedIsNewer = isServerNewer(installedVer, serverVersion!!)
                    tvStatusBadge.text = if (installedIsNewer) "App is ahead of server (dev build)"
                                         else "App is up to date"
                    tvStatusBadge.visibility = View.VISIBLE
                }

                val serverTabWebView = serverTabContainer.findViewById<WebView>(R.id.apkServerTabWebView)
                val serverTabProgress = serverTabContainer.findViewById<ProgressBar>(R.id.apkServerTabProgress)
                val serverTabError = serverTabContainer.findViewById<TextView>(R.id.apkServerTabError)
                val serverTabDownloadBtn = serverTabContainer.findViewById<Button>(R.id.apkServerTabDownloadBtn)
                val serverTabOpenDownloadedBtn = serverTabContainer.findViewById<Button>(R.id.apkServerTabOpenDownloadedBtn)
                val serverTabOpenBrowserBtn = serverTabContainer.findViewById<Button>(R.id.apkServerTabOpenBrowserBtn)
                // Same page that loadServerTabWebView loads. It is opened externally by the
                // browser button.
                val serverTabUrl = "${getApkWebBaseUrl().trimEnd('/')}/download.php"

                // Safe calls make wiring optional: a layout without these buttons simply gets no
                // listeners. A null serverFilename makes downloadApk use the default download
                // endpoint.
                serverTabDownloadBtn?.setOnClickListener {
                    downloadApk(serverFilename)
                }
                serverTabOpenDownloadedBtn?.setOnClickListener {
                    val downloaded = getLastDownloadedApk()
                    if (downloaded == null) {
                        Toast.makeText(ma, "No downloaded APK found yet", Toast.LENGTH_SHORT).show()
                    } else {
                        installDownloadedApk(downloaded)
                    }
                }
                serverTabOpenBrowserBtn?.setOnClickListener {
                    try {
                        ma.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(serverTabUrl)))
                    } catch (e: Exception) {
                        Log.e("", "Could not open browser: ${e.message}", e)
                        Toast.makeText(ma, "Could not open browser", Toast.LENGTH_SHORT).show()
                    }
                }

                // The listener is registered before the tabs are added. Adding "Info" as selected
                // then fires onTabSelected(0), which sets the starting visibility of both
                // containers.
                tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        val position = tab?.position ?: return
                        when (position) {
                            0 -> {
                                infoTabContainer.visibility = View.VISIBLE
                                serverTabContainer.visibility = View.GONE
                            }
                            1 -> {
                                infoTabContainer.visibility = View.GONE
                                serverTabContainer.visibility = View.VISIBLE
                                // The WebView loads on the first Server selection rather than when
                                // the dialog opens. Its url is null before any load, which
                                // prevents repeated loads.
                                if (serverTabWebView != null && serverTabWebView.url == null) {
                                    loadServerTabWebView(serverTabWebView, serverTabProgress, serverTabError)
                                }
                            }
                        }
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {}
                    override fun onTabReselected(tab: TabLayout.Tab?) {}
                })
                tabLayout.addTab(tabLayout.newTab().setText("Info"), 0, true)
                tabLayout.addTab(tabLayout.newTab().setText("Server"), 1, false)

                // ── Dialog ─────────────────────────────────────────────────
                val dialog = AlertDialog.Builder(ma)
                    .setTitle(if (updateAvailable) "APK Update Available" else "APK Info")
                    .setView(dialogView)
                    .setNegativeButton("Close", null)

                // Both branches download serverFilename, and only the label differs. An update
                // that has no filename still gets "Download Latest".
                if (updateAvailable && serverFilename != null) {
                    dialog.setPositiveButton("Download Update") { _, _ -> downloadApk(serverFilename) }
                } else {
                    dialog.setPositiveButton("Download Latest") { _, _ -> downloadApk(serverFilename) }
                }

                dialog.show()
            }
        }
    }

    /** Download the APK and offer to install it; falls back to the browser on error. */
    fun downloadApk(specificFilename: String? = null) {
        // The progress dialog is built in the scope's context, and the transfer runs on
        // Dispatchers.IO.
        ma.scope.launch {
            try {
                ma.sendLog("APK download started", "info")
                // A named file is requested via ?file= with form encoding, so "app 1.apk" becomes
                // "app+1.apk". Otherwise the default download script is used.
                val urlStr = if (!specificFilename.isNullOrBlank())
                    "${getApkBaseUrl().trimEnd('/')}/download_apk.php?file=${java.net.URLEncoder.encode(specificFilename, "UTF-8")}"
                else
                    getApkDownloadUrl()

                // Show an in-app progress dialog
                val progressView = ma.layoutInflater.inflate(R.layout.dialog_apk_info, null)
                val pb = progressView.findViewById<ProgressBar>(R.id.apkDialogProgressBar)
                val tvProg = progressView.findViewById<TextView>(R.id.apkDialogProgressLabel)
                pb.visibility = View.VISIBLE
                tvProg.visibility = View.VISIBLE
                tvProg.text = "Connecting\u2026"
                val progressDialog = AlertDialog.Builder(ma)
                    .setTitle("Downloading APK")
                    .setView(progressView)
                    .setCancelable(false)
                    .create()
                // Shown before the transfer starts. It is not cancelable, so only the success and
                // failure paths below close it.
                ma.runOnUiThread { progressDialog.show() }

                try {
                    val apkFile = withContext(Dispatchers.IO) {
                        val conn = URL(urlStr).openConnection() as HttpURLConnection
                        conn.requestMethod = "GET"
                        conn.connectTimeout = 20000
                        conn.readTimeout = 120000
                        conn.connect()

                        // The percentage is computed only when the server sends a positive length.
                        // Otherwise only kilobytes are shown.
                        val totalBytes = conn.contentLengthLong  // -1 if unknown
                        // Uses the app-specific external Downloads folder, or internal filesDir
                        // when getExternalFilesDir returns null. mkdirs makes sure the folder
                        // exists before the file is opened.
                        val dlDir = ma.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                            ?: ma.filesDir
                        dlDir.mkdirs()
                        val outFile = File(dlDir, localApkFileName(specificFilename))

                        // The file is copied in 64 KiB chunks. use closes both streams on success
                        // and on error.
                        java.io.FileOutputStream(outFile).use { out ->
                            val buf = ByteArray(65536)
                            var downloaded = 0L
                            var n: Int
                            conn.inputStream.use { input ->
                                while (input.read(buf).also { n = it } != -1) {
                                    out.write(buf, 0, n)
                                    downloaded += n
                                    // Multiplying before dividing keeps integer precision, and
                                    // Long arithmetic avoids overflow. For example, 3,000,000 of
                                    // 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25.
                                    val pct = if (totalBytes > 0)
                                        (downloaded * 100 / totalBytes).toInt() else -1
                                    // Posts one UI update per chunk read. pct is a fresh val each
                                    // time.
                                    ma.runOnUiThread {
                                        if (pct >= 0) {
                                            pb.progress = pct
                                            tvProg.text = "$pct%  (${downloaded / 1024} KB)"
                                        } else {
                                            tvProg.text = "${downloaded / 1024} KB downloaded\u2026"
                                        }
                                    }
                                }
                            }
                        }
                        outFile
                    }

                    // On success the progress dialog is closed first, then the path is saved for
                    // the Server tab's open button, then the install prompt appears.
                    ma.runOnUiThread { progressDialog.dismiss() }
                    rememberLastDownloadedApk(apkFile)

                    ma.runOnUiThread {
                        AlertDialog.Builder(ma)
                            .setTitle("Download Complete")
                            .setMessage("APK downloaded successfully. Install now or open it later from the Server tab.")
                            .setPositiveButton("Install") { _, _ -> installDownloadedApk(apkFile) }
                            .setNegativeButton("Later", null)
                            .show()
                    }
                    ma.sendLog("APK download complete", "info")
                } catch (e: Exception) {
                    // Any transfer failure lands here, including HTTP error statuses, because
                    // HttpURLConnection.inputStream throws for 4xx and 5xx. The same URL is then
                    // handed to a browser.
                    ma.runOnUiThread { progressDialog.dismiss() }
                    ma.sendLog("APK download error: ${e.message}", "error")
                    Log.e("APK", "Download failed: ${e.message}", e)
                    // Fallback: open in browser
                    ma.runOnUiThread {
                        try {
                            ma.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urlStr)))
                        } catch (e2: Exception) {
                            Log.e("APK", "Fallback browser launch failed: ${e2.message}", e2)
                        }
                    }
                }
            } catch (e: Exception) {
                // Catches failures before the inner try, such as URL encoding or inflating the
                // progress layout.
                ma.sendLog("APK download outer error: ${e.message}", "error")
                Log.e("APK", "Error in downloadApk: ${e.message}", e)
            }
        }
    }

    /** Open the browsable APK builds page in the default browser. */
    fun openApkBuildsPage() {
        // Any failure to resolve or start the browser intent is only reported through sendLog.
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getApkBuildsPageUrl()))
            ma.startActivity(intent)
            ma.sendLog("Opened Builds page", "info")
        } catch (e: Exception) {
            ma.sendLog("Error opening Builds page: ${e.message}", "error")
        }
    }

    /** Check APK release info silently (informational fetch). */
    fun checkApkInfo() {
        // Only a 200 response is read and logged. Other statuses finish silently, and exceptions
        // are logged and sent to sendLog.
        ma.scope.launch {
            try {
                val url = URL(getApkInfoUrl())
                val conn = url.openConnection() as HttpURLConnection
                conn.requestMethod = "GET"
                if (conn.responseCode == 200) {
                    val response = conn.inputStream.bufferedReader().readText()
                    Log.d("", "APK info: $response")
                    ma.sendLog("APK info retrieved", "info")
                }
            } catch (e: Exception) {
                Log.e("", "Error checking APK info: ${e.message}", e)
                ma.sendLog("APK info check error: ${e.message}", "error")
            }
        }
    }

    /** Load and configure WebView for server tab with error handling. */
    fun loadServerTabWebView(webView: android.webkit.WebView, progressBar: ProgressBar, errorView: android.widget.TextView) {
        try {
            // Same URL as the dialog's serverTabUrl, so the error view's fallback and the browser
            // button open the same page.
            val downloadUrl = "${getApkWebBaseUrl().trimEnd('/')}/download.php"
            
            // Configure WebView settings
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            webView.settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            
            // Set up WebView client for progress monitoring
            webView.webViewClient = object : android.webkit.WebViewClient() {
                // Each page start shows the spinner and hides any earlier error, so a retry clears
                // the old message.
                override fun onPageStarted(view: android.webkit.WebView?, url: String?, favicon: android.graphics.Bitmap?) {
                    progressBar.visibility = View.VISIBLE
                    errorView.visibility = View.GONE
                }

                override fun onPageFinished(view: android.webkit.WebView?, url: String?) {
                    progressBar.visibility = View.GONE
                }

                // Hides the spinner and turns the error text into a tap target that opens the page
                // in an external browser.
                override fun onReceivedError(view: android.webkit.WebView?, request: android.webkit.WebResourceRequest?, error: android.webkit.WebResourceError?) {
                    progressBar.visibility = View.GONE
                    errorView.visibility = View.VISIBLE
                    errorView.text = "Failed to load: ${error?.description ?: "Unknown error"}\n\nTap to open in browser"
                    errorView.setOnClickListener {
                        try {
                            ma.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
                        } catch (e: Exception) {
                            android.util.Log.e("", "Could not open browser: ${e.message}")
                        }
                    }
                }
            }

            // Load the download page
            webView.loadUrl(downloadUrl)
        } catch (e: Exception) {
            progressBar.visibility = View.GONE
            errorView.visibility = View.VISIBLE
            errorView.text = "Error loading WebView: ${e.message}"
            android.util.Log.e("", "WebView loading error: ${e.message}", e)
        }
    }
}
