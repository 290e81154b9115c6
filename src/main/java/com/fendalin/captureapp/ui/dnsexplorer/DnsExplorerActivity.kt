/*
 * Runs DNS record lookups and WHOIS queries from one screen, with tabs for DNS, WHOIS and a
 * session history. onCreate binds every view and wires the listeners, so all other methods rely on
 * it having finished. The lookup button always calls performLookup, which picks DNS or WHOIS from
 * the selected tab position rather than from the button label that switchPanel sets. Both lookups
 * call DnsRunner on the IO dispatcher, then update views and the shared history list back on the
 * main thread, so that list is only ever changed on one thread.
 */
package com.fendalin.captureapp.ui.dnsexplorer

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.logging.ActivityLogger
import com.fendalin.captureapp.notes.LocalNotesRepository
import com.fendalin.captureapp.notes.QuickNoteBottomSheet
import com.fendalin.captureapp.settings.FeatureLockPreferences
import com.fendalin.captureapp.theme.FttThemedAppCompatActivity
import com.fendalin.captureapp.theme.FttToolbarHelper
import com.fendalin.captureapp.theme.ThemeManagerPreferences

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * DNS Explorer — DNS lookup and WHOIS.
 * 
 * Features:
 * - 8 DNS record types (A, AAAA, MX, TXT, CNAME, NS, SOA, PTR)
 * - Custom DNS server support
 * - WHOIS lookup
 * - Lookup history
 */
class DnsExplorerActivity : FttThemedAppCompatActivity() {

    /**
     * TAG is the log tag for every Log call here except those in setupQuickAddFab, which use their
     * own tag.
     */
    companion object {
        private const val TAG = "DnsExplorerActivity"
    }

    /**
     * Set when onCreate starts its setup and subtracted from the current time in onDestroy to
     * report how long the screen stayed open.
     */
    private var openedAtMs: Long = 0

    private lateinit var tabLayout: TabLayout
    private lateinit var domainInput: EditText
    private lateinit var customDnsInput: EditText
    private lateinit var recordTypeSpinner: Spinner
    private lateinit var lookupBtn: Button
    private lateinit var recycler: RecyclerView
    private lateinit var whoisOutput: TextView
    private lateinit var statusText: TextView
    private lateinit var dnsPanel: View
    private lateinit var whoisPanel: View
    /**
     * Initialised at declaration so the field is never unset, then replaced in onCreate before it
     * is attached to the recycler.
     */
    private var adapter = DnsResultAdapter()

    /**
     * The order matters: the spinner shows these strings by index, and performLookup maps the
     * selected position back into this list.
     */
    private val recordTypes = listOf("A", "AAAA", "MX", "TXT", "CNAME", "NS", "SOA", "PTR")
    /**
     * Newest entry first, capped at 50, held only in memory, so it is gone once the activity is
     * destroyed.
     */
    private val history = mutableListOf<String>()
    /**
     * Read once in onCreate; it both hides the WHOIS tab and makes performWhois return early.
     */
    private var whoisEnabled = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A failure anywhere in setup is logged and shown as a toast instead of crashing, and the
        // steps after the failing one do not run.
        try {
            setContentView(R.layout.activity_dns_explorer)
            openedAtMs = System.currentTimeMillis()
            ActivityLogger.trackOpen(this, "dnsExplorerTab")

            val lockPrefs = FeatureLockPreferences(this)
            try {
                // This has its own try block, so if the preference read fails whoisEnabled keeps
                // its default of true and setup goes on.
                whoisEnabled = lockPrefs.isTabFeatureEnabled("dnsExplorerTab", "allow_whois")
                setupQuickAddFab("DNS and WHOIS")
            } catch (e: Exception) { Log.e(TAG, "applyFeatureToggles: ${e.message}", e); ActivityLogger.trackError(this, "dnsExplorerTab", "applyFeatureToggles failed", e) }
            // The toolbar's navigation button closes the screen.
            val toolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.dnsToolbar); FttToolbarHelper.setup(this, toolbar, "DNS & Whois"); toolbar.setNavigationOnClickListener { finish() }
            tabLayout = findViewById(R.id.dnsTabLayout)
            domainInput = findViewById(R.id.dnsDomainInput)
            customDnsInput = findViewById(R.id.dnsCustomServer)
            recordTypeSpinner = findViewById(R.id.dnsRecordType)
            lookupBtn = findViewById(R.id.dnsLookupBtn)
            recycler = findViewById(R.id.dnsRecycler)
            whoisOutput = findViewById(R.id.dnsWhoisOutput)
            statusText = findViewById(R.id.dnsStatus)
            dnsPanel = findViewById(R.id.dnsPanelDns)
            whoisPanel = findViewById(R.id.dnsPanelWhois)

