/*
 * Drives the home tab: bind looks up the tab's views once, then fills them with a status line,
 * quick-link buttons, collapsible sections, per-section policies and a news list. News is loaded
 * cache-first: loadAppNewsIfNeeded shows the list saved in SharedPreferences at once, then fetches
 * get_app_news.php on the IO dispatcher inside this class's main-thread scope. It stores any
 * non-empty result and shows either the list or a message. Quick links come from
 * setQuickLinksConfig or a built-in default set and are rebuilt from scratch on every apply.
 * onConfigRefreshed does nothing until bind has succeeded, and onDestroy cancels the scope and
 * destroys the WebView.
 */
package com.fendalin.captureapp.tabs

import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.color.MaterialColors
import com.fendalin.captureapp.R
import com.fendalin.captureapp.config.FttApiBase
import com.fendalin.captureapp.config.FttConfigApiClient.HomeQuickLinkItem
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.home.AppNewsAdapter
import com.fendalin.captureapp.home.AppNewsItem
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.host.TabController
import com.fendalin.captureapp.logging.ActivityLogger
import com.fendalin.captureapp.policy.SectionPolicyApplier
import com.fendalin.captureapp.policy.SectionPolicyPreferences
import com.fendalin.captureapp.settings.FeatureLockPreferences
import com.fendalin.captureapp.theme.ThemeManagerPreferences
import com.fendalin.captureapp.ui.ExpandableSectionHelper
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Home tab controller.
 *
 * Owns everything inside the home tab's layout.
 * All views are found from the inflated tab view, not from the activity directly.
 *
 * Cross-tab navigation is done via [AppHost.navigateToTabId].
 * Nothing from this class touches other tabs' views.
 */
class HomeTabController(private val appHost: AppHost) : TabController {

    // ----------------------------------------------------------------
    // Scope & jobs
    // ----------------------------------------------------------------

    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * The one news load in flight; each new load cancels it first, so a stale response can never
     * overwrite a newer one.
     */
    private var newsJob: Job? = null

    // ----------------------------------------------------------------
    // Views (set in bind())
    // ----------------------------------------------------------------

    private var boundTabView: View? = null
    /**
     * These are all null until bind runs, so every UI write below uses safe calls and becomes a
     * no-op on an unbound controller. homeHtmlWebView is the exception: it is created lazily by
     * showHtmlInWebView, not looked up.
     */
    private var homeSwipeRefresh: SwipeRefreshLayout? = null
    private var homeStatusText: TextView? = null
    private var homeNewsText: TextView? = null
    private var homeNewsRecyclerView: RecyclerView? = null
    private var homeQuickLinksContainer: ViewGroup? = null
    private var homeStatusSectionHeader: View? = null
    private var homeStatusExpandableContent: View? = null
    private var homeGettingStartedSectionHeader: View? = null
    private var homeGettingStartedExpandableContent: View? = null
    private var homeNewsTitle: View? = null
    private var homeNewsSectionContent: View? = null
    private var homeConfirmExitSwitch: Switch? = null
    private var homeHtmlWebView: WebView? = null

    /**
     * Created in bind with an empty list and filled later from the cache or the network.
     */
    private var appNewsAdapter: AppNewsAdapter? = null
    /**
     * An empty list here means the defaults in DEFAULT_QUICK_LINKS are shown instead.
     */
    private var quickLinksList: List<HomeQuickLinkItem> = emptyList()
    /**
     * Kept within 1..4 by setQuickLinksConfig and clamped again when the buttons are built.
     */
    private var quickLinksColumns: Int = 1

    /**
     * Guards bind against running twice; it is set only after all views are found and the setup
     * steps have run.
     */
    private var bound = false

    override val isBound: Boolean get() = bound

    /**
     * Public, so the host can also change the flag that bind and onConfigRefreshed check.
     */
    fun setBound(value: Boolean) { bound = value }

    // ----------------------------------------------------------------
    // TabController lifecycle
    // ----------------------------------------------------------------

