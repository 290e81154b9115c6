/*
 * Shows a live list of log lines from one of two sources, chosen by tab: the device logcat through
 * LogcatReader, or a UDP syslog listener through SyslogServer. The start/stop button runs
 * startCurrent, which checks the per-tab feature toggles and starts the matching source. Each
 * source's callback posts its entries to a main-looper Handler, where they are filtered, appended
 * to SyslogAdapter and optionally scrolled into view. Switching tabs, pressing stop and destroying
 * the activity all go through stopAll, which shuts down and drops both sources, so at most one
 * runs at a time.
 */
package com.fendalin.captureapp.ui.syslog

import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.color.MaterialColors
import com.google.android.material.tabs.TabLayout
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.logging.ActivityLogger
import com.fendalin.captureapp.notes.LocalNotesRepository
import com.fendalin.captureapp.notes.QuickNoteBottomSheet
import com.fendalin.captureapp.settings.FeatureLockPreferences
import com.fendalin.captureapp.theme.FttThemedAppCompatActivity
import com.fendalin.captureapp.theme.FttToolbarHelper

class SyslogActivity : FttThemedAppCompatActivity() {

    private val TAG = "SyslogActivity"
    private lateinit var tabLayout: TabLayout
    private lateinit var recycler: RecyclerView
    private lateinit var statusText: TextView
    private lateinit var startStopBtn: Button
    private lateinit var clearBtn: Button
    private lateinit var autoScrollCheck: CheckBox
    private lateinit var filterInput: EditText
    private lateinit var portInput: EditText

    private var adapter = SyslogAdapter()
    /**
     * Each entry callback posts through this handler, so the adapter, status text and recycler are
     * touched only on the main thread, whichever thread invokes the callback.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Sources
    private var logcatReader: LogcatReader? = null
    private var syslogServer: SyslogServer? = null

    /**
     * Picks the button's action: true makes the next click call stopAll, false makes it call
     * startCurrent.
     */
    private var isRunning = false
    private var openedAtMs = 0L
    /**
     * Both toggles default to true and are overwritten from FeatureLockPreferences in onCreate; if
     * that read throws partway, any value not yet read stays true.
     */
    private var allowSyslogServer = true
    private var allowLogcat = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            setContentView(R.layout.activity_syslog)
            // Start time for the open duration reported by trackClose in onDestroy.
            openedAtMs = System.currentTimeMillis()
            ActivityLogger.trackOpen(this, "syslogTab")

            val features = FeatureLockPreferences(this)
            // Separate try so a failure reading the toggles or setting up the FAB is logged and
            // tracked while the rest of the screen still gets built.
            try {
                allowSyslogServer = features.isTabFeatureEnabled("syslogTab", "allow_syslog_server")
                allowLogcat = features.isTabFeatureEnabled("syslogTab", "allow_logcat")
                setupQuickAddFab("Syslog")
            } catch (e: Exception) {
                Log.e(TAG, "applyFeatureToggles: ${e.message}", e)
                ActivityLogger.trackError(this, "syslogTab", "applyFeatureToggles failed", e)
            }

            // A missing view makes the !! throw; the outer catch then logs it and shows a short
            // toast instead of crashing.
            val toolbar = findViewById<Toolbar>(R.id.syslogToolbar)!!
            FttToolbarHelper.setup(this, toolbar, "Syslog")
            toolbar.setNavigationOnClickListener { finish() }

            tabLayout = findViewById(R.id.syslogTabLayout)!!
            recycler = findViewById(R.id.syslogRecycler)!!
            statusText = findViewById(R.id.syslogStatus)!!
            startStopBtn = findViewById(R.id.syslogStartStop)!!
            clearBtn = findViewById(R.id.syslogClear)!!
            autoScrollCheck = findViewById(R.id.syslogAutoScroll)!!
            filterInput = findViewById(R.id.syslogFilter)!!
            portInput = findViewById(R.id.syslogPort)!!

            adapter = SyslogAdapter()
            recycler.layoutManager = LinearLayoutManager(this)
            recycler.adapter = adapter

