/*
 * Lets the user file a report of one of three types and lists the reports the API returns for the
 * stored token. onCreate builds the ReportApiClient, wires the form and list, then triggers the
 * first load. Each network call runs on Dispatchers.IO inside the activity's main-thread scope,
 * and its result is applied to the views back on the main thread. A successful submit clears the
 * form and reloads the list through loadMyReports, which the refresh button and startup also use,
 * and onDestroy cancels the scope so late results are dropped.
 */
package com.fendalin.captureapp.report

import android.os.Bundle
import android.util.Log
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.settings.FeatureLockPreferences
import com.fendalin.captureapp.theme.FttThemedAppCompatActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Reports: submit new and list own. */
class ReportActivity : FttThemedAppCompatActivity() {

    /**
     * Nullable, so both coroutines fall into their "Not configured" branch when it was never set;
     * it is assigned only in onCreate.
     */
    private var reportClient: ReportApiClient? = null
    /**
     * The Main dispatcher lets code after withContext touch views; the plain Job is not a
     * supervisor, so each launch catches its own exceptions to keep one failure from cancelling
     * the whole scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + Job())
    private var adapter: ReportListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any exception during setup is logged and shown, then the activity finishes instead of
        // staying half built.
        try {
        setContentView(R.layout.activity_report)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Report"

        val apiToken = FeatureLockPreferences.getPreferredApiToken(this)
        // trimEnd strips only trailing slashes from the literal, so appending "/api" never
        // produces a double slash.
        val baseUrl = ("https://reports.example/tools/ftt".trimEnd('/') + "/api")
        reportClient = ReportApiClient(baseUrl, apiToken)

        val spinnerType: Spinner = findViewById(R.id.reportTypeSpinner)
        val titleInput: EditText = findViewById(R.id.reportTitleInput)
        val descInput: EditText = findViewById(R.id.reportDescriptionInput)
        val submitBtn: Button = findViewById(R.id.reportSubmitBtn)
        val refreshBtn: Button = findViewById(R.id.reportRefreshBtn)
        val listStatus: TextView = findViewById(R.id.reportListStatus)
        val listRecycler: RecyclerView = findViewById(R.id.reportListRecycler)

        // Starts empty; loadMyReports replaces the rows via updateList.
        adapter = ReportListAdapter(emptyList())
        listRecycler.layoutManager = LinearLayoutManager(this)
        listRecycler.adapter = adapter

        // These strings are sent verbatim as the report type.
        val types = listOf("issue", "request", "info")
        val spinnerAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, types)
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerType.adapter = spinnerAdapter

        submitBtn.setOnClickListener {
            val title = titleInput.text.toString().trim()
            val description = descInput.text.toString().trim()
            // Both fields are trimmed first, so whitespace-only input counts as empty and stops
            // the submit with a toast.
            if (title.isEmpty()) {
                Toast.makeText(this, "Enter a title", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (description.isEmpty()) {
                Toast.makeText(this, "Enter a description", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Falls back to "issue" when nothing is selected.
            val type = spinnerType.selectedItem?.toString() ?: "issue"
            // Disabled while the request runs to block duplicate submissions, and re-enabled once
            // a result or ordinary error arrives.
            submitBtn.isEnabled = false
            scope.launch {
                try {
                    val result = withContext(Dispatchers.IO) {
                        reportClient?.submitReport(type, title, description)
                    }
                    submitBtn.isEnabled = true
                    when (result) {
                        is ReportResult.Success -> {
                            Toast.makeText(this@ReportActivity, "Report submitted", Toast.LENGTH_SHORT).show()
                            titleInput.text.clear()
                            descInput.text.clear()
                            // Reloads so the new report shows up in the list.
                            loadMyReports(listStatus)
                        }
                        is ReportResult.Error -> Toast.makeText(this@ReportActivity, result.message, Toast.LENGTH_SHORT).show()
                        // A null result comes from the safe call when reportClient is absent.
                        null -> Toast.makeText(this@ReportActivity, "Not configured", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    // Cancellation is rethrown so a destroyed activity's coroutine ends quietly;
                    // the button then stays disabled.
                    if (e is CancellationException) throw e
                    Log.e(TAG, "submit: ${e.message}", e)
                    AppLogger.error("Report", "submit: ${e.message}")
                    submitBtn.isEnabled = true
                    Toast.makeText(this@ReportActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }

        refreshBtn.setOnClickListener { loadMyReports(listStatus) }
        loadMyReports(listStatus)
        } catch (e: Exception) {
            Log.e(TAG, "onCreate: ${e.message}", e)
            AppLogger.error("Report", "onCreate: ${e.message}")
            // Exceptions without a message fall back to their class name.
            val msg = e.message ?: e.javaClass.simpleName
            Toast.makeText(this, getString(R.string.error_activity_setup_failed, msg), Toast.LENGTH_LONG).show()
            finish()
        }
    }

    /**
     * Takes the status view as a parameter because it is local to onCreate. Each call launches its
     * own coroutine and earlier ones are not cancelled, so overlapping loads both update the list
     * and the last to finish wins.
     */
    private fun loadMyReports(listStatus: TextView) {
        listStatus.text = "Loading…"
        scope.launch {
            try {
                val result = withContext(Dispatchers.IO) {
                    reportClient?.getMyReports()
                }
                when (result) {
                    is ReportResult.Success -> {
                        adapter?.updateList(result.data)
                        listStatus.text = "${result.data.size} report(s)"
                    }
                    is ReportResult.Error -> {
                        listStatus.text = result.message
                        // Clearing on failure keeps stale rows from showing beside an error
                        // message.
                        adapter?.updateList(emptyList())
                    }
                    null -> {
                        listStatus.text = "Not configured"
                        adapter?.updateList(emptyList())
                    }
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.e(TAG, "loadMyReports: ${e.message}", e)
                AppLogger.error("Report", "loadMyReports: ${e.message}")
                listStatus.text = "Error: ${e.message}"
                adapter?.updateList(emptyList())
            }
        }
    }

    /**
     * The up arrow simply finishes, returning to whichever activity started this one.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onDestroy() {
        // Cancelled before super so results arriving after destruction are discarded rather than
        // applied to the views.
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "ReportActivity"
    }
}