    override fun bind(tabView: View) {
        try {
            // A second bind on the same controller is ignored, so views and listeners are never
            // wired twice.
            if (isBound) return

            homeSwipeRefresh = tabView.findViewById(R.id.homeSwipeRefresh)
            homeStatusText = tabView.findViewById(R.id.homeStatusText)
            homeNewsText = tabView.findViewById(R.id.homeNewsText)
            homeNewsRecyclerView = tabView.findViewById(R.id.homeNewsRecyclerView)
            homeQuickLinksContainer = tabView.findViewById(R.id.homeQuickLinksContainer)
            homeStatusSectionHeader = tabView.findViewById(R.id.homeStatusSectionHeader)
            homeStatusExpandableContent = tabView.findViewById(R.id.homeStatusExpandableContent)
            homeGettingStartedSectionHeader = tabView.findViewById(R.id.homeGettingStartedSectionHeader)
            homeGettingStartedExpandableContent = tabView.findViewById(R.id.homeGettingStartedExpandableContent)
            homeNewsTitle = tabView.findViewById(R.id.homeNewsTitle)
            homeNewsSectionContent = tabView.findViewById(R.id.homeNewsSectionContent)
            homeConfirmExitSwitch = tabView.findViewById(R.id.homeConfirmExitSwitch)

            // The adapter and layout manager must be attached before loadAppNewsIfNeeded runs,
            // because the cache is pushed into this adapter immediately.
            appNewsAdapter = AppNewsAdapter(emptyList())
            homeNewsRecyclerView?.adapter = appNewsAdapter
            homeNewsRecyclerView?.layoutManager = LinearLayoutManager(tabView.context)

            // Section headers and quick links are set up before the status text and news load, so
            // later failures in those calls leave the layout already wired.
            setupHomeSwipeRefresh()
            setupHomeExpandCollapse(tabView)
            setupHomeQuickLinks()
            updateHomeStatusText()

            // Store a reference to the tab view so we can re-apply policies later
            boundTabView = tabView

            // Marked bound before the first news load, so onConfigRefreshed can act as soon as
            // bind returns.
            setBound(true)
            loadAppNewsIfNeeded()
        } catch (e: Exception) {
            // Unlike the other hooks, a failure in bind is escalated to the host's crash screen
            // rather than only logged.
            android.util.Log.e(TAG, "bind: ${e.message}", e)
            AppLogger.error(TAG, "bind: ${e.message}")
            appHost.showCrashScreen(e, "HomeTabController.bind")
        }
    }

    /**
     * Runs on every selection of the tab. With no bound view, policies are skipped and the status
     * write is a no-op, but the news fetch still runs.
     */
    override fun onTabSelected() {
        try {
            ActivityLogger.trackOpen(appHost.appContext, "homeTab")
            // Wrapped separately so that a policy failure is logged while the status text and news
            // still refresh.
            try {
                applySectionPolicies()
            } catch (e: Exception) {
                AppLogger.error(TAG, "applySectionPolicies: ${e.message}")
            }
            updateHomeStatusText()
            loadAppNewsIfNeeded()
        } catch (e: Exception) {
            android.util.Log.e(TAG, "onTabSelected: ${e.message}", e)
            AppLogger.error(TAG, "onTabSelected: ${e.message}")
        }
    }

    /**
     * Reapplies section policies and rebuilds the quick links after new config arrives; it does
     * not reload news.
     */
    override fun onConfigRefreshed() {
        try {
            if (!isBound) return
            try {
                applySectionPolicies()
            } catch (e: Exception) {
                AppLogger.error(TAG, "applySectionPolicies: ${e.message}")
            }
            applyHomeQuickLinks()
        } catch (e: Exception) {
            android.util.Log.e(TAG, "onConfigRefreshed: ${e.message}", e)
            AppLogger.error(TAG, "onConfigRefreshed: ${e.message}")
        }
    }

    /**
     * newsJob is cancelled before the whole scope, and after scope.cancel no later launch on this
     * scope will run.
     */
    override fun onDestroy() {
        try {
            newsJob?.cancel()
            scope.cancel()
            // Destroying the WebView frees its resources; nulling the field means a later
            // showHtmlInWebView call would create a fresh one.
            homeHtmlWebView?.destroy()
            homeHtmlWebView = null
        } catch (e: Exception) {
            android.util.Log.e(TAG, "onDestroy: ${e.message}", e)
        }
    }

    // ----------------------------------------------------------------
    // Public API
    // ----------------------------------------------------------------