            // Tab order defines the positions used everywhere else: 0 is Logcat and 1 is Syslog
            // Server. The first tab added is selected before the listener below exists, so
            // onTabSelected does not run for it.
            tabLayout.addTab(tabLayout.newTab().setText("Logcat"))
            tabLayout.addTab(tabLayout.newTab().setText("Syslog Server"))
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(t: TabLayout.Tab) {
                    // Any running source is stopped on a tab switch, so a source never keeps
                    // feeding the list under the other tab.
                    stopAll()
                    portInput.visibility = if (t.position == 1) View.VISIBLE else View.GONE
                    filterInput.hint = if (t.position == 0) "Tag filter (e.g. ActivityManager)" else "Source IP filter"
                    statusText.text = if (t.position == 0) "Logcat ready" else "Syslog server ready"
                }
                override fun onTabUnselected(t: TabLayout.Tab) {}
                override fun onTabReselected(t: TabLayout.Tab) {}
            })

            startStopBtn.setOnClickListener {
                if (isRunning) stopAll() else startCurrent()
            }
            clearBtn.setOnClickListener {
                // Only empties the list; a running source keeps adding entries afterwards.
                adapter.clear()
                statusText.text = "Cleared"
            }

            // Sets the initial tab-0 state by hand, because the listener was not fired for the
            // first selection; 514 is the default port shown when tab 1 is opened.
            portInput.visibility = View.GONE
            portInput.setText("514")
        } catch (e: Exception) {
            Log.e(TAG, "onCreate: ${e.message}", e)
            AppLogger.error(TAG, "onCreate: ${e.message}")
            Toast.makeText(this, "Syslog error: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun startCurrent() {
        try {
            val selected = tabLayout.selectedTabPosition
            // Any position other than 0 counts as the syslog tab. Example: with tab 1 selected and
            // allowSyslogServer false, the status says the server is disabled, and isRunning and
            // the button stay unchanged.
            if ((selected == 0 && !allowLogcat) || (selected != 0 && !allowSyslogServer)) {
                statusText.text = if (selected == 0) "Logcat is disabled" else "Syslog server is disabled"
                return
            }
            // isRunning and the red stop styling are set before the source starts; startSyslog
            // clears isRunning again if the server fails to start.
            isRunning = true
            startStopBtn.text = "⏹ Stop"
            startStopBtn.backgroundTintList =
                ColorStateList.valueOf(MaterialColors.getColor(startStopBtn, com.google.android.material.R.attr.colorError))
            if (selected == 0) startLogcat() else startSyslog()
        } catch (e: Exception) {
            Log.e(TAG, "startCurrent: ${e.message}", e)
            isRunning = false
        }
    }

    private fun startLogcat() {
        // The filter is read once at start, so editing it while running has no effect until the
        // next start.
        val filter = filterInput.text.toString().trim()
        logcatReader = LogcatReader { entry ->
            handler.post {
                try {
                    // An empty filter passes every entry; otherwise it is a case-insensitive
                    // substring match on tag or message, e.g. "activity" matches tag
                    // "ActivityManager".
                    if (filter.isEmpty() ||
                        entry.tag.contains(filter, ignoreCase = true) ||
                        entry.message.contains(filter, ignoreCase = true)) {
                        adapter.addEntry(entry)
                        statusText.text = "Logcat: ${adapter.itemCount} lines"
                        // itemCount - 1 is the index of the entry just appended.
                        if (autoScrollCheck.isChecked) recycler.scrollToPosition(adapter.itemCount - 1)
                    }
                } catch (e: Exception) { Log.e(TAG, "logcat post: ${e.message}", e) }
            }
        }
        logcatReader?.start()
        statusText.text = "Logcat running..."
        AppLogger.info(TAG, "Logcat started")
    }

    private fun startSyslog() {
        // Blank or non-numeric text falls back to 514, e.g. "abc" gives 514 and "1514" gives 1514.
        val port = portInput.text.toString().trim().toIntOrNull() ?: 514
        val filter = filterInput.text.toString().trim()
        syslogServer = SyslogServer { entry ->
            handler.post {
                try {
                    if (filter.isEmpty() ||
                        entry.tag.contains(filter, ignoreCase = true) ||
                        entry.message.contains(filter, ignoreCase = true)) {
                        adapter.addEntry(entry)
                        statusText.text = "Syslog: ${adapter.itemCount} messages (port $port)"
                        if (autoScrollCheck.isChecked) recycler.scrollToPosition(adapter.itemCount - 1)
                    }
                } catch (e: Exception) { Log.e(TAG, "syslog post: ${e.message}", e) }
            }
        }
        try {
            syslogServer?.start(port)
            statusText.text = "Syslog server listening on UDP port $port"
            AppLogger.info(TAG, "Syslog server started on port $port")
        } catch (e: Exception) {
            Log.e(TAG, "startSyslog: ${e.message}", e)
            statusText.text = "Error starting syslog server: ${e.message}"
            isRunning = false
            startStopBtn.text = "▶ Start"
        }
    }

    private fun stopAll() {
        try {
            // Each source is stopped and then nulled, so the next start builds a fresh instance;
            // the safe calls make this a no-op when nothing is running.
            logcatReader?.stop(); logcatReader = null
            syslogServer?.stop(); syslogServer = null
            isRunning = false
            startStopBtn.text = "▶ Start"
            // Restores the success tint that marks the button as a start action, undoing the error
            // tint set in startCurrent.
            startStopBtn.backgroundTintList =
                ColorStateList.valueOf(MaterialColors.getColor(startStopBtn, R.attr.fttColorSuccess))
            statusText.text = "Stopped"
            AppLogger.info(TAG, "Stopped")
        } catch (e: Exception) {
            Log.e(TAG, "stopAll: ${e.message}", e)
        }
    }

    override fun onDestroy() {
        // Reports how long the screen was open, in milliseconds since onCreate.
        try { ActivityLogger.trackClose(this, "syslogTab", System.currentTimeMillis() - openedAtMs) } catch (e: Exception) { Log.e(TAG, "onDestroy trackClose: ${e.message}", e) }
        super.onDestroy()
        // Stops whichever source is still active when the activity is destroyed.
        try { stopAll() } catch (e: Exception) { Log.e(TAG, "onDestroy: ${e.message}", e) }
    }

    private fun setupQuickAddFab(tabTitle: String) {
        try {
            // Layouts without a quickAddFab view skip FAB setup silently.
            val fab = findViewById<View?>(R.id.quickAddFab) ?: return
            val repo = LocalNotesRepository(this)
            fab.setOnClickListener {
                try {
                    QuickNoteBottomSheet.show(
                        this, repo, onNoteSaved = {},
                        tabTitle = tabTitle
                    )
                } catch (e: Exception) {
                    Log.e("FabSetup", "quickAddFab click: ${e.message}", e)
                }
            }
        } catch (e: Exception) {
            Log.e("FabSetup", "setupQuickAddFab: ${e.message}", e)
        }
    }
}