            // Setup spinner
            val spinnerAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, recordTypes)
            // Because the entries come straight from recordTypes, spinner position 2 is "MX" and
            // recordTypes[2] is also "MX".
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            recordTypeSpinner.adapter = spinnerAdapter

            // Setup recycler
            adapter = DnsResultAdapter()
            recycler.layoutManager = LinearLayoutManager(this)
            recycler.adapter = adapter

            // Tabs
            tabLayout.addTab(tabLayout.newTab().setText("DNS Lookup"))
            tabLayout.addTab(tabLayout.newTab().setText("WHOIS"))
            tabLayout.addTab(tabLayout.newTab().setText("History"))
            // Only the tab's view is hidden, so the History tab still sits at position 2 and the
            // position checks stay valid.
            if (!whoisEnabled) tabLayout.getTabAt(1)?.view?.visibility = View.GONE

            // This needs tabLayout, so it must come after the view is bound.
            applyTabThemeColors()

            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) { switchPanel(tab.position) }
                override fun onTabUnselected(t: TabLayout.Tab) {}
                override fun onTabReselected(t: TabLayout.Tab) {}
            })

            lookupBtn.setOnClickListener { performLookup() }
            // A long press copies the whole WHOIS output and returns true, which consumes the
            // event.
            whoisOutput.setOnLongClickListener { copyText(whoisOutput.text.toString()); true }

            // Initialize
            dnsPanel.visibility = View.VISIBLE
            whoisPanel.visibility = View.GONE

        } catch (e: Exception) {
            Log.e(TAG, "onCreate: ${e.message}", e)
            AppLogger.error(TAG, "onCreate: ${e.message}")
            android.widget.Toast.makeText(this, "DNS Explorer error: ${e.message}", android.widget.Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Hides all three panels, then shows the one at the given position, so exactly one panel is
     * visible after any tab change.
     */
    private fun switchPanel(position: Int) {
        dnsPanel.visibility = View.GONE
        whoisPanel.visibility = View.GONE
        val histPanel = findViewById<View>(R.id.dnsPanelHistory)
        histPanel.visibility = View.GONE

        when (position) {
            0 -> dnsPanel.visibility = View.VISIBLE
            1 -> {
                whoisPanel.visibility = View.VISIBLE
                lookupBtn.text = "WHOIS Lookup"
            }
            2 -> {
                histPanel.visibility = View.VISIBLE
                // Looks for a child tagged "histList"; when none is found, the panel itself is
                // used as the TextView.
                val tv = histPanel.findViewWithTag<TextView>("histList") ?: (histPanel as TextView)
                tv.text = history.joinToString("\n")
            }
        }
        // Every tab other than WHOIS puts the label back to "Lookup", even though the History tab
        // has no lookup of its own.
        if (position != 1) lookupBtn.text = "Lookup"
    }

    private fun performLookup() {
        try {
            val domain = domainInput.text.toString().trim()
            if (domain.isEmpty()) {
                Toast.makeText(this, "Enter a domain", Toast.LENGTH_SHORT).show()
                return
            }

            // When the WHOIS tab is selected, the domain goes to WHOIS and the spinner and custom
            // server fields are ignored.
            val isWhois = tabLayout.selectedTabPosition == 1

            if (isWhois) {
                performWhois(domain)
            } else {
                // A position outside the list, such as -1 when nothing is selected, falls back to
                // "A".
                val type = recordTypes.getOrElse(recordTypeSpinner.selectedItemPosition) { "A" }
                // Passed through even when blank; what a blank value means is left to DnsRunner.
                val customDns = customDnsInput.text.toString().trim()
                performDns(domain, type, customDns)
            }
        } catch (e: Exception) {
            Log.e(TAG, "performLookup: ${e.message}", e)
        }
    }

    private fun performDns(domain: String, type: String, customDns: String) {
        statusText.text = "Looking up $type records for $domain..."
        // Clears the old results right away so stale records are not shown while the new query
        // runs.
        adapter.update(emptyList())

        // The work runs off the main thread; lifecycleScope cancels the coroutine when the
        // activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val results = DnsRunner.lookup(domain, type, customDns)
                withContext(Dispatchers.Main) {
                    adapter.update(results)
                    statusText.text = "${results.size} record(s) for $domain ($type)"
                    // For example, "MX example.com → 2 records" is inserted at index 0, and when
                    // this makes the list 51 long, the oldest entry at the end is removed to bring
                    // it back to 50.
                    history.add(0, "$type $domain → ${results.size} records")
                    if (history.size > 50) history.removeAt(history.lastIndex)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    statusText.text = "Error: ${e.message}"
                    Log.e(TAG, "DNS lookup: ${e.message}", e)
                }
            }
        }
    }

    private fun performWhois(domain: String) {
        // This repeats the check behind the hidden tab, so WHOIS stays off even if position 1 is
        // somehow selected.
        if (!whoisEnabled) return
        whoisOutput.text = "Looking up WHOIS for $domain..."

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val result = DnsRunner.whois(domain)
                withContext(Dispatchers.Main) {
                    whoisOutput.text = result
                    history.add(0, "WHOIS $domain")
                    if (history.size > 50) history.removeAt(history.lastIndex)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // A failed WHOIS shows its error in place of the output and adds nothing to
                    // the history.
                    whoisOutput.text = "Error: ${e.message}"
                }
            }
        }
    }

    private fun copyText(text: String) {
        try {
            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // "dns" is only the clip's label; the copied content is the text argument.
            cm.setPrimaryClip(ClipData.newPlainText("dns", text))
            Toast.makeText(this, "Copied", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) { Log.e(TAG, "copy: ${e.message}", e) }
    }

/**
 * Re-style the DNS Explorer TabLayout using ThemeManagerPreferences tone
 * colors so it matches the rest of the app.
 * Uses resolveThemeColor() to get values from the active theme.
 */
private fun applyTabThemeColors() {
    // Each colour is taken from the first source in its chain that is not null. If accent finds
    // none, the method returns early and the tabs keep their default styling.
    try {
        val themeManager = ThemeManagerPreferences(this)
        val swatches = themeManager.getAllSavedColors()
        val accent = swatches["accent"]
            ?: swatches["text"]
            ?: resolveThemeColor(com.google.android.material.R.attr.colorOnSurface)
            ?: resolveThemeColor(com.google.android.material.R.attr.colorPrimary)
            ?: return
        // Muted text prefers the saved muted swatch, then the theme's muted attribute, and only
        // falls back to accent as the last choice.
        val muted = swatches["text_muted"]
            ?: resolveThemeColor(R.attr.fttColorMuted)
            ?: swatches["text"]
            ?: resolveThemeColor(com.google.android.material.R.attr.colorOnSurface)
            ?: accent
        tabLayout.setSelectedTabIndicatorColor(accent)
        // Unselected tab labels use the muted colour; the selected label and the indicator use the
        // accent colour.
        tabLayout.setTabTextColors(muted, accent)
    } catch (e: Exception) {
        Log.e(TAG, "applyTabThemeColors: ${e.message}", e)
        ActivityLogger.trackError(this, "dnsExplorerTab", "applyTabThemeColors failed", e)
    }
}

/**
 * Resolve a theme attribute to a concrete ColorInt. Falls back to null if
 * the attribute is not present in the active theme.
 */
private fun resolveThemeColor(attr: Int): Int? {
    val tv = TypedValue()
    // resolveRefs is true, so references are followed first: a nonzero resourceId means the colour
    // is looked up as a resource, and otherwise tv.data is taken as the colour value directly.
    return if (theme.resolveAttribute(attr, tv, true)) {
        if (tv.resourceId != 0) getColor(tv.resourceId) else tv.data
    } else null
}

    override fun onDestroy() {
        // The reported duration is in milliseconds; a logging failure is caught so super.onDestroy
        // still runs.
        try { ActivityLogger.trackClose(this, "dnsExplorerTab", System.currentTimeMillis() - openedAtMs) } catch (e: Exception) { Log.e(TAG, "onDestroy: ${e.message}", e) }
        super.onDestroy()
    }

    private fun setupQuickAddFab(tabTitle: String) {
        try {
            // A layout without the FAB silently skips this setup.
            val fab = findViewById<android.view.View?>(R.id.quickAddFab) ?: return
            val quickRepo = LocalNotesRepository(this)
            fab.setOnClickListener {
                try {
                    // The saved-note callback is a no-op, and the tab title is passed through as
                    // given.
                    QuickNoteBottomSheet.show(
                        this, quickRepo, onNoteSaved = {},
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
