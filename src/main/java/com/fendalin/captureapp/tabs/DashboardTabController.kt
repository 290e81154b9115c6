/*
 * Drives a dashboard tab that shows summary lines and tappable "glance" cards, built from local
 * repositories, system services and the app's files directory. bind must run first, because every
 * later step writes through the nullable view fields it fills, and until then those writes are
 * skipped by the safe calls. refreshDashboard rebuilds every line synchronously whenever the tab
 * is selected, the config is refreshed or the user swipes to refresh. loadAppNewsIfNeeded fetches
 * a JSON news list on the IO dispatcher, then on the main thread shows either the list or a
 * message. Each card is shown or hidden by a host feature flag, and the grid is hidden when no
 * card is visible.
 */
package com.fendalin.captureapp.tabs

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.hardware.usb.UsbManager
import android.net.wifi.WifiManager
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.home.AppNewsAdapter
import com.fendalin.captureapp.home.AppNewsItem
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.host.TabController
import com.fendalin.captureapp.location.SavedSitesRepository
import com.fendalin.captureapp.notes.LocalNotesRepository
import com.fendalin.captureapp.offline.PendingSyncRepository
import com.fendalin.captureapp.settings.FeatureLockPreferences
import com.fendalin.captureapp.theme.ThemeManagerPreferences