    fun setQuickLinksConfig(links: List<HomeQuickLinkItem>, columns: Int) {
        try {
            quickLinksList = links
            // Out-of-range counts are clamped, for example 0 becomes 1 and 7 becomes 4, before the
            // buttons are rebuilt right away.
            quickLinksColumns = columns.coerceIn(1, 4)
            applyHomeQuickLinks()
        } catch (e: Exception) {
            android.util.Log.e(TAG, "setQuickLinksConfig: ${e.message}", e)
            AppLogger.error(TAG, "setQuickLinksConfig: ${e.message}")
        }
    }

    /**
     * Shows server HTML (a locked tab's content block) at the top of the Home content. The WebView
     * is created on first use and reused; scripts stay off.
     */
    fun showHtmlInWebView(html: String) {
        try {
            // The WebView goes into the quick-links container's parent. If that container is not
            // yet bound or its parent is not a ViewGroup, the call silently does nothing.
            val column = homeQuickLinksContainer?.parent as? ViewGroup ?: return
            val webView = homeHtmlWebView ?: WebView(column.context).also {
                it.settings.javaScriptEnabled = false
                // Inserted at index 0, so it sits above every existing child of that column, at
                // full width and wrapping its content's height.
                column.addView(it, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                homeHtmlWebView = it
            }
            // A null base URL with inline data loads the string directly; repeat calls replace the
            // content in the same WebView.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
            webView.visibility = View.VISIBLE
        } catch (e: Exception) {
            android.util.Log.e(TAG, "showHtmlInWebView: ${e.message}", e)
            AppLogger.error(TAG, "showHtmlInWebView: ${e.message}")
        }
    }

    // ----------------------------------------------------------------
    // Home swipe refresh
    // ----------------------------------------------------------------

    private fun setupHomeSwipeRefresh() {
        try {
            // The refresh spinner is stopped in the news coroutine's finally block, not here. This
            // catch only covers errors thrown while starting the load.
            homeSwipeRefresh?.setOnRefreshListener {
                try {
                    AppLogger.info("Home", "Pull-to-refresh triggered")
                    appHost.sendLog("Home: refreshing app news", "info")
                    loadAppNewsIfNeeded()
                } catch (e: Exception) {
                    android.util.Log.e(TAG, "Home swipe refresh: ${e.message}", e)
                    AppLogger.error("Home", "swipe refresh: ${e.message}")
                    appHost.sendLog("Home: pull-to-refresh failed: ${e.message}", "error")
                    try {
                        Toast.makeText(appHost.appContext, appHost.activity.getString(R.string.error_refresh_failed), Toast.LENGTH_SHORT).show()
                    } catch (_: Exception) {}
                    // Stops the spinner itself, because a load that failed to start never reaches
                    // the coroutine's finally block.
                    homeSwipeRefresh?.let { it.isRefreshing = false }
                }
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "setupHomeSwipeRefresh: ${e.message}", e)
            AppLogger.error(TAG, "setupHomeSwipeRefresh: ${e.message}")
        }
    }

    // ----------------------------------------------------------------
    // Quick links
    // ----------------------------------------------------------------

    companion object {
        private const val TAG = "HomeTabController"

        /**
         * Fallback set used only when no config list was supplied; each entry names the tab id
         * that navigateToTabId opens on click.
         */
        private val DEFAULT_QUICK_LINKS = listOf(
            HomeQuickLinkItem("notes",   "Notes",   "📝", "notesTab",   true),
            HomeQuickLinkItem("network", "Network", "🌐", "networkTab", true),
            HomeQuickLinkItem("testing", "Testing", "🧪", "testingTab", true)
        )
    }

    /**
     * Currently just a guarded first call of applyHomeQuickLinks during bind.
     */
    private fun setupHomeQuickLinks() {
        try {
            applyHomeQuickLinks()
        } catch (e: Exception) {
            android.util.Log.e(TAG, "setupHomeQuickLinks: ${e.message}", e)
            AppLogger.error(TAG, "setupHomeQuickLinks: ${e.message}")
        }
    }

    /**
     * Each header/content pair is wired only if both views exist. The string keys passed to
     * bindExpandCollapse differ per section.
     */
    private fun setupHomeExpandCollapse(tabView: View) {
        try {
            val ctx = appHost.activity
            tabView.findViewById<View>(R.id.homeStatusSectionHeader)?.let { header ->
                tabView.findViewById<View>(R.id.homeStatusExpandableContent)?.let { content ->
                    ExpandableSectionHelper.bindExpandCollapse(ctx, "home_status_section", content, header, null, ctx.getString(R.string.site_timer_expand), ctx.getString(R.string.site_timer_collapse))
                }
            }
            tabView.findViewById<View>(R.id.homeGettingStartedSectionHeader)?.let { header ->
                tabView.findViewById<View>(R.id.homeGettingStartedExpandableContent)?.let { content ->
                    ExpandableSectionHelper.bindExpandCollapse(ctx, "home_getting_started_section", content, header, null, ctx.getString(R.string.site_timer_expand), ctx.getString(R.string.site_timer_collapse))
                }
            }
            tabView.findViewById<View>(R.id.homeNewsTitle)?.let { header ->
                tabView.findViewById<View>(R.id.homeNewsSectionContent)?.let { content ->
                    ExpandableSectionHelper.bindExpandCollapse(ctx, "home_news_section", content, header, null, ctx.getString(R.string.site_timer_expand), ctx.getString(R.string.site_timer_collapse))
                }
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "setupHomeExpandCollapse: ${e.message}", e)
            AppLogger.error(TAG, "setupHomeExpandCollapse: ${e.message}")
        }
    }

    /**
     * Rebuilds every button from scratch on each call, so calling it repeatedly never stacks
     * duplicates.
     */
    private fun applyHomeQuickLinks() {
        try {
            val container = homeQuickLinksContainer ?: return
            container.removeAllViews()
            // The enabled filter runs after the choice of list, so a non-empty config whose
            // entries are all disabled shows no buttons at all, not the defaults.
            val links = (if (quickLinksList.isEmpty()) DEFAULT_QUICK_LINKS else quickLinksList).filter { it.enabled }
            val dp1 = appHost.activity.resources.displayMetrics.density
            // Converts 6 dp to pixels; at density 2.0 this is 12 px, and each inner edge gets half
            // of it (6 px), so neighbours end up 12 px apart.
            val gapPx = (6 * dp1).toInt()
            val textSizeSp = 11f
            val fallbackPrimary = resolveThemeColor(com.google.android.material.R.attr.colorPrimary)
            val onPrimary = resolveThemeColor(com.google.android.material.R.attr.colorOnPrimary)
            val linkColorsRaw = intArrayOf(
                resolveThemeColor(R.attr.fttColorActionRefresh),
                resolveThemeColor(R.attr.fttColorActionAccess),
                resolveThemeColor(R.attr.fttColorActionApk)
            )
            // A theme lookup that returned 0 is replaced by the primary color, so no button is
            // tinted with a zero color value.
            val linkColors = linkColorsRaw.map { if (it == 0) fallbackPrimary else it }.toIntArray()

            // Label is "icon label" when an icon is set, otherwise just the label. Clicks go
            // through the host, so this tab never touches another tab's views.
            fun makeBtn(link: HomeQuickLinkItem, index: Int): Button {
                val btn = Button(appHost.activity)
                btn.text = if (link.icon.isNotEmpty()) "${link.icon} ${link.label}" else link.label
                btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp)
                btn.setTextColor(onPrimary)
                // Colors cycle through the three action colors by index: index 4 uses 4 % 3 = 1,
                // the second color.
                btn.backgroundTintList = ColorStateList.valueOf(linkColors[index % linkColors.size])
                btn.setOnClickListener {
                    try {
                        AppLogger.info("Home", "Quick link: ${link.label}")
                        appHost.navigateToTabId(link.tabId)
                    } catch (e: Exception) {
                        android.util.Log.e(TAG, "Home quick link ${link.label}: ${e.message}", e)
                        AppLogger.error("Home", "quick link: ${e.message}")
                    }
                }
                return btn
            }

            // With one column, buttons go straight into the container with equal weight; with
            // more, a vertical LinearLayout holds one horizontal row per chunk.
            val cols = quickLinksColumns.coerceIn(1, 4)
            if (cols <= 1) {
                links.forEachIndexed { i, link ->
                    val btn = makeBtn(link, i)
                    btn.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                        marginStart = if (i == 0) 0 else gapPx / 2
                        marginEnd   = if (i == links.size - 1) 0 else gapPx / 2
                    }
                    container.addView(btn)
                }
            } else {
                val vert = LinearLayout(appHost.activity)
                vert.orientation = LinearLayout.VERTICAL
                vert.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // For example, 5 links with 2 columns become rows [a,b], [c,d], [e]. The last
                // row's single button has weight 1, so it fills the whole row.
                links.chunked(cols).forEach { rowLinks ->
                    val row = LinearLayout(appHost.activity)
                    row.orientation = LinearLayout.HORIZONTAL
                    row.layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // Only rows after the first get a top margin, so there is no gap above the
                        // grid.
                        topMargin = if (vert.childCount == 0) 0 else gapPx / 2
                    }
                    rowLinks.forEachIndexed { i, link ->
                        val idx = links.indexOf(link)
                        val btn = makeBtn(link, idx)
                        btn.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                            marginStart = if (i == 0) 0 else gapPx / 2
                            marginEnd   = if (i == rowLinks.size - 1) 0 else gapPx / 2
                        }
                        row.addView(btn)
                    }
                    vert.addView(row)
                }
                container.addView(vert)
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "applyHomeQuickLinks: ${e.message}", e)
            AppLogger.error(TAG, "applyHomeQuickLinks: ${e.message}")
        }
    }

    /**
     * Resolves a color in order: a theme-manager saved color if that theme is active and colors
     * are saved, then the activity theme attribute, then Material colorPrimary with 0 as the last
     * default.
     */
    private fun resolveThemeColor(attrResId: Int): Int {
        try {
            val themeMgr = ThemeManagerPreferences(appHost.activity)
            if (themeMgr.hasThemeManagerThemeActive() && themeMgr.hasSavedColors()) {
                val saved = themeMgr.getAllSavedColors()
                // Maps the primary and the three action attrs to "accent", and the on-primary and
                // text attrs to "text". The muted attrs use "text_muted", or "text" when it is
                // missing. Any other attr, or a missing key, falls through to the theme lookup.
                val mapped = when (attrResId) {
                    com.google.android.material.R.attr.colorPrimary,
                    R.attr.fttColorActionRefresh, R.attr.fttColorActionAccess, R.attr.fttColorActionApk -> saved["accent"]
                    com.google.android.material.R.attr.colorOnPrimary,
                    com.google.android.material.R.attr.colorOnSurface,
                    android.R.attr.textColorPrimary -> saved["text"]
                    android.R.attr.textColorSecondary, R.attr.fttColorMuted -> saved["text_muted"] ?: saved["text"]
                    else -> null
                }
                if (mapped != null) return mapped
            }
        } catch (_: Exception) {}
        val tv = TypedValue()
        val resolved = appHost.activity.theme.resolveAttribute(attrResId, tv, true)
        if (resolved) {
            // An attribute that points at a color resource has a nonzero resourceId and is read
            // through ContextCompat; an inline color literal is read from data.
            return if (tv.resourceId != 0) ContextCompat.getColor(appHost.activity, tv.resourceId) else tv.data
        }
        return MaterialColors.getColor(appHost.activity, com.google.android.material.R.attr.colorPrimary, 0)
    }

    /**
     * Needs the view stored by bind; before that it returns without doing anything.
     */
    private fun applySectionPolicies() {
        val tabView = boundTabView ?: return
        val ctx = tabView.context
        val tier = appHost.callerTier()
        val sectionMap = mapOf(
            "homeStatus" to R.id.sectionHomeStatus,
            "homeWifi" to R.id.sectionHomeWifi,
            "homeDeviceInfo" to R.id.sectionHomeDeviceInfo,
            "homeQuickActions" to R.id.sectionHomeQuickActions,
            "homeAppNews" to R.id.sectionHomeAppNews
        )
        // Each section id maps to a card. Missing cards are skipped, a stored policy is applied
        // with the caller's tier, and no stored policy resets the card.
        sectionMap.forEach { (sectionId, cardViewId) ->
            val cardView = tabView.findViewById<View>(cardViewId) ?: return@forEach
            val policy = SectionPolicyPreferences.get(ctx, "homeTab", sectionId)
            if (policy == null) {
                SectionPolicyApplier.reset(cardView)
            } else {
                SectionPolicyApplier.apply(ctx, cardView, policy, tier)
            }
        }
    }

    // ----------------------------------------------------------------
    // Home status text
    // ----------------------------------------------------------------

    /**
     * Update the Home status text with current API URL and token state.
     */
    fun updateHomeStatusText() {
        homeStatusText?.let { tv ->
            tv.text = try {
                // A 52-character URL shows as its first 40 characters plus "…"; a blank URL shows
                // as "—".
                val apiUrl = FttApiBase.getApiBaseUrl(appHost.appContext)
                val apiShort = if (apiUrl.isBlank()) "—" else apiUrl
                // A token counts as set only if it is non-empty after trimming. Any exception
                // while building the line falls back to "—".
                val tokenStatus = if (FeatureLockPreferences(appHost.appContext).lastValidToken?.trim()?.isNotEmpty() == true) "Token set" else "No token"
                "$tokenStatus · API: ${if (apiShort == "—") "—" else apiShort.take(40) + if (apiShort.length > 40) "…" else ""}"
            } catch (_: Exception) { "—" }
        }
    }

    // ----------------------------------------------------------------
    // App news RecyclerView
    // ----------------------------------------------------------------

    private fun loadAppNewsIfNeeded() {
        // Show cached data immediately, then fetch fresh data
        val cached = loadNewsCache()
        // Cached items are shown at once, so the list is visible while the network request runs.
        if (cached.isNotEmpty()) {
            try {
                appNewsAdapter?.updateList(cached)
                homeNewsText?.visibility = View.GONE
                homeNewsRecyclerView?.visibility = View.VISIBLE
            } catch (e: Exception) {
                android.util.Log.e(TAG, "loadAppNewsIfNeeded cache display: ${e.message}", e)
            }
        }

        // Cancelling here makes the older coroutine end with CancellationException, which the
        // catch below ignores; its finally block still stops the spinner.
        newsJob?.cancel()
        newsJob = scope.launch {
            try {
                // "Loading..." only replaces the view when there was no cache to show.
                if (cached.isEmpty()) {
                    homeNewsText?.text = "Loading..."
                    homeNewsText?.visibility = View.VISIBLE
                    homeNewsRecyclerView?.visibility = View.GONE
                }
                // The network work runs on the IO dispatcher and returns the items plus the
                // message to show when they are empty; the rest runs back on the main thread.
                val (items, emptyMessage) = withContext(Dispatchers.IO) {
                    try {
                        val base = FttApiBase.getApiBaseUrl(appHost.appContext)
                        val url = URL("$base/get_app_news.php")
                        val conn = url.openConnection() as HttpURLConnection
                        try {
                            conn.requestMethod = "GET"
                            // Connect timeout is 10 s and read timeout 15 s. Hitting either
                            // throws, and the catch below turns that into "Could not load
                            // updates.".
                            conn.connectTimeout = 10_000
                            conn.readTimeout = 15_000
                            val code = conn.responseCode
                            val body = if (code in 200..299) conn.inputStream.bufferedReader().readText() else ""
                            // The body is read only for 2xx codes, so a non-2xx status and an
                            // empty 2xx body produce the same failure message.
                            if (code !in 200..299 || body.isBlank()) {
                                appHost.sendLog("Home: get_app_news failed HTTP $code or empty body", "warning")
                                return@withContext Pair(emptyList<AppNewsItem>(), "Could not load updates.")
                            }
                            val json = JSONObject(body)
                            val success = json.optBoolean("success", false)
                            if (!success) {
                                appHost.sendLog("Home: get_app_news success=false", "warning")
                                return@withContext Pair(emptyList<AppNewsItem>(), "Could not load updates.")
                            }
                            // A response without an "items" array counts as no news, not as an
                            // error.
                            val arr = json.optJSONArray("items") ?: return@withContext Pair(emptyList<AppNewsItem>(), "No updates yet.")
                            val list = ArrayList<AppNewsItem>()
                            for (i in 0 until arr.length()) {
                                // Entries that are not objects are skipped, and missing fields
                                // become empty strings.
                                val obj = arr.optJSONObject(i) ?: continue
                                list.add(AppNewsItem(
                                    date = obj.optString("date", ""),
                                    title = obj.optString("title", ""),
                                    body = obj.optString("body", "")
                                ))
                            }
                            // The message is empty when items exist, because it is shown only for
                            // an empty list.
                            Pair(list, if (list.isEmpty()) "No updates yet." else "")
                        } finally {
                            // The connection is released on every path, including early returns
                            // and exceptions.
                            conn.disconnect()
                        }
                    } catch (e: Exception) {
                        android.util.Log.e(TAG, "loadAppNewsIfNeeded IO", e)
                        appHost.sendLog("Home: app news load error: ${e.message}", "error")
                        Pair(emptyList<AppNewsItem>(), "Could not load updates.")
                    }
                }
                // Only a non-empty result is cached. An empty or failed result hides the list,
                // including a cached list shown earlier, and shows the message.
                if (items.isNotEmpty()) {
                    saveNewsCache(items)
                    appNewsAdapter?.updateList(items)
                    homeNewsText?.visibility = View.GONE
                    homeNewsRecyclerView?.visibility = View.VISIBLE
                    AppLogger.info("Home", "App news loaded: ${items.size} items")
                } else {
                    homeNewsText?.text = emptyMessage
                    homeNewsText?.visibility = View.VISIBLE
                    homeNewsRecyclerView?.visibility = View.GONE
                }
            } catch (e: CancellationException) {
                // Superseded by a newer load; nothing to show
            } catch (e: Exception) {
                android.util.Log.e(TAG, "loadAppNewsIfNeeded UI", e)
                appHost.sendLog("Home: app news UI error: ${e.message}", "error")
                try {
                    // Reached for errors in the main-thread UI updates; the IO errors are already
                    // turned into a message inside withContext.
                    homeNewsText?.text = appHost.activity.getString(R.string.error_refresh_failed)
                    homeNewsText?.visibility = View.VISIBLE
                    homeNewsRecyclerView?.visibility = View.GONE
                } catch (_: Exception) {}
                try {
                    Toast.makeText(appHost.appContext, appHost.activity.getString(R.string.error_refresh_failed), Toast.LENGTH_SHORT).show()
                } catch (_: Exception) {}
            } finally {
                // Runs on success, failure and cancellation alike, so the pull-to-refresh spinner
                // always stops.
                homeSwipeRefresh?.isRefreshing = false
            }
        }
    }

    // ----------------------------------------------------------------
    // News cache
    // ----------------------------------------------------------------

    private fun saveNewsCache(items: List<AppNewsItem>) {
        try {
            // The cache is one JSON array string under "cached_app_news", and each save replaces
            // it whole.
            val prefs = appHost.appContext.getSharedPreferences("home_news_prefs", Context.MODE_PRIVATE)
            val arr = org.json.JSONArray()
            items.forEach { item ->
                val obj = org.json.JSONObject()
                obj.put("date", item.date)
                obj.put("title", item.title)
                obj.put("body", item.body)
                arr.put(obj)
            }
            // apply() writes to disk asynchronously, so a save failure after this point is not
            // reported to this catch.
            prefs.edit().putString("cached_app_news", arr.toString()).apply()
        } catch (e: Exception) {
            android.util.Log.e(TAG, "saveNewsCache: ${e.message}", e)
        }
    }

    /**
     * Mirrors saveNewsCache. A missing key or a malformed string yields an empty list, which makes
     * loadAppNewsIfNeeded show "Loading..." instead.
     */
    private fun loadNewsCache(): List<AppNewsItem> {
        try {
            val prefs = appHost.appContext.getSharedPreferences("home_news_prefs", Context.MODE_PRIVATE)
            val json = prefs.getString("cached_app_news", null) ?: return emptyList()
            val arr = org.json.JSONArray(json)
            val list = ArrayList<AppNewsItem>()
            for (i in 0 until arr.length()) {
                // Uses the same tolerant parsing as the network path: non-object entries are
                // skipped and missing fields become empty strings.
                val obj = arr.optJSONObject(i) ?: continue
                list.add(AppNewsItem(
                    date = obj.optString("date", ""),
                    title = obj.optString("title", ""),
                    body = obj.optString("body", "")
                ))
            }
            return list
        } catch (e: Exception) {
            android.util.Log.e(TAG, "loadNewsCache: ${e.message}", e)
            return emptyList()
        }
    }
}