import java.io.File
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DashboardTabController(private val appHost: AppHost) : TabController {
    companion object {
        private const val TAG = "DashboardTabController"
    }

    /**
     * Set to true only after every lookup and listener setup in bind has succeeded, so it stays
     * false when bind throws.
     */
    override var isBound: Boolean = false

    /**
     * The repositories are built lazily with the application context, so creating the controller
     * touches none of them until the first refresh reads one.
     */
    private val localNotesRepository by lazy { LocalNotesRepository(appHost.appContext) }
    private val pendingSyncRepository by lazy { PendingSyncRepository(appHost.appContext) }
    private val savedSitesRepository by lazy { SavedSitesRepository(appHost.appContext) }
    private val themeManagerPreferences by lazy { ThemeManagerPreferences(appHost.appContext) }
    private val featureLockPreferences by lazy { FeatureLockPreferences(appHost.appContext) }

    /**
     * The view references stay null until bind runs, and they also stay null if the layout lacks
     * the id. Every write goes through ?. so a missing view is skipped rather than throwing.
     */
    private var dashboardSwipeRefresh: SwipeRefreshLayout? = null
    private var dashboardNotesSummary: TextView? = null
    private var dashboardSyncStatus: TextView? = null
    private var dashboardNetworkSummary: TextView? = null
    private var dashboardAppInfo: TextView? = null
    private var dashboardThemeSummary: TextView? = null
    private var dashboardWirelessSummary: TextView? = null
    private var dashboardLocationSummary: TextView? = null
    private var dashboardVoiceNoteSummary: TextView? = null
    private var dashboardShowMenuBtn: Button? = null

    private var dashboardGlanceGrid: LinearLayout? = null
    private var dashboardGlanceNotes: CardView? = null
    private var dashboardGlanceTheme: CardView? = null
    private var dashboardGlanceOrchestrator: CardView? = null
    private var dashboardGlanceLocation: CardView? = null
    private var dashboardGlanceVoice: CardView? = null
    private var dashboardGlanceSync: CardView? = null
    private var dashboardGlanceNotesStatus: TextView? = null
    private var dashboardGlanceThemeStatus: TextView? = null
    private var dashboardGlanceOrchestratorStatus: TextView? = null
    private var dashboardGlanceLocationStatus: TextView? = null
    private var dashboardGlanceVoiceStatus: TextView? = null
    private var dashboardGlanceSyncStatus: TextView? = null
    private var newsRecyclerView: RecyclerView? = null
    private var appNewsAdapter: AppNewsAdapter? = null
    private var newsText: TextView? = null

    override fun bind(tabView: View) {
        try {
            dashboardSwipeRefresh = tabView.findViewById(R.id.dashboardSwipeRefresh)
            dashboardGlanceNotes = tabView.findViewById(R.id.dashboardGlanceNotes)
            dashboardGlanceTheme = tabView.findViewById(R.id.dashboardGlanceTheme)
            dashboardGlanceOrchestrator = tabView.findViewById(R.id.dashboardGlanceOrchestrator)
            dashboardGlanceLocation = tabView.findViewById(R.id.dashboardGlanceLocation)
            dashboardGlanceVoice = tabView.findViewById(R.id.dashboardGlanceVoice)
            dashboardGlanceSync = tabView.findViewById(R.id.dashboardGlanceSync)
            dashboardGlanceGrid = tabView.findViewById(R.id.dashboardGlanceGrid)
            dashboardGlanceNotesStatus = tabView.findViewById(R.id.dashboardGlanceNotesStatus)
            dashboardGlanceThemeStatus = tabView.findViewById(R.id.dashboardGlanceThemeStatus)
            dashboardGlanceOrchestratorStatus = tabView.findViewById(R.id.dashboardGlanceOrchestratorStatus)
            dashboardGlanceLocationStatus = tabView.findViewById(R.id.dashboardGlanceLocationStatus)
            dashboardGlanceVoiceStatus = tabView.findViewById(R.id.dashboardGlanceVoiceStatus)
            dashboardGlanceSyncStatus = tabView.findViewById(R.id.dashboardGlanceSyncStatus)
            dashboardNotesSummary = tabView.findViewById(R.id.dashboardNotesSummary)
            dashboardSyncStatus = tabView.findViewById(R.id.dashboardSyncStatus)
            dashboardNetworkSummary = tabView.findViewById(R.id.dashboardNetworkSummary)
            dashboardAppInfo = tabView.findViewById(R.id.dashboardAppInfo)
            dashboardThemeSummary = tabView.findViewById(R.id.dashboardThemeSummary)
            dashboardWirelessSummary = tabView.findViewById(R.id.dashboardWirelessSummary)
            dashboardLocationSummary = tabView.findViewById(R.id.dashboardLocationSummary)
            dashboardVoiceNoteSummary = tabView.findViewById(R.id.dashboardVoiceNoteSummary)
            dashboardShowMenuBtn = tabView.findViewById(R.id.dashboardShowMenuBtn)
            newsText = tabView.findViewById(R.id.homeNewsText)
            newsRecyclerView = tabView.findViewById(R.id.homeNewsRecyclerView)
            // The adapter starts with an empty list and is attached before news is fetched.
            // loadAppNewsIfNeeded later swaps in the items through updateList.
            appNewsAdapter = AppNewsAdapter(emptyList()).also { newsRecyclerView?.adapter = it }
            newsRecyclerView?.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(tabView.context)
            // Listeners are wired only after all lookups are done, so the cards they attach to
            // already exist. setupGlanceClickListeners also applies the first card visibility
            // pass.
            setupGlanceClickListeners()
            setupSwipeToRefresh()
            setupShowMenuButton()
            isBound = true
        } catch (e: Exception) {
            Log.e(TAG, "bind: ${e.message}", e)
            // A bind failure goes to the host crash screen, unlike the other callbacks, which only
            // log.
            appHost.showCrashScreen(e, "DashboardTabController.bind")
        }
    }

    override fun onTabSelected() {
        try {
            refreshDashboard()
        } catch (e: Exception) {
            Log.e(TAG, "onTabSelected: ${e.message}", e)
            AppLogger.error(TAG, "onTabSelected: ${e.message}")
        }
    }

    override fun onConfigRefreshed() {
        try {
            refreshDashboard()
        } catch (e: Exception) {
            Log.e(TAG, "onConfigRefreshed: ${e.message}", e)
            AppLogger.error(TAG, "onConfigRefreshed: ${e.message}")
        }
    }

    @SuppressLint("SetTextI18n")
    fun refreshDashboard() {
        // The note count is read outside the main try. If the repository throws, the count becomes
        // 0 and the rest of the refresh still runs, instead of everything falling back to
        // placeholders.
        val totalNotes = try {
            localNotesRepository.getAllNotes().size
        } catch (_: Exception) {
            0
        }

        try {
            val pendingCount = try {
                // A null id list counts as 0 pending, the same as an exception.
                pendingSyncRepository.getPendingIds()?.size ?: 0
            } catch (_: Exception) {
                0
            }

            // With 5 notes and 2 pending, this gives "Notes: 5 | Pending sync: 2" and "Pending: 2.
            // Use Notes tab to sync.". Each string goes to both the summary view and its glance
            // card.
            val notesLine = "Notes: $totalNotes | Pending sync: $pendingCount"
            val syncLine = "Pending: $pendingCount. Use Notes tab to sync."

            dashboardNotesSummary?.text = notesLine
            dashboardSyncStatus?.text = syncLine
            dashboardGlanceNotesStatus?.text = notesLine
            dashboardGlanceSyncStatus?.text = syncLine

            dashboardNetworkSummary?.text = getNetworkSummaryLine()

            dashboardAppInfo?.text = "Version 1.2.20 (21)"

            val themeLine = try {
                // An empty or blank theme id shows as "Default", and a preference read that throws
                // shows a dash.
                themeManagerPreferences.getSelectedThemeId().takeIf { it.isNotBlank() } ?: "Default"
            } catch (_: Exception) {
                "—"
            }
            dashboardThemeSummary?.text = themeLine
            dashboardGlanceThemeStatus?.text = themeLine

            // If the WiFi service is unavailable the line shows a dash. isWifiEnabled reports
            // whether the radio is on, not whether it is connected.
            val wm = appHost.appContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            val wifiLine = if (wm != null) {
                "WiFi: " + if (wm.isWifiEnabled) "On" else "Off"
            } else {
                "—"
            }
            dashboardWirelessSummary?.text = wifiLine

            val sites = try {
                savedSitesRepository.getAll()
            } catch (_: Exception) {
                emptyList()
            }
            // The last element in getAll's order is shown. For sites [A, B] the line is "Last: B",
            // and a null name shows a dash.
            val locationLine = if (sites.isEmpty()) {
                "No saved sites"
            } else {
                "Last: ${sites.lastOrNull()?.name ?: "—"}"
            }
            dashboardLocationSummary?.text = locationLine
            dashboardGlanceLocationStatus?.text = locationLine

            // The count covers every entry in voice_notes, subdirectories included. A missing
            // directory, or a null from listFiles, gives 0.
            val voiceDir = File(appHost.activity.filesDir, "voice_notes")
            val voiceCount = if (voiceDir.exists()) voiceDir.listFiles()?.size ?: 0 else 0
            val voiceLine = "Saved recordings: $voiceCount"
            dashboardVoiceNoteSummary?.text = voiceLine
            dashboardGlanceVoiceStatus?.text = voiceLine

            // The USB count is the size of the device map. A missing service gives 0, and so does
            // any exception from the read.
            val usbMgr = appHost.activity.getSystemService(Context.USB_SERVICE) as? UsbManager
            val usbDevices = try {
                usbMgr?.deviceList?.size ?: 0
            } catch (_: Exception) {
                0
            }
            val tier = try { featureLockPreferences.callerTier } catch (_: Exception) { "—" }
            val unlocked = try { featureLockPreferences.isUnlocked } catch (_: Exception) { false }
            // With tier "pro", unlocked, and one attached device, this gives "Tier: pro · Unlocked
            // · USB: 1". Each part falls back on its own if its preference read throws.
            val orchLine = "Tier: " + tier + " · " + (if (unlocked) "Unlocked" else "Locked") + " · USB: " + usbDevices
            dashboardGlanceOrchestratorStatus?.text = orchLine

            // Visibility is recomputed on every refresh, so a change to a host feature flag shows
            // up without binding again.
            updateGlanceCardVisibility()
        } catch (e: Exception) {
            Log.e(TAG, "refreshDashboard: ${e.message}", e)
            AppLogger.error(TAG, "refreshDashboard: ${e.message}")
            appHost.sendLog("refreshDashboard error: ${e.message}", "error")
            // Any exception not caught by the inner fallbacks lands here. It resets all fourteen
            // text views to dashes, including lines already written earlier in this pass.
            clearDashboardToPlaceholders()
        }
    }

    /**
     * Each call launches a new coroutine on the host lifecycle scope. The view updates run on Main
     * and only the HTTP exchange moves to IO.
     */
    fun loadAppNewsIfNeeded() {
        appHost.hostLifecycleScope.launch(Dispatchers.Main) {
            try {
                try {
                    // The loading text is shown and the list hidden before the request, so stale
                    // items are not visible while the fetch runs.
                    newsText?.text = "Loading..."
                    newsText?.visibility = View.VISIBLE
                    newsRecyclerView?.visibility = View.GONE

                    // The IO block never throws to the caller: every failure path returns an empty
                    // list with a message. The message is empty only when items were parsed, so
                    // the UI code below branches on items alone.
                    val (items, errorMessage) = withContext<Pair<List<AppNewsItem>, String>>(Dispatchers.IO) {
                        try {
                            val url = URL(appHost.apiBaseUrl + "/get_app_news.php")
                            val conn = url.openConnection() as HttpURLConnection
                            try {
                                conn.requestMethod = "GET"
                                conn.connectTimeout = 10000
                                conn.readTimeout = 15000
                                val code = conn.responseCode
                                // Only a 2xx response has its body read. Any other code, or a
                                // blank body, takes the "Could not load updates." branch.
                                val ok = code in 200..299
                                val resp = if (ok) conn.inputStream.bufferedReader().readText() else ""
                                if (ok && resp.isNotBlank()) {
                                    val json = JSONObject(resp)
                                    // A missing "success" key counts as false.
                                    if (!json.optBoolean("success", false)) {
                                        appHost.sendLog("Dashboard: get_app_news success=false", "warning")
                                        return@withContext Pair(emptyList(), "Could not load updates.")
                                    }
                                    // A successful response without an "items" array is treated
                                    // the same as an empty array.
                                    val arr = json.optJSONArray("items") ?: return@withContext Pair(emptyList(), "No updates yet.")
                                    val list = mutableListOf<AppNewsItem>()
                                    for (i in 0 until arr.length()) {
                                        // Entries that are not JSON objects are skipped, and
                                        // missing fields become empty strings. For items
                                        // [{"title":"A"}, 3], the result is one item with date "",
                                        // title "A" and body "".
                                        val o = arr.optJSONObject(i) ?: continue
                                        list.add(AppNewsItem(o.optString("date", ""), o.optString("title", ""), o.optString("body", "")))
                                    }
                                    Pair(list, if (list.isEmpty()) "No updates yet." else "")
                                } else {
                                    appHost.sendLog("Dashboard: get_app_news failed HTTP $code or empty body", "warning")
                                    Pair(emptyList(), "Could not load updates.")
                                }
                            } finally {
                                // Runs on every path out of the try, including the early
                                // return@withContext exits.
                                conn.disconnect()
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, "loadAppNewsIfNeeded IO", e)
                            appHost.sendLog("Dashboard: app news load error: ${e.message}", "error")
                            Pair(emptyList(), "Could not load updates.")
                        }
                    }

                    if (items.isNotEmpty()) {
                        appNewsAdapter?.updateList(items)
                        newsText?.visibility = View.GONE
                        newsRecyclerView?.visibility = View.VISIBLE
                        AppLogger.info(TAG, "App news loaded: ${items.size} items")
                    } else {
                        newsText?.text = errorMessage
                        newsText?.visibility = View.VISIBLE
                        newsRecyclerView?.visibility = View.GONE
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.e(TAG, "loadAppNewsIfNeeded UI", e)
                    appHost.sendLog("Dashboard: app news UI error: ${e.message}", "error")
                    // Each fallback has its own try, so a failed text update does not stop the
                    // toast, and the reverse.
                    try {
                        newsText?.text = appHost.activity.getString(R.string.error_refresh_failed)
                        newsText?.visibility = View.VISIBLE
                        newsRecyclerView?.visibility = View.GONE
                    } catch (_: Exception) { }
                    try {
                        Toast.makeText(appHost.appContext, appHost.activity.getString(R.string.error_refresh_failed), Toast.LENGTH_SHORT).show()
                    } catch (_: Exception) { }
                }
            } finally {
                // The swipe spinner is stopped whether the load succeeded, failed or was
                // cancelled.
                dashboardSwipeRefresh?.isRefreshing = false
            }
        }
    }

    private fun setupSwipeToRefresh() {
        // The refresh runs synchronously inside the listener, so the finally stops the spinner as
        // soon as refreshDashboard returns.
        dashboardSwipeRefresh?.setOnRefreshListener {
            try {
                refreshDashboard()
            } catch (e: Exception) {
                Log.e(TAG, "swipeRefresh: ${e.message}", e)
            } finally {
                dashboardSwipeRefresh?.isRefreshing = false
            }
        }
    }

    private fun setupShowMenuButton() {
        dashboardShowMenuBtn?.setOnClickListener {
            try {
                appHost.showMainMenu()
            } catch (e: Exception) {
                Log.e(TAG, "showMenuBtn: ${e.message}", e)
            }
        }
    }

    /**
     * The tab ids must match the ids the host navigates by. The Notes and Sync cards both open
     * "notesTab".
     */
    private fun setupGlanceClickListeners() {
        try {
            dashboardGlanceNotes?.setOnClickListener { appHost.navigateToTabId("notesTab") }
            dashboardGlanceTheme?.setOnClickListener { appHost.navigateToTabId("featureXTab") }
            dashboardGlanceOrchestrator?.setOnClickListener { appHost.navigateToTabId("orchestratorTab") }
            dashboardGlanceLocation?.setOnClickListener { appHost.navigateToTabId("locationTab") }
            dashboardGlanceVoice?.setOnClickListener { appHost.navigateToTabId("featureYTab") }
            dashboardGlanceSync?.setOnClickListener { appHost.navigateToTabId("notesTab") }
            updateGlanceCardVisibility()
        } catch (e: Exception) {
            Log.e(TAG, "setupGlanceClickListeners: ${e.message}", e)
        }
    }

    /**
     * Each card is paired with its feature key. The sync card uses "notes", so it appears and
     * disappears together with the notes card.
     */
    private fun updateGlanceCardVisibility() {
        data class GlanceEntry(val card: CardView?, val feature: String)

        try {
            val entries = listOf(
                GlanceEntry(dashboardGlanceNotes, "notes"),
                GlanceEntry(dashboardGlanceTheme, "theme"),
                GlanceEntry(dashboardGlanceOrchestrator, "orchestrator"),
                GlanceEntry(dashboardGlanceLocation, "location"),
                GlanceEntry(dashboardGlanceVoice, "voiceNote"),
                GlanceEntry(dashboardGlanceSync, "notes")
            )
            /**
             * Cards for disabled features are set to GONE, not INVISIBLE, so they take no space in
             * the grid.
             */
            entries.forEach { entry ->
                entry.card?.visibility = if (appHost.isFeatureEnabled(entry.feature)) View.VISIBLE else View.GONE
            }
            /**
             * A null card counts as not visible. If every card is hidden or missing, the whole
             * grid is hidden so no empty container remains.
             */
            val anyVisible = entries.any { it.card?.visibility == View.VISIBLE }
            dashboardGlanceGrid?.visibility = if (anyVisible) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            Log.e(TAG, "updateGlanceCardVisibility: ${e.message}", e)
        }
    }

    private fun getNetworkSummaryLine(): String {
        // A missing connectivity service gives a dash. No active network, or no capabilities for
        // it, gives "Offline".
        val cm = appHost.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return "—"
        val net = cm.activeNetwork ?: return "Offline"
        val caps = cm.getNetworkCapabilities(net) ?: return "Offline"
        // The first matching transport in this order names the line, and a network with none of
        // these four transports shows "Other". The Wi‑Fi label uses a non-breaking hyphen so it
        // does not split across lines.
        val transport = when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "Wi\u2011Fi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Cellular"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> "Bluetooth"
            else -> "Other"
        }
        val online = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        val validated = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // Internet plus validated gives "Wi‑Fi · Online", and internet without validation gives
        // "Cellular · Limited". Without internet capability only the transport name is shown, for
        // example "Ethernet".
        return when {
            online && validated -> "$transport · Online"
            online -> "$transport · Limited"
            else -> transport
        }
    }

    @SuppressLint("SetTextI18n")
    private fun clearDashboardToPlaceholders() {
        try {
            dashboardNotesSummary?.text = "—"
            dashboardSyncStatus?.text = "—"
            dashboardNetworkSummary?.text = "—"
            dashboardAppInfo?.text = "—"
            dashboardThemeSummary?.text = "—"
            dashboardWirelessSummary?.text = "—"
            dashboardLocationSummary?.text = "—"
            dashboardVoiceNoteSummary?.text = "—"
            dashboardGlanceNotesStatus?.text = "—"
            dashboardGlanceThemeStatus?.text = "—"
            dashboardGlanceOrchestratorStatus?.text = "—"
            dashboardGlanceLocationStatus?.text = "—"
            dashboardGlanceVoiceStatus?.text = "—"
            dashboardGlanceSyncStatus?.text = "—"
        } catch (_: Exception) { }
    }
}
