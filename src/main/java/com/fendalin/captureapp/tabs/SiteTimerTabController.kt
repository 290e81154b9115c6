/*
 * Runs a tab of timer pages on the app's main thread. Each page has a stopwatch with laps and a
 * countdown in whole seconds, and the tab also holds quick alarm presets, named milestones, an
 * interval alert and a scheduled alarm section. setupSiteTimerTab must run first: it builds the
 * repositories, wires the sections, and creates the first page with the saved stopwatch state,
 * turned to paused if it was running. Page ticks run on main-looper Handlers once per second,
 * update their views, check the shared runtimeMilestones list and report the running count through
 * the listener. A finished countdown uses one ringtone, one dialog and one notification, all kept
 * in fields, and stopCountdownAlarmInternal tears all three down.
 */
package com.fendalin.captureapp.tabs

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.debug.DevDebugManager
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.host.BaseTabController
import com.fendalin.captureapp.notes.LocalNotesRepository
import com.fendalin.captureapp.notes.Note
import com.fendalin.captureapp.offline.PendingSyncRepository
import com.fendalin.captureapp.timer.AlarmRepository
import com.fendalin.captureapp.timer.LapListAdapter
import com.fendalin.captureapp.timer.MilestoneEntry
import com.fendalin.captureapp.timer.MilestoneListAdapter
import com.fendalin.captureapp.timer.MilestoneRepository
import com.fendalin.captureapp.timer.ScheduledAlarmRepository
import com.fendalin.captureapp.timer.SiteTimerRepository
import com.fendalin.captureapp.timer.SiteTimerScheduledAlarmSection
import com.fendalin.captureapp.timer.SiteTimerState
import com.fendalin.captureapp.timer.TimerLap
import com.fendalin.captureapp.ui.common.FttScrollableListDefaults
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SiteTimerTabController(internal val host: AppHost) : BaseTabController(host) {
    companion object {
        private const val TAG = "SiteTimerTabController"
        /**
         * Channel ID for named milestone notifications. ensureMilestoneChannel registers it before
         * each post, and the interval alert posts to the same channel.
         */
        private const val MILESTONE_NOTIF_CHANNEL = "site_timer_milestones"
        private const val SITE_TIMER_ALARM_CHANNEL_ID = "site_timer_alarm"
        /**
         * Fixed ID used for three things: the countdown-finished notification, its PendingIntent
         * request code, and the cancel in stopCountdownAlarmInternal. A later finish therefore
         * replaces the earlier notification, and one cancel clears it.
         */
        private const val SITE_TIMER_ALARM_NOTIFICATION_ID = 9001

        /**
         * Truncates to whole seconds and splits them into hours, minutes and seconds; 5_400_999 ms
         * gives 5400 s, shown as 01:30:00. Hours do not wrap, so 100 hours prints as 100:00:00.
         */
        internal fun formatCd(ms: Long): String {
            val totalSec = (ms / 1000).toInt()
            return "%02d:%02d:%02d".format(totalSec / 3600, (totalSec % 3600) / 60, totalSec % 60)
        }

        /**
         * Picks one of three button layouts from the page's countdown fields. "Running" means a
         * tick runnable exists and time is left. Running and paused shows Resume and Reset;
         * running and not paused shows Pause and Reset. Any other case, such as no runnable or 0
         * ms left, shows only Start. Null buttons are skipped and errors are only logged.
         */
        internal fun updateCdButtons(page: TimerPageData, cdStartBtn: Button?, cdPauseBtn: Button?, cdResetBtn: Button?, activity: AppCompatActivity) {
            try {
                val running = page.cdRunnable != null && page.cdRemainingMs > 0
                val paused = page.cdPaused
                when {
                    running && !paused -> {
                        cdStartBtn?.visibility = View.GONE
                        cdPauseBtn?.visibility = View.VISIBLE
                        cdResetBtn?.visibility = View.VISIBLE
                        cdStartBtn?.text = activity.getString(R.string.site_timer_countdown_start)
                    }
                    running && paused -> {
                        cdStartBtn?.visibility = View.VISIBLE
                        cdStartBtn?.text = activity.getString(R.string.site_timer_countdown_resume)
                        cdPauseBtn?.visibility = View.GONE
                        cdResetBtn?.visibility = View.VISIBLE
                    }
                    else -> {
                        cdStartBtn?.visibility = View.VISIBLE
                        cdStartBtn?.text = activity.getString(R.string.site_timer_countdown_start)
                        cdPauseBtn?.visibility = View.GONE
                        cdResetBtn?.visibility = View.GONE
                    }
                }
            } catch (e: Exception) {
                AppLogger.error(TAG, "updateCdButtons: ${e.message}")
            }
        }

        /** Whole seconds, as the countdown tick and start listener pass them; 5400 gives "01:30:00". */
        internal fun formatCd(totalSec: Int): String = formatCd(totalSec * 1000L)

        /** Shows the page's stopwatch time and laps, as the page's own display update does. */
        internal fun updateDisplay(page: TimerPageData, swDisplay: TextView?) {
            // With no stopwatch state the display falls back to zero and the lap list is emptied.
            swDisplay?.text = page.swState?.formatElapsed() ?: "00:00:00"
            page.swLapAdapter?.updateLaps(page.swState?.laps ?: emptyList())
        }

        /**
         * Status line of the quick alarm presets: the idle text when no preset is active or its
         * time has run out, otherwise the label and the minutes and seconds left.
         */
        internal fun updateActiveAlarmStatus(statusText: TextView?, label: String?, remainingSec: Int) {
            // A blank label and zero seconds both count as idle. A label Tea with 125 s left reads
            // "Running: Tea - 02:05 remaining", and Locale.US keeps the digits Western whatever
            // the device locale.
            statusText?.text = if (label.isNullOrBlank() || remainingSec <= 0) {
                "No quick alarms running"
            } else "Running: $label - ${"%02d:%02d".format(Locale.US, remainingSec / 60, remainingSec % 60)} remaining"
        }
    }

    /**
     * Root of the tab. It is set first in setupSiteTimerTab because the section setup helpers read
     * it with !!.
     */
    private var _siteTimerTabView: View? = null
    /**
     * Set by injectRepositories. The page's save-as-note action uses both repositories, so that
     * call must come before any note is saved; otherwise the access throws and the listener's
     * catch shows the crash screen.
     */
    private lateinit var localNotesRepository: LocalNotesRepository
    private lateinit var pendingSyncRepository: PendingSyncRepository
    /**
     * Set through setRingtonePickerLauncher. While it is null, the per-page alarm sound button
     * launches nothing.
     */
    private var ringtonePickerLauncher: ActivityResultLauncher<Intent>? = null

    fun setRingtonePickerLauncher(launcher: ActivityResultLauncher<Intent>) {
        ringtonePickerLauncher = launcher
    }

    /**
     * Stores the picked alarm ringtone as a string. A null result leaves the saved choice
     * unchanged.
     */
    fun onRingtonePicked(uri: Uri?) {
        if (uri != null) host.settingsPreferences.setSiteTimerAlarmRingtoneUri(uri.toString())
    }

    fun injectRepositories(localNotes: LocalNotesRepository, pendingSync: PendingSyncRepository) {
        this.localNotesRepository = localNotes
        this.pendingSyncRepository = pendingSync
    }

    /**
     * Any exception escaping setup is logged here; setupSiteTimerTab also catches its own and
     * shows the crash screen.
     */
    override fun bindTabContent(tabView: View) {
        try {
            setupSiteTimerTab(tabView)
        } catch (e: Exception) {
            AppLogger.error(TAG, "bind: ${e.message}")
        }
    }

    /**
     * Public way to silence a finished countdown: it stops the ringtone, closes the dialog and
     * cancels the alarm notification.
     */
    fun dismissAlarm() { stopCountdownAlarmInternal() }

    /**
     * Refreshes only the active page's stopwatch text. Laps and countdown views keep whatever
     * their own ticks last wrote.
     */
    override fun onTabSelected() {
        try {
            val activePage = timerPages.firstOrNull { it.id == activePageId }
            if (activePage != null) {
                activePage.pageView.findViewById<TextView>(R.id.timerPageSwDisplay)
                    ?.text = activePage.swState?.formatElapsed() ?: "00:00:00"
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "onTabSelected: ${e.message}")
        }
    }

    /**
     * Cancels every pending tick, both per page and on the shared handler, so no runnable touches
     * views after teardown. It then silences any ringing alarm. No state is saved here; page 0
     * saves on its own start, pause, lap, rename and clear.
     */
    override fun onDestroy() {
        try {
            timerPages.forEach { page ->
                page.swRunnable?.let { page.swHandler.removeCallbacks(it) }
                page.cdRunnable?.let { page.cdHandler.removeCallbacks(it) }
            }
            siteTimerRunnable?.let { siteTimerHandler.removeCallbacks(it) }
            siteTimerCountdownRunnable?.let { siteTimerHandler.removeCallbacks(it) }
            stopCountdownAlarmInternal()
        } catch (e: Exception) {
            AppLogger.error(TAG, "onDestroy: ${e.message}")
        }
    }

    // ── Site Timer alarm ───────────────────────────────────────────────────
    private var siteTimerAlarmRingtone: Ringtone? = null
    /**
     * Kept so that a new finish, or a dismiss, can close the dialog already showing.
     */
    private var siteTimerAlarmDialog: AlertDialog? = null
    /**
     * Seconds left on the running quick preset. Its runnable on siteTimerHandler counts this down.
     */
    internal var siteTimerCountdownRemainingSec: Int = 0
    internal var siteTimerCountdownPaused: Boolean = false
    /**
     * Only one quick preset runs at a time: starting a preset removes this runnable before posting
     * a new one.
     */
    internal var siteTimerCountdownRunnable: Runnable? = null

    /**
     * Each step does nothing when its target is absent, so this can be called when no alarm is
     * ringing. Nulling the fields lets the next alarm start fresh.
     */
    private fun stopCountdownAlarmInternal() {
        try {
            siteTimerAlarmRingtone?.stop()
            siteTimerAlarmRingtone = null
            siteTimerAlarmDialog?.dismiss()
            siteTimerAlarmDialog = null
            // The as? cast keeps a missing service from throwing; in that case the cancel simply
            // does not happen.
            host.activity.getSystemService(Context.NOTIFICATION_SERVICE)
                .let { it as? NotificationManager }
                ?.cancel(SITE_TIMER_ALARM_NOTIFICATION_ID)
        } catch (e: Exception) {
            AppLogger.error(TAG, "stopCountdownAlarmInternal: ${e.message}")
        }
    }

    // ── Milestone alerts ───────────────────────────────────────────────────
    private var milestoneRepository: MilestoneRepository? = null
    /** Live list used by the UI; fired flags are reset before each new timer start */
    private var runtimeMilestones: MutableList<MilestoneEntry> = mutableListOf()
    private var milestoneAdapter: MilestoneListAdapter? = null

    // ── Alarm clock (scheduled alarms) ────────────────────────────────────
    private var scheduledAlarmRepository: ScheduledAlarmRepository? = null
    /**
     * Owns the scheduled alarm list and its buttons. It is built in setupSiteTimerTab around
     * scheduledAlarmRepository.
     */
    private var alarmSection: SiteTimerScheduledAlarmSection? = null

    /**
     * Called with the new count after start, pause, clear, countdown start, finish and reset, and
     * page close.
     */
    private var onRunningTimerCountChangedListener: ((Int) -> Unit)? = null

    fun setOnRunningTimerCountChangedListener(listener: (Int) -> Unit) {
        onRunningTimerCountChangedListener = listener
    }

    /**
     * Counts pages whose stopwatch runs or whose countdown still has time left. A paused countdown
     * with 30 s left still counts, but a paused stopwatch does not. Quick presets are never
     * counted.
     */
    fun getRunningTimerCount(): Int {
        return timerPages.count { page ->
            (page.swState?.isRunning == true) || (page.cdRemainingMs > 0L)
        }
    }

    private fun notifyTimerCountChanged() {
        val count = getRunningTimerCount()
        onRunningTimerCountChangedListener?.invoke(count)
    }

    // Milestone re-fire guard: tracks the stopwatch elapsed seconds at which we last fired an interval alert
    internal var milestoneIntervalSec: Long = 0
    internal var lastMilestoneFiredSec: Long = 0          // elapsed seconds last fired at
    /**
     * Pages in tab-strip order. Page IDs come from nextPageId and are never reused: after closing
     * page 1 of 0, 1 and 2, the next page gets ID 3 and the label Timer 4.
     */
    private val timerPages = mutableListOf<TimerPageData>()
    private var nextPageId = 0
    /**
     * Stopwatch state of page 0 only. That page copies its swState here on every change, and this
     * is the state saved through siteTimerRepository.
     */
    internal var siteTimerState: SiteTimerState? = null
    private var siteTimerRunnable: Runnable? = null
    /**
     * Main-looper handler shared by the quick preset ticks and siteTimerRunnable. These ticks run
     * on the UI thread, so the shared fields they change are touched from one thread.
     */
    internal val siteTimerHandler = Handler(Looper.getMainLooper())
    private var siteTimerRepository: SiteTimerRepository? = null
    private var siteTimerLapAdapter: LapListAdapter? = null

    /**
     * Creating a channel that already exists is allowed, so this runs before every milestone post.
     * The channel's sound is muted because the milestone ringtone is played directly.
     */
    private fun ensureMilestoneChannel() {
        val channel = NotificationChannel(MILESTONE_NOTIF_CHANNEL, "Stopwatch Milestones", NotificationManager.IMPORTANCE_HIGH)
        channel.setSound(null, null)
        val nm = host.activity.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        nm?.createNotificationChannel(channel)
    }

    private fun fireMilestoneNotification(milestone: MilestoneEntry) {
        try {
            ensureMilestoneChannel()
            // Clears the sign bit so the ID is non-negative and stays the same for a given
            // milestone. For example, a hash of -5 becomes 2147483643, so a repeat fire of the
            // same milestone replaces its notification.
            val notifId = milestone.id.hashCode() and 0x7FFFFFFF
            // Resolve ringtone: milestone-specific → global fallback → default notification sound
            val uriStr = milestone.ringtoneUri ?: host.settingsPreferences.getSiteTimerAlarmRingtoneUri()
            // A non-blank string is parsed, giving null if parsing throws. Only a missing or blank
            // string falls back to the default notification sound.
            val resolvedUri = if (!uriStr.isNullOrBlank()) {
                try { Uri.parse(uriStr) } catch (_: Exception) { null }
            } else {
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            }
            // Play the milestone ringtone
            runCatching {
                // Playback errors are swallowed by the surrounding runCatching, so the
                // notification and toast still go out.
                val r = RingtoneManager.getRingtone(host.activity, resolvedUri)
                r?.play()
            }
            val notif = NotificationCompat.Builder(host.activity, MILESTONE_NOTIF_CHANNEL)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("⏱ Milestone: ${milestone.name}")
                .setContentText("Stopwatch reached ${formatMs(milestone.offsetMs)}")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true).build()
            // Posting without notification permission throws SecurityException. It is ignored so
            // the toast below still shows.
            try { NotificationManagerCompat.from(host.activity).notify(notifId, notif) } catch (_: SecurityException) {}
            host.activity.runOnUiThread {
                Toast.makeText(host.activity, "\u23f1 Milestone: ${milestone.name}", Toast.LENGTH_SHORT).show()
            }
            AppLogger.info(TAG, "Milestone fired: ${milestone.name}")
        } catch (e: Exception) {
            AppLogger.error(TAG, "fireMilestoneNotification: ${e.message}")
        }
    }

    /**
     * Fires each milestone that has not yet fired and whose offset has been reached, marking it
     * fired before notifying. A check that jumps past several offsets fires them all at once: at
     * 95 s, milestones at 60 s and 90 s both fire. A later tick does not repeat them until the
     * flags are reset.
     */
    internal fun checkMilestones(elapsedMs: Long) {
        try {
            runtimeMilestones.filter { !it.fired && elapsedMs >= it.offsetMs }.forEach { m ->
                m.fired = true
                fireMilestoneNotification(m) // fireMilestoneNotification logs internally
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "checkMilestones: ${e.message}")
        }
    }

    /**
     * Called on a fresh start and on clear. The list is shared by all pages, so clearing one page
     * re-arms milestones that another running page has already passed, and that page fires them
     * again on its next check.
     */
    private fun resetMilestoneFiredFlags() {
        // Reset the runtime list
        runtimeMilestones.forEach { it.fired = false }
    }

    /**
     * Same hh:mm:ss layout as formatCd; 90_000 ms gives 00:01:30.
     */
    private fun formatMs(ms: Long): String {
        val sec = (ms / 1000).toInt()
        return "%02d:%02d:%02d".format(sec / 3600, (sec % 3600) / 60, sec % 60)
    }

    /**
     * Computes in Long throughout, so 23:59:59 gives 86_399_000 ms without Int overflow, and
     * 1:30:00 gives 5_400_000.
     */
    private fun parseOffsetMs(hh: Int, mm: Int, ss: Int): Long =
        ((hh * 3600L + mm * 60L + ss) * 1000L)

    /**
     * Builds the add/edit milestone form in code. With existing null it adds a new entry through
     * the repository; otherwise it saves a copy with the new name and offset. onSave receives the
     * stored entry, and the callers reload runtimeMilestones inside it. milestoneRepository must
     * already be set, which setupSiteTimerTab does before binding the list.
     */
    private fun showMilestoneDialog(
        activity: Activity,
        existing: MilestoneEntry? = null,
        onSave: (MilestoneEntry) -> Unit
    ) {
        try {
            val layout = android.widget.LinearLayout(activity).apply {
                orientation = android.widget.LinearLayout.VERTICAL
                setPadding(48, 32, 48, 16)
            }
            // Name
            val nameInput = android.widget.EditText(activity).apply {
                hint = "Milestone name"
                setText(existing?.name ?: "")
            }
            // 3-picker hh:mm:ss
            val hPicker = android.widget.NumberPicker(activity).apply {
                minValue = 0; maxValue = 23
                // Splits the stored offset back into the pickers. For example, 5_430_000 ms is
                // 5430 s, giving 1 h, 30 m and 30 s. A new milestone starts at 0:00:00.
                value = ((existing?.offsetMs ?: 0L) / 1000 / 3600).toInt()
                wrapSelectorWheel = true
            }
            val mPicker = android.widget.NumberPicker(activity).apply {
                minValue = 0; maxValue = 59
                value = (((existing?.offsetMs ?: 0L) / 1000 % 3600) / 60).toInt()
                wrapSelectorWheel = true
            }
            val sPicker = android.widget.NumberPicker(activity).apply {
                minValue = 0; maxValue = 59
                value = ((existing?.offsetMs ?: 0L) / 1000 % 60).toInt()
                wrapSelectorWheel = true
            }
            val pickerRow = android.widget.LinearLayout(activity).apply {
                orientation = android.widget.LinearLayout.HORIZONTAL
                gravity = android.view.Gravity.CENTER
                addView(hPicker); addView(android.widget.TextView(activity).apply { text = "h  "; gravity = android.view.Gravity.CENTER_VERTICAL })
                addView(mPicker); addView(android.widget.TextView(activity).apply { text = "m  "; gravity = android.view.Gravity.CENTER_VERTICAL })
                addView(sPicker); addView(android.widget.TextView(activity).apply { text = "s"; gravity = android.view.Gravity.CENTER_VERTICAL })
            }

            layout.addView(nameInput)
            layout.addView(android.widget.TextView(activity).apply { text = "Trigger at (hh:mm:ss from start):" })
            layout.addView(pickerRow)

            androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(if (existing == null) "Add Milestone" else "Edit Milestone")
                .setView(layout)
                .setPositiveButton("Save") { _, _ ->
                    try {
                        // A blank name becomes Milestone. A 0:00:00 offset is accepted and fires
                        // on the first check after a start.
                        val name = nameInput.text.toString().trim().ifEmpty { "Milestone" }
                        val offsetMs = parseOffsetMs(hPicker.value, mPicker.value, sPicker.value)
                        val entry = if (existing == null) {
                            milestoneRepository!!.add(name, offsetMs)
                        } else {
                            // Clearing fired lets an edited milestone fire again in the current
                            // run, even if its old offset has already passed.
                            val updated = existing.copy(name = name, offsetMs = offsetMs, fired = false)
                            milestoneRepository!!.update(updated)
                            updated
                        }
                        onSave(entry)
                    } catch (e: Exception) {
                        AppLogger.error(TAG, "showMilestoneDialog save: ${e.message}")
                        host.showCrashScreen(e, "Save Milestone")
                    }
                }
                .setNegativeButton("Cancel", null)
                .show()
        } catch (e: Exception) {
            AppLogger.error(TAG, "showMilestoneDialog: ${e.message}")
            host.showCrashScreen(e, "Milestone Dialog")
        }
    }

    private var stDisplayView: TextView? = null
    private var stSaveAsNoteBtn: Button? = null
    private var stStartBtn: Button? = null
    private var stStopBtn: Button? = null

    /**
     * Fills stDisplayView and siteTimerLapAdapter from siteTimerState; when either view is null,
     * its part is skipped.
     */
    private fun updateTimerDisplay() {
        val state = siteTimerState
        stDisplayView?.text = state?.formatElapsed() ?: "00:00:00"
        siteTimerLapAdapter?.updateLaps(state?.laps ?: emptyList())
    }

    /**
     * Start is enabled only while the stopwatch is not running, and it reads Resume when paused.
     * Save as note needs a state that is not running.
     */
    private fun updateStartPauseState() {
        val running = siteTimerState?.isRunning == true
        val paused = siteTimerState?.isPaused == true
        stStartBtn?.isEnabled = !running
        stStartBtn?.text = if (paused) "Resume" else "Start"
        stStopBtn?.isEnabled = running
        stSaveAsNoteBtn?.isEnabled = siteTimerState != null && !running
    }

    /**
     * Does nothing until the repository exists. A failed save only shows a toast and leaves the
     * in-memory state as it is.
     */
    private fun persistTimerState() {
        val opened = siteTimerRepository ?: return
        if (!opened.save(siteTimerState)) {
            host.activity.runOnUiThread {
                Toast.makeText(host.activity, host.activity.getString(R.string.error_activity_setup_failed, "Timer state save failed"), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * collapsed holds the state after the click: a visible section is hidden, and its toggle then
     * offers expand.
     */
    private fun toggleSection(content: View, toggleText: TextView) {
        val collapsed = content.visibility == View.VISIBLE
        content.visibility = if (collapsed) View.GONE else View.VISIBLE
        val activity = host.activity
        toggleText.text = if (collapsed) activity.getString(R.string.site_timer_expand) else activity.getString(R.string.site_timer_collapse)
    }

    /**
     * Order matters. The tab view is stored first for the helpers' !! reads, and the repositories
     * and runtimeMilestones are loaded before the sections that use them. The first page is built
     * last, holding the restored state.
     */
    fun setupSiteTimerTab(tabView: View) {
        try {
            _siteTimerTabView = tabView
            val activity = host.activity
            // A state saved while running is reopened as paused at the time elapsed so far. If it
            // started 125_000 ms before now, it shows 00:02:05 and Start reads Resume, which then
            // continues from there.
            siteTimerRepository = SiteTimerRepository(activity); siteTimerState = siteTimerRepository?.load()?.let { if (it.isRunning) it.copy(isRunning = false, isPaused = true, pausedElapsedMs = System.currentTimeMillis() - it.startTimeMs) else it }
            milestoneRepository = MilestoneRepository(activity)
            scheduledAlarmRepository = ScheduledAlarmRepository(activity)
            alarmSection = SiteTimerScheduledAlarmSection(host, scheduledAlarmRepository!!)
            // Named milestones are loaded once here. Later edits reload them through
            // refreshMilestones or the add callback.
            runtimeMilestones = milestoneRepository!!.getAll().toMutableList()
            siteTimerTabStrip = tabView.findViewById(R.id.siteTimerTabStrip); siteTimerAddTabBtn = tabView.findViewById(R.id.siteTimerAddTabBtn); siteTimerPageContainer = tabView.findViewById(R.id.siteTimerPageContainer)
            bindTitleCollapsible(tabView, R.id.siteTimerPresetsContainer, R.id.siteTimerPresetsHeader, R.id.siteTimerPresetsToggle)
            bindTitleCollapsible(tabView, R.id.siteTimerMilestoneAlertsContainer, R.id.siteTimerMilestoneAlertsHeader, R.id.siteTimerMilestoneAlertsToggle)
            bindTitleCollapsible(tabView, R.id.siteTimerNamedMilestonesContainer, R.id.siteTimerNamedMilestonesHeader, R.id.siteTimerNamedMilestonesToggle)
            bindTitleCollapsible(tabView, R.id.siteTimerAlarmClockContainer, R.id.siteTimerAlarmClockHeader, R.id.siteTimerAlarmClockToggle)
            setupQuickAlarmPresets(activity)
            setupMilestoneInterval(activity)
            setupNamedMilestones(activity)
            // The section binds its list and three buttons using these view IDs.
            alarmSection?.setup(activity, R.id.siteTimerScheduledAlarmsRecyclerView, R.id.siteTimerAddScheduledAlarmBtn, R.id.siteTimerAlarmsEnableAllBtn, R.id.siteTimerAlarmsDisableAllBtn)
            val firstPageView = LayoutInflater.from(activity).inflate(R.layout.layout_site_timer_page, siteTimerPageContainer, false); siteTimerPageContainer?.addView(firstPageView)
            val firstPageBtn = createTabButton("Timer 1", 0); siteTimerTabStrip?.addView(firstPageBtn)
            // Unlike addTimerPage, this page gets the restored swState and ID 0, so it is the one
            // mirrored into siteTimerState. nextPageId then continues from 1.
            val firstPage = TimerPageData(id = 0, label = "Timer 1", pageView = firstPageView, tabBtn = firstPageBtn); firstPage.swState = siteTimerState; timerPages.add(firstPage); nextPageId = 1; setupPageBindings(firstPage); selectPage(0)
            siteTimerAddTabBtn?.setOnClickListener { addTimerPage() }
        } catch (e: Exception) {
            AppLogger.error(TAG, "setupSiteTimerTab: ${e.message}")
            host.showCrashScreen(e, "Site Timer Tab Setup")
        }
    }

    // ── Quick Alarm Presets setup ────────────────────────────────────────────────
    private fun setupQuickAlarmPresets(activity: Activity) {
        // Rebuilds the preset buttons from AlarmRepository on each change. A tap starts a
        // one-second countdown on the shared quick alarm fields, and a long press offers deletion.
        try {
            val repo = AlarmRepository(activity)
            val container = _siteTimerTabView!!.findViewById<FlexboxLayout?>(R.id.siteTimerQuickAlarmPresetsContainer)
            val statusText = _siteTimerTabView!!.findViewById<TextView?>(R.id.siteTimerActiveQuickAlarmStatus)
            val newPresetLabel = _siteTimerTabView!!.findViewById<EditText?>(R.id.siteTimerNewPresetLabel)
            val newPresetMinutes = _siteTimerTabView!!.findViewById<EditText?>(R.id.siteTimerNewPresetMinutes)
            val addPresetBtn = _siteTimerTabView!!.findViewById<Button?>(R.id.siteTimerAddPresetBtn)
            // Label of the running preset. It lives in this setup call's closure and is shared by
            // every preset button and tick.
            var activeAlarmLabel: String? = null
            fun formatRemaining(sec: Int): String { val m = sec / 60; val s = sec % 60; return "%02d:%02d".format(Locale.US, m, s) }
            fun updateActiveStatus() {
                statusText?.text = if (activeAlarmLabel.isNullOrBlank() || siteTimerCountdownRemainingSec <= 0) {
                    "No quick alarms running"
                } else "Running: $activeAlarmLabel - ${formatRemaining(siteTimerCountdownRemainingSec)} remaining"
            }
            // Removes all buttons and re-adds one per stored preset, so additions and deletions
            // show at once.
            fun refreshPresets() {
                container?.removeAllViews()
                val presets = repo.getAll()
                for (sp in presets) {
                    val btn = Button(activity).apply {
                        text = sp.label
                        setOnClickListener {
                            activeAlarmLabel = sp.label
                            // A tap restarts from the full preset length and cancels the previous
                            // preset's tick, replacing any preset already running.
                            siteTimerCountdownRemainingSec = sp.seconds
                            siteTimerCountdownPaused = false
                            updateActiveStatus()
                            siteTimerCountdownRunnable?.let { siteTimerHandler.removeCallbacks(it) }
                            // Ticks the quick preset down once per second and raises the countdown alarm at zero
                            val quickPresetRunnable = object : Runnable {
                                override fun run() {
                                    // Decrements after each one-second delay. A 3 s preset shows
                                    // 00:03, 00:02 and 00:01, then the idle text once the count
                                    // reaches 0, and it rings on the tick after that.
                                    if (siteTimerCountdownRemainingSec > 0) {
                                        siteTimerCountdownRemainingSec--
                                        updateActiveStatus()
                                        siteTimerHandler.postDelayed(this, 1000L)
                                    } else {
                                        AppLogger.info(TAG, "Alarm fired: ${sp.label}")
                                        // Clears the shared state before ringing, so the status
                                        // reads idle and a new tap starts clean.
                                        activeAlarmLabel = null
                                        siteTimerCountdownRemainingSec = 0
                                        updateActiveStatus()
                                        siteTimerCountdownRunnable = null
                                        playCountdownAlarmInternal()
                                        showCountdownFinishedDialog(host.activity)
                                    }
                                }
                            }
                            siteTimerCountdownRunnable = quickPresetRunnable
                            siteTimerHandler.postDelayed(quickPresetRunnable, 1000L)
                            Toast.makeText(activity, "Quick alarm: ${sp.label}", Toast.LENGTH_SHORT).show()
                            DevDebugManager.logAction("SITE_TIMER_QUICK_ALARM_START", "Started preset '${sp.label}' (${sp.seconds}s)")
                        }
                        setOnLongClickListener {
                            AlertDialog.Builder(activity).setTitle("Delete preset").setMessage("Delete \"${sp.label}\"?")
                                .setPositiveButton("Delete") { _, _ -> repo.remove(sp.id); refreshPresets() }
                                .setNegativeButton("Cancel", null).show()
                            // Returning true consumes the long press, so no tap follows it.
                            true
                        }
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply { setMargins(0, 0, 8, 8) }
                    }
                    container?.addView(btn)
                }
            }
            refreshPresets()
            // Checks the input before saving. A blank label, or minutes that are non-numeric, zero
            // or negative, only shows a toast. Minutes are stored as seconds, so 5 becomes 300.
            addPresetBtn?.setOnClickListener {
                val label = newPresetLabel?.text?.toString()?.trim()
                val mins = newPresetMinutes?.text?.toString()?.trim()?.toIntOrNull()
                if (label.isNullOrEmpty()) {
                    Toast.makeText(activity, "Enter a label for the preset", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                if (mins == null || mins <= 0) {
                    Toast.makeText(activity, "Enter minutes > 0", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                repo.add(label, mins * 60)
                newPresetLabel?.setText("")
                newPresetMinutes?.setText("")
                refreshPresets()
                Toast.makeText(activity, "Preset added: $label", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "setupQuickAlarmPresets: ${e.message}")
        }
    }

    /**
     * Restores the saved interval and wires the Set button. When siteTimerRunnable is already set,
     * it wraps that runnable with named and interval milestone checks; when it is null, it stays
     * null.
     */
    private fun setupMilestoneInterval(activity: Activity) {
        try {
            val root = _siteTimerTabView!!
            val input = root.findViewById<EditText>(R.id.siteTimerMilestoneIntervalMinutes)
            val setBtn = root.findViewById<Button>(R.id.siteTimerMilestoneSetBtn)
            val statusText = root.findViewById<TextView>(R.id.siteTimerMilestoneStatusText)

            // restore saved interval
            milestoneIntervalSec = host.settingsPreferences.getSiteTimerMilestoneIntervalSec()
            // With the guard at 0, the first alert comes once elapsed time reaches one full
            // interval.
            lastMilestoneFiredSec = 0L
            if (milestoneIntervalSec > 0) {
                input?.setText((milestoneIntervalSec / 60).toString())
                statusText?.text = "Interval alerts: every ${milestoneIntervalSec / 60} min"
            }

            setBtn?.setOnClickListener {
                // Blank or non-numeric input gives 0, which disables interval alerts; 10 gives 600
                // s.
                val mins = input?.text?.toString()?.trim()?.toIntOrNull() ?: 0
                milestoneIntervalSec = (mins * 60).toLong()
                lastMilestoneFiredSec = 0L
                host.settingsPreferences.setSiteTimerMilestoneIntervalSec(milestoneIntervalSec)
                statusText?.text = if (milestoneIntervalSec > 0) "Interval alerts: every $mins min" else "Interval alerts: disabled"
                Toast.makeText(activity, if (milestoneIntervalSec > 0) "Milestone every $mins min" else "Interval alerts disabled", Toast.LENGTH_SHORT).show()
            }

            // Wrap an existing stopwatch runnable with named and interval milestone checks
            val existingRunnable = siteTimerRunnable
            // The wrapper runs the wrapped tick first, then checks named milestones only while
            // siteTimerState is running. The interval check also reads siteTimerState and treats a
            // missing state as 0 s.
            siteTimerRunnable = if (existingRunnable != null) object : Runnable {
                override fun run() {
                    existingRunnable.run()
                    val state = siteTimerState
                    if (state != null && state.isRunning) {
                        // Named milestones: check by exact offset
                        val elapsedMs = state.elapsedMs()
                        checkMilestones(elapsedMs)
                    }
                    // Interval milestone safety net (fires even if runtimeMilestones is empty)
                    if (milestoneIntervalSec > 0) {
                        val elapsedSec = state?.elapsedMs()?.div(1000) ?: 0L
                        // Fires once a full interval has passed since the last fire. With 300 s it
                        // fires at 300; if a check lands at 301 instead, the next fire waits until
                        // at least 601, because the stored fire time moves.
                        if (elapsedSec > 0 && (elapsedSec - lastMilestoneFiredSec) >= milestoneIntervalSec) {
                            lastMilestoneFiredSec = elapsedSec
                            val label = siteTimerState?.label ?: activity.getString(R.string.site_timer)
                            // Shows minutes without splitting out hours, so 3725 s reads 62m 5s.
                            val mm = elapsedSec / 60; val ss = elapsedSec % 60
                            val notif = NotificationCompat.Builder(activity, MILESTONE_NOTIF_CHANNEL)
                                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                                .setContentTitle(activity.getString(R.string.site_timer_milestone_title))
                                .setContentText(activity.getString(R.string.site_timer_milestone_message, label, "${mm}m ${ss}s"))
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT).setAutoCancel(true).build()
                            // The ID comes from the built notification's hash rather than a fixed
                            // value. A SecurityException when posting is ignored, so the toast
                            // still shows.
                            try { NotificationManagerCompat.from(activity).notify(notif.hashCode(), notif) } catch (_: SecurityException) {}
                            activity.runOnUiThread {
                                Toast.makeText(activity, activity.getString(R.string.site_timer_milestone_message, label, "${mm}m ${ss}s"), Toast.LENGTH_LONG).show()
                            }
                            AppLogger.info(TAG, "Milestone interval fired: ${label} at ${mm}m${ss}s")
                        }
                    }
                }
            } else null
        } catch (e: Exception) {
            AppLogger.error(TAG, "setupMilestoneInterval: ${e.message}")
        }
    }

    /**
     * Binds the milestone list only when its RecyclerView exists. Edit and delete go through the
     * adapter callbacks, and both reload from the repository afterwards.
     */
    private fun setupNamedMilestones(activity: Activity) {
        try {
            val root = _siteTimerTabView!!
            val recyclerView = root.findViewById<RecyclerView>(R.id.siteTimerMilestoneRecyclerView)
            val addBtn = root.findViewById<Button>(R.id.siteTimerAddMilestoneBtn)

            if (recyclerView != null) {
                FttScrollableListDefaults.applyStandardList(recyclerView)
                // The adapter starts on the current runtimeMilestones list. Later reloads replace
                // that field and hand the new list over through updateList.
                milestoneAdapter = MilestoneListAdapter(
                    runtimeMilestones,
                    { entry -> showMilestoneDialog(activity, entry) { refreshMilestones() } },
                    { entry ->
                        androidx.appcompat.app.AlertDialog.Builder(activity)
                            .setTitle("Delete milestone?").setMessage("Delete \"${entry.name}\"?")
                            .setPositiveButton("Delete") { _, _ ->
                                try {
                                    milestoneRepository!!.remove(entry.id)
                                    refreshMilestones()
                                    AppLogger.info(TAG, "Milestone deleted: ${entry.name}")
                                } catch (e: Exception) {
                                    AppLogger.error(TAG, "Delete milestone: ${e.message}")
                                    host.showCrashScreen(e, "Delete Milestone")
                                }
                            }.setNegativeButton("Cancel", null).show()
                    }
                )
                recyclerView.adapter = milestoneAdapter
                addBtn?.setOnClickListener {
                    // The entry passed to onSave is ignored; the whole list is reloaded from the
                    // repository instead.
                    showMilestoneDialog(activity) { _ ->
                        runtimeMilestones = milestoneRepository!!.getAll().toMutableList()
                        milestoneAdapter?.updateList(runtimeMilestones)
                        AppLogger.info(TAG, "Milestone added")
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "setupNamedMilestones: ${e.message}")
        }
    }

    /** Refresh runtimeMilestones from the repository and update the adapter */
    private fun refreshMilestones() {
        runtimeMilestones = milestoneRepository!!.getAll().toMutableList()
        milestoneAdapter?.updateList(runtimeMilestones)
    }

    /**
     * Returns silently if any of the three views is missing. Child 0 of the container always stays
     * visible, and every later child is shown or hidden together. Each call keeps its own expanded
     * flag, starting expanded.
     */
    private fun bindTitleCollapsible(tabView: View, containerId: Int, headerId: Int, toggleId: Int) {
        try {
            val container = tabView.findViewById<ViewGroup?>(containerId) ?: return
            val header = tabView.findViewById<View?>(headerId) ?: return
            val toggleText = tabView.findViewById<TextView?>(toggleId) ?: return

            var expanded = true

            fun applyState() {
                for (i in 1 until container.childCount) {
                    container.getChildAt(i)?.visibility = if (expanded) View.VISIBLE else View.GONE
                }
                toggleText.text = if (expanded) host.activity.getString(R.string.site_timer_collapse) else host.activity.getString(R.string.site_timer_expand)
            }

            header.setOnClickListener {
                try {
                    expanded = !expanded
                    applyState()
                } catch (e: Exception) {
                    AppLogger.error(TAG, "toggleSection: ${e.message}")
                }
            }

            // Applied once at bind time so the toggle text matches the expanded start state.
            applyState()
        } catch (e: Exception) {
            AppLogger.error(TAG, "bindTitleCollapsible: ${e.message}")
        }
    }

    /**
     * Reads only siteTimerState, which tracks page 0; the stopwatches on other pages do not affect
     * it.
     */
    val isTimerRunning: Boolean get() = siteTimerState?.isRunning == true

    /**
     * Quick toggle stopwatch on the active timer page.
     * Returns a message string describing the action taken.
     */
    fun quickToggleStopwatch(): String {
        // Drives the page through performClick, so the same listener logic runs as for a tap. The
        // message is chosen from the state read before the click.
        return try {
            val activePage = timerPages.firstOrNull { it.id == activePageId }
            if (activePage != null) {
                val pageView = activePage.pageView
                if (activePage.swState?.isRunning == true) {
                    pageView.findViewById<Button>(R.id.timerPageStopBtn)?.performClick()
                    "Timer paused"
                } else {
                    val wasPaused = activePage.swState?.isPaused == true
                    pageView.findViewById<Button>(R.id.timerPageStartBtn)?.performClick()
                    if (wasPaused) "Timer resumed" else "Timer started"
                }
            } else {
                "No active timer page"
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "quickToggleStopwatch: ${e.message}")
            "Error toggling timer"
        }
    }

    /**
     * Quick add timer event on the active timer page.
     * Returns true if the lap button was triggered.
     */
    fun quickAddTimerEvent(): Boolean {
        return try {
            val activePage = timerPages.firstOrNull { it.id == activePageId }
            // Triggers a lap only while the active page's stopwatch is running, although the lap
            // button's own listener also accepts a paused state.
            if (activePage != null && activePage.swState?.isRunning == true) {
                activePage.pageView.findViewById<Button>(R.id.timerPageLapBtn)?.performClick()
                true
            } else {
                false
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "quickAddTimerEvent: ${e.message}")
            false
        }
    }

    /**
     * Quick save timer as note on the active timer page.
     * Returns true if a save was triggered.
     */
    fun quickSaveTimerAsNote(): Boolean {
        return try {
            val activePage = timerPages.firstOrNull { it.id == activePageId }
            // Any existing state qualifies, whether running or not; the note listener on the page
            // does the saving.
            if (activePage?.swState != null) {
                activePage.pageView.findViewById<Button>(R.id.timerPageSaveAsNoteBtn)?.performClick()
                true
            } else {
                false
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "quickSaveTimerAsNote: ${e.message}")
            false
        }
    }

    /**
     * The channel's own sound is off because playCountdownAlarmInternal plays the ringtone itself.
     * Vibration follows the current setting.
     */
    private fun ensureCountdownAlarmChannel() {
        val activity = host.activity
        NotificationChannel(
            SITE_TIMER_ALARM_CHANNEL_ID, activity.getString(R.string.site_timer_alarm_channel_name), NotificationManager.IMPORTANCE_HIGH
        ).apply {
            setSound(null, null)
            enableVibration(host.settingsPreferences.getSiteTimerAlarmVibrate())
        }.also { activity.getSystemService(Context.NOTIFICATION_SERVICE).let { it as? NotificationManager }?.createNotificationChannel(it) }
    }

    /**
     * Stops any earlier alarm first, so only one ringtone is held. An unset choice uses the
     * default alarm sound, while an unparsable one gives no sound. Vibration is a single 500 ms
     * pulse when the setting is on.
     */
    internal fun playCountdownAlarmInternal() {
        try {
            stopCountdownAlarmInternal()
            val activity = host.activity
            val uriStr = host.settingsPreferences.getSiteTimerAlarmRingtoneUri()
            val ringtoneUri = when {
                !uriStr.isNullOrBlank() -> try { Uri.parse(uriStr) } catch (_: Exception) { null }
                else                    -> RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
            }
            ringtoneUri?.let {
                val ringtone = RingtoneManager.getRingtone(activity, it)
                siteTimerAlarmRingtone = ringtone
                ringtone.play()
            }
            if (host.settingsPreferences.getSiteTimerAlarmVibrate()) {
                try {
                    val vibrator = activity.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
                    if (vibrator != null && vibrator.hasVibrator()) {
                        vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                    }
                } catch (e: Exception) {
                    AppLogger.error(TAG, "Countdown vibrate: ${e.message}")
                }
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "playCountdownAlarmInternal: ${e.message}")
        }
    }

    /**
     * Posts the finished notification and shows a dialog that cannot be cancelled. Tapping the
     * notification or its Dismiss action opens MainActivity with the dismiss_site_timer_alarm
     * extra, while the dialog's OK calls stopCountdownAlarmInternal. On any failure the alarm is
     * stopped, so it does not ring with no dialog.
     */
    internal fun showCountdownFinishedDialog(activity: Activity) {
        try {
            siteTimerAlarmDialog?.dismiss()
            ensureCountdownAlarmChannel()
            val dismissIntent = Intent(activity, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra("dismiss_site_timer_alarm", true)
            }
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
            // request code. FLAG_IMMUTABLE is needed because recent Android versions require every
            // PendingIntent to state its mutability.
            val dismissPending = PendingIntent.getActivity(activity, SITE_TIMER_ALARM_NOTIFICATION_ID, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val notif = NotificationCompat.Builder(activity, SITE_TIMER_ALARM_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(activity.getString(R.string.site_timer_countdown_finished_title))
                .setContentText(activity.getString(R.string.site_timer_countdown_finished_message))
                .setPriority(NotificationCompat.PRIORITY_HIGH).setAutoCancel(true)
                .setContentIntent(dismissPending)
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, activity.getString(R.string.site_timer_alarm_dismiss), dismissPending).build()
            try { NotificationManagerCompat.from(activity).notify(SITE_TIMER_ALARM_NOTIFICATION_ID, notif) } catch (_: SecurityException) { /* POST_NOTIFICATIONS not granted */ }
            siteTimerAlarmDialog = AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.site_timer_countdown_finished_title))
                .setMessage(activity.getString(R.string.site_timer_countdown_finished_message))
                .setPositiveButton(android.R.string.ok) { _, _ -> stopCountdownAlarmInternal() }
                .setCancelable(false).create()
            siteTimerAlarmDialog?.show()
        } catch (e: Exception) {
            AppLogger.error(TAG, "showCountdownFinishedDialog: ${e.message}")
            stopCountdownAlarmInternal()
        }
    }

    // ── Multi-page timer state ──────────────────────────────────────────────

    data class TimerPageData(
        val id: Int,
        var label: String,
        val pageView: View,
        var tabBtn: Button,
        var swState: SiteTimerState? = null,
        var swRunnable: Runnable? = null,
        val swHandler: Handler = Handler(Looper.getMainLooper()),
        var swLapAdapter: LapListAdapter? = null,
        var cdRemainingMs: Long = 0L,
        var cdPaused: Boolean = false,
        var cdRunnable: Runnable? = null,
        val cdHandler: Handler = Handler(Looper.getMainLooper()),
        var cdRunning: Boolean = false
    )

    /**
     * -1 means no page is selected. closeTimerPage can reach it only if no page remains, which its
     * size check prevents.
     */
    private var activePageId: Int = -1

    private var siteTimerTabStrip: LinearLayout? = null
    private var siteTimerAddTabBtn: Button? = null
    private var siteTimerPageContainer: FrameLayout? = null

    /**
     * Binds one page's views to its TimerPageData. Every listener closes over page, so each keeps
     * working while other pages open or close. Missing views are skipped with safe calls. A page
     * whose state is already running starts its tick at once.
     */
    private fun setupPageBindings(page: TimerPageData) {
        try {
            val activity = host.activity
            val pv = page.pageView

            val swDisplay = pv.findViewById<TextView>(R.id.timerPageSwDisplay)
            val labelInput = pv.findViewById<EditText>(R.id.timerPageLabelInput)
            val startBtn = pv.findViewById<Button>(R.id.timerPageStartBtn)
            val stopBtn = pv.findViewById<Button>(R.id.timerPageStopBtn)
            val lapDescInput = pv.findViewById<EditText>(R.id.timerPageLapDescInput)
            val lapBtn = pv.findViewById<Button>(R.id.timerPageLapBtn)
            val clearBtn = pv.findViewById<Button>(R.id.timerPageClearBtn)
            val saveAsNoteBtn = pv.findViewById<Button>(R.id.timerPageSaveAsNoteBtn)
            val lapsRv = pv.findViewById<RecyclerView>(R.id.timerPageLapsRv)

            val cdHours = pv.findViewById<NumberPicker>(R.id.timerPageCdHours)
            val cdMinutes = pv.findViewById<NumberPicker>(R.id.timerPageCdMinutes)
            val cdSeconds = pv.findViewById<NumberPicker>(R.id.timerPageCdSeconds)
            val cdDisplay = pv.findViewById<TextView>(R.id.timerPageCdDisplay)
            val cdStartBtn = pv.findViewById<Button>(R.id.timerPageCdStartBtn)
            val cdPauseBtn = pv.findViewById<Button>(R.id.timerPageCdPauseBtn)
            val cdResetBtn = pv.findViewById<Button>(R.id.timerPageCdResetBtn)
            val cdAlarmSoundBtn = pv.findViewById<Button>(R.id.timerPageCdAlarmSoundBtn)
            val cdVibrateSwitch = pv.findViewById<SwitchCompat>(R.id.timerPageCdVibrateSwitch)

            lapsRv?.let {
                FttScrollableListDefaults.applyStandardList(it)
                // The adapter starts from the page's current laps; updatePageDisplay pushes later
                // changes.
                page.swLapAdapter = LapListAdapter(page.swState?.laps ?: emptyList())
                it.adapter = page.swLapAdapter
            }
            // The stop button pauses rather than clears, so it is relabelled Pause.
            stopBtn?.text = "Pause"
            labelInput?.setText(page.swState?.label ?: "")

            // Leaving the label field renames the page. An empty field falls back to Timer N
            // inside renameTimerPage.
            labelInput?.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) renameTimerPage(page, labelInput.text?.toString() ?: "")
            }

            fun updatePageDisplay() {
                swDisplay?.text = page.swState?.formatElapsed() ?: "00:00:00"
                page.swLapAdapter?.updateLaps(page.swState?.laps ?: emptyList())
            }

            fun updatePageButtons() {
                val running = page.swState?.isRunning == true
                val paused = page.swState?.isPaused == true
                startBtn?.isEnabled = !running
                startBtn?.text = if (paused) "Resume" else "Start"
                stopBtn?.isEnabled = running
                saveAsNoteBtn?.isEnabled = page.swState != null && !running
            }

            updatePageDisplay()
            updatePageButtons()

            // Only a state that is already running gets this tick. setupSiteTimerTab turns a saved
            // running state into paused, so on that path the page waits for Resume.
            if (page.swState?.isRunning == true) {
                page.swRunnable = object : Runnable {
                    override fun run() {
                        updatePageDisplay()
                        checkMilestones(page.swState?.elapsedMs() ?: 0L)
                        // Storing this again keeps page.swRunnable pointing at the live tick, so
                        // pause, clear and close can remove it.
                        page.swRunnable = this
                        page.swHandler.postDelayed(this, 1000L)
                    }
                }
                // Posted with no delay, so the current time shows immediately; after that the
                // runnable reschedules itself every second.
                page.swHandler.post(page.swRunnable!!)
            }

            startBtn?.setOnClickListener {
                try {
                    // A blank label becomes Site, and the page tab is renamed to match before the
                    // state is built.
                    val label = labelInput?.text?.toString()?.trim().takeIf { !it.isNullOrEmpty() } ?: "Site"
                    renameTimerPage(page, label)
                    val wasPaused = page.swState?.isPaused == true
                    val now = System.currentTimeMillis()
                    // Resume shifts the start back by the paused time. Paused at 125_000 ms and
                    // resumed now, startTimeMs becomes now - 125_000, so elapsed time continues
                    // from 00:02:05.
                    page.swState = if (wasPaused) {
                        val paused = page.swState ?: return@setOnClickListener
                        paused.copy(startTimeMs = now - paused.pausedElapsedMs, isRunning = true, isPaused = false, pausedElapsedMs = 0L)
                    } else {
                        // A fresh start re-arms every named milestone and keeps any laps from the
                        // earlier run.
                        resetMilestoneFiredFlags()
                        val fromLaps = page.swState?.laps ?: emptyList()
                        SiteTimerState(startTimeMs = now, isRunning = true, label = label, laps = fromLaps)
                    }
                    // Only page 0 is mirrored into siteTimerState and saved; other pages live in
                    // memory only.
                    if (page.id == 0) { siteTimerState = page.swState; persistTimerState() }
                    notifyTimerCountChanged()
                    // Start is disabled while running, so an older runnable is not normally still
                    // posted here. Pause has already removed its callback.
                    // Milestones are shared by all pages, so every running page's tick checks
                    // them (named offsets and the interval alerts). Whichever page reaches an
                    // offset first fires it and marks it fired for all pages.
                    page.swRunnable = SiteTimerSwTickRunnable(page, this@SiteTimerTabController, activity, swDisplay)
                    // Posted without delay, so the first tick runs at once.
                    page.swHandler.post(page.swRunnable!!)
                    updatePageDisplay(); updatePageButtons()
                    val msg = if (wasPaused) "resumed" else "started"
                    host.sendLog("Page ${page.id} timer $msg: $label", "info")
                    AppLogger.info(TAG, "Page ${page.id} timer $msg: $label")
                } catch (e: Exception) {
                    AppLogger.error(TAG, "Page ${page.id} start: ${e.message}")
                    Toast.makeText(activity, activity.getString(R.string.error_activity_setup_failed, e.message ?: ""), Toast.LENGTH_SHORT).show()
                    host.showCrashScreen(e, "Site Timer Start")
                }
            }

            // Freezes elapsed time into pausedElapsedMs and cancels the tick. The log line uses
            // the state from before the pause, which shows the same time.
            stopBtn?.setOnClickListener {
                try {
                    val state = page.swState ?: return@setOnClickListener
                    val pausedElapsed = state.elapsedMs()
                    page.swState = state.copy(isRunning = false, isPaused = true, pausedElapsedMs = pausedElapsed)
                    page.swRunnable?.let { page.swHandler.removeCallbacks(it) }
                    if (page.id == 0) { siteTimerState = page.swState; persistTimerState() }
                    notifyTimerCountChanged()
                    updatePageDisplay(); updatePageButtons()
                    host.sendLog("Page ${page.id} timer paused at ${state.formatElapsed()}", "info")
                } catch (e: Exception) {
                    AppLogger.error(TAG, "Page ${page.id} stop: ${e.message}")
                    Toast.makeText(activity, activity.getString(R.string.error_activity_setup_failed, e.message ?: ""), Toast.LENGTH_SHORT).show()
                    host.showCrashScreen(e, "Site Timer Stop")
                }
            }

            lapBtn?.setOnClickListener {
                try {
                    val state = page.swState ?: return@setOnClickListener
                    val elapsed = state.elapsedMs()
                    val desc = lapDescInput?.text?.toString()?.trim() ?: ""
                    // Lap descriptions carry the wall-clock time: a lap described as Pour at
                    // 14:05:09 stores "Pour @ 14:05:09", and an empty description stores "@
                    // 14:05:09".
                    val absoluteTime = SimpleDateFormat("HH:mm:ss", Locale.US).format(Date())
                    val labeledDesc = if (desc.isNotEmpty()) "$desc @ $absoluteTime" else "@ $absoluteTime"
                    val newLap = TimerLap(elapsed, labeledDesc)
                    // Appends to a copied state, so the state object is replaced rather than
                    // changed in place.
                    page.swState = state.copy(laps = state.laps + newLap)
                    lapDescInput?.setText("")
                    if (page.id == 0) { siteTimerState = page.swState; persistTimerState() }
                    updatePageDisplay()
                    host.sendLog("Page ${page.id} event: ${newLap.formatElapsed()}", "info")
                } catch (e: Exception) {
                    AppLogger.error(TAG, "Page ${page.id} lap: ${e.message}")
                    Toast.makeText(activity, activity.getString(R.string.error_activity_setup_failed, e.message ?: ""), Toast.LENGTH_SHORT).show()
                    host.showCrashScreen(e, "Site Timer Lap")
                }
            }

            // Clear drops the state entirely. For page 0 it saves null in place of the stored
            // state, and it resets the milestone flags for all pages.
            clearBtn?.setOnClickListener {
                try {
                    page.swRunnable?.let { page.swHandler.removeCallbacks(it) }
                    page.swRunnable = null
                    page.swState = null
                    if (page.id == 0) {
                        siteTimerState = null
                        siteTimerRepository?.let { if (!it.save(siteTimerState)) {
                            Toast.makeText(activity, activity.getString(R.string.error_activity_setup_failed, "Timer clear save failed"), Toast.LENGTH_SHORT).show()
                        }}
                    }
                    labelInput?.setText("")
                    resetMilestoneFiredFlags()
                    notifyTimerCountChanged()
                    updatePageDisplay(); updatePageButtons()
                    host.sendLog("Page ${page.id} timer cleared", "info")
                } catch (e: Exception) {
                    AppLogger.error(TAG, "Page ${page.id} clear: ${e.message}")
                    Toast.makeText(activity, activity.getString(R.string.error_activity_setup_failed, e.message ?: ""), Toast.LENGTH_SHORT).show()
                    host.showCrashScreen(e, "Site Timer Clear")
                }
            }

            saveAsNoteBtn?.setOnClickListener {
                try {
                    val state = page.swState ?: return@setOnClickListener
                    val duration = state.formatElapsed()
                    val title = "Site timer – ${state.label}"
                    // Each lap line is its elapsed time followed by its description, trimmed so an
                    // empty description leaves no trailing space. Without laps the note is just
                    // the Duration line, for example "Duration: 00:12:30".
                    val eventsText = state.laps.joinToString("\n") { "${it.formatElapsed()} ${it.description}".trim() }
                    val content = "Duration: $duration${if (state.laps.isNotEmpty()) "\n\nTime Events:\n$eventsText" else ""}"
                    val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
                    val newNote = Note(LocalNotesRepository.generateId(), title, content, "", now, now)
                    // The note is queued for sync only if the local add succeeds; a false result
                    // shows nothing.
                    if (localNotesRepository.addNote(newNote)) {
                        pendingSyncRepository.addPending(newNote.id)
                        Toast.makeText(activity, "Saved as note", Toast.LENGTH_SHORT).show()
                        host.sendLog("Page ${page.id} timer saved as note", "info")
                    }
                } catch (e: Exception) {
                    AppLogger.error(TAG, "Page ${page.id} save as note: ${e.message}")
                    Toast.makeText(activity, activity.getString(R.string.error_activity_setup_failed, e.message ?: ""), Toast.LENGTH_SHORT).show()
                    host.showCrashScreen(e, "Site Timer Save As Note")
                }
            }

            // ── Collapsible sections ──────────────────────────────────────────────
            val swHeader = pv.findViewById<View>(R.id.timerPageSwHeader)
            val swContent = pv.findViewById<View>(R.id.timerPageSwContent)
            val swToggle = pv.findViewById<TextView>(R.id.timerPageSwToggle)
            val cdHeader = pv.findViewById<View>(R.id.timerPageCdHeader)
            val cdContent = pv.findViewById<View>(R.id.timerPageCdContent)
            val cdToggle = pv.findViewById<TextView>(R.id.timerPageCdToggle)
            val lapsHeader = pv.findViewById<View>(R.id.timerPageLapsHeader)
            val lapsContent = pv.findViewById<View>(R.id.timerPageLapsContent)
            val lapsToggle = pv.findViewById<TextView>(R.id.timerPageLapsToggle)

            swHeader?.setOnClickListener {
                val c = swContent ?: return@setOnClickListener
                val t = swToggle ?: return@setOnClickListener
                try { toggleSection(c, t) } catch (e: Exception) { AppLogger.error(TAG, "swHeader toggle: ${e.message}") }
            }
            cdHeader?.setOnClickListener {
                val c = cdContent ?: return@setOnClickListener
                val t = cdToggle ?: return@setOnClickListener
                try { toggleSection(c, t) } catch (e: Exception) { AppLogger.error(TAG, "cdHeader toggle: ${e.message}") }
            }
            lapsHeader?.setOnClickListener {
                val c = lapsContent ?: return@setOnClickListener
                val t = lapsToggle ?: return@setOnClickListener
                try { toggleSection(c, t) } catch (e: Exception) { AppLogger.error(TAG, "lapsHeader toggle: ${e.message}") }
            }

            // Initialise NumberPickers
            cdHours?.apply { minValue = 0; maxValue = 23; value = 0; wrapSelectorWheel = true }
            // The countdown pickers cover up to 23:59:59, which is 86_399 s.
            cdMinutes?.apply { minValue = 0; maxValue = 59; value = 0; wrapSelectorWheel = true }
            cdSeconds?.apply { minValue = 0; maxValue = 59; value = 0; wrapSelectorWheel = true }
            // The vibrate switch and the sound button edit the global alarm settings, which every
            // page and the quick presets share.
            cdVibrateSwitch?.isChecked = host.settingsPreferences.getSiteTimerAlarmVibrate()
            cdVibrateSwitch?.setOnCheckedChangeListener { _, isChecked ->
                host.settingsPreferences.setSiteTimerAlarmVibrate(isChecked)
            }
            cdAlarmSoundBtn?.setOnClickListener {
                try {
                    // Opens the system alarm ringtone picker, with the saved URI preselected when
                    // there is one.
                    val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER).apply {
                        putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM)
                        host.settingsPreferences.getSiteTimerAlarmRingtoneUri()?.let {
                            putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(it))
                        }
                    }
                    ringtonePickerLauncher?.launch(intent)
                } catch (e: Exception) {
                    AppLogger.error(TAG, "Alarm sound picker: ${e.message}")
                    Toast.makeText(activity, e.message ?: "Failed", Toast.LENGTH_SHORT).show()
                }
            }

            cdStartBtn?.setOnClickListener {
                try {
                    // Resume if paused and we still have remaining time
                    if (page.cdPaused && page.cdRunnable != null) {
                        page.cdPaused = false
                        // Resuming waits a full second before the next tick, so any part of a
                        // second that had passed before the pause is not counted.
                        page.cdHandler.postDelayed(page.cdRunnable!!, 1000L)
                        updateCdButtons(page, cdStartBtn, cdPauseBtn, cdResetBtn, activity)
                        return@setOnClickListener
                    }
                    val hh = cdHours?.value?.coerceIn(0, 23) ?: 0
                    val mm = cdMinutes?.value?.coerceIn(0, 59) ?: 0
                    val ss = cdSeconds?.value?.coerceIn(0, 59) ?: 0
                    // The values are clamped again before use; 1 h 2 m 3 s gives 3723 s.
                    val totalSec = hh * 3600 + mm * 60 + ss
                    if (totalSec <= 0) {
                        Toast.makeText(activity, activity.getString(R.string.site_timer_countdown_min_seconds), Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    // Starting again replaces any paused or running countdown on this page.
                    page.cdRemainingMs = totalSec * 1000L
                    page.cdPaused = false
                    page.cdRunnable?.let { page.cdHandler.removeCallbacks(it) }
                    page.cdRunnable = object : Runnable {
                        override fun run() {
                            // Each tick removes 1000 ms. A 3 s countdown shows 00:00:03, 00:00:02,
                            // 00:00:01 and 00:00:00, and rings on the tick after that.
                            if (page.cdRemainingMs > 0) {
                                page.cdRemainingMs -= 1000
                                cdDisplay?.text = formatCd(page.cdRemainingMs)
                                page.cdHandler.postDelayed(this, 1000L)
                            } else {
                                page.cdRemainingMs = 0
                                playCountdownAlarmInternal()
                                showCountdownFinishedDialog(activity)
                                AppLogger.info(TAG, "Page ${page.id} countdown finished")
                                // With 0 ms left the page no longer counts as running, unless its
                                // stopwatch does.
                                notifyTimerCountChanged()
                                page.cdRunnable = null
                            }
                            // Runs after both branches. After a finish, cdRunnable is already
                            // null, so the idle Start layout shows.
                            updateCdButtons(page, cdStartBtn, cdPauseBtn, cdResetBtn, activity)
                        }
                    }
                    cdDisplay?.text = formatCd(totalSec * 1000L)
                    // First tick after 1s
                    page.cdHandler.postDelayed(page.cdRunnable!!, 1000L)
                    updateCdButtons(page, cdStartBtn, cdPauseBtn, cdResetBtn, activity)
                    // The page now counts as running, so the listener gets the new total.
                    notifyTimerCountChanged()
                    host.sendLog("Page ${page.id} countdown started: ${formatCd(totalSec * 1000L)}", "info")
                    AppLogger.info(TAG, "Page ${page.id} countdown started: ${formatCd(totalSec * 1000L)}")
                } catch (e: Exception) {
                    AppLogger.error(TAG, "Page ${page.id} cd start: ${e.message}")
                    Toast.makeText(activity, activity.getString(R.string.error_activity_setup_failed, e.message ?: ""), Toast.LENGTH_SHORT).show()
                    host.showCrashScreen(e, "Countdown Start")
                }
            }

            // Pausing keeps cdRunnable and the remaining time, so Start can resume. The running
            // count does not change, because time is still left.
            cdPauseBtn?.setOnClickListener {
                try {
                    page.cdRunnable?.let { page.cdHandler.removeCallbacks(it) }
                    page.cdPaused = true
                    updateCdButtons(page, cdStartBtn, cdPauseBtn, cdResetBtn, activity)
                    Toast.makeText(activity, "Countdown paused", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    AppLogger.error(TAG, "Page ${page.id} cd pause: ${e.message}")
                }
            }

            // Reset also silences any ringing alarm, including one raised by another page or a
            // quick preset, since they all share one ringtone, dialog and notification.
            cdResetBtn?.setOnClickListener {
                try {
                    page.cdRunnable?.let { page.cdHandler.removeCallbacks(it) }
                    page.cdRunnable = null
                    page.cdRemainingMs = 0L
                    page.cdPaused = false
                    cdDisplay?.text = "00:00:00"
                    stopCountdownAlarmInternal()
                    updateCdButtons(page, cdStartBtn, cdPauseBtn, cdResetBtn, activity)
                    notifyTimerCountChanged()
                    Toast.makeText(activity, "Countdown stopped", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    AppLogger.error(TAG, "Page ${page.id} cd reset: ${e.message}")
                }
            }

        } catch (e: Exception) {
            AppLogger.error(TAG, "setupPageBindings page ${page.id}: ${e.message}")
        }
    }

    /**
     * Shows only the chosen page and dims the other tab buttons to half opacity. An ID with no
     * matching page hides all of them.
     */
    private fun selectPage(id: Int) {
        try {
            activePageId = id
            timerPages.forEach { page ->
                page.pageView.visibility = if (page.id == id) View.VISIBLE else View.GONE
                page.tabBtn.alpha = if (page.id == id) 1.0f else 0.5f
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "selectPage: ${e.message}")
        }
    }

    /**
     * Keeps four places in step: the page, its tab button, its label field and its stopwatch
     * state; page 0 is also saved. An empty label on the page with ID 2 becomes Timer 3. A null
     * swState stays null.
     */
    private fun renameTimerPage(page: TimerPageData, newLabel: String) {
        try {
            val trimmed = newLabel.trim()
            val finalLabel = if (trimmed.isEmpty()) "Timer ${page.id + 1}" else trimmed
            page.label = finalLabel
            page.tabBtn.text = finalLabel
            page.pageView.findViewById<EditText>(R.id.timerPageLabelInput)?.setText(finalLabel)
            page.swState = page.swState?.copy(label = finalLabel)
            if (page.id == 0) { siteTimerState = page.swState; persistTimerState() }
        } catch (e: Exception) {
            AppLogger.error(TAG, "renameTimerPage: ${e.message}")
        }
    }

    private fun showRenameTimerPageDialog(page: TimerPageData) {
        try {
            val input = EditText(host.activity).apply {
                setText(page.label)
                setSingleLine(true)
                selectAll()
            }
            androidx.appcompat.app.AlertDialog.Builder(host.activity).apply {
                setTitle("Rename timer tab")
                setView(input)
                setPositiveButton("Rename") { _, _ -> renameTimerPage(page, input.text?.toString() ?: "") }
                setNegativeButton("Cancel", null)
                show()
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "showRenameTimerPageDialog: ${e.message}")
        }
    }

    /**
     * The last remaining page cannot be closed. Both ticks are cancelled before the views are
     * removed, so no runnable updates a removed page. If the closed page was active, the first
     * remaining page is selected.
     */
    private fun closeTimerPage(page: TimerPageData) {
        try {
            if (timerPages.size <= 1) {
                Toast.makeText(host.activity, "Keep at least one timer tab", Toast.LENGTH_SHORT).show()
                return
            }
            page.swRunnable?.let { page.swHandler.removeCallbacks(it) }
            page.cdRunnable?.let { page.cdHandler.removeCallbacks(it) }
            siteTimerPageContainer?.removeView(page.pageView)
            siteTimerTabStrip?.removeView(page.tabBtn)
            val wasActive = activePageId == page.id
            timerPages.removeAll { it.id == page.id }
            notifyTimerCountChanged()
            if (wasActive) selectPage(timerPages.firstOrNull()?.id ?: -1)
        } catch (e: Exception) {
            AppLogger.error(TAG, "closeTimerPage: ${e.message}")
        }
    }

    private fun showTimerPageOptions(page: TimerPageData) {
        try {
            // Close is offered only when there is more than one page. The chosen item is matched
            // by its label, because the list length varies.
            val options = if (timerPages.size > 1) arrayOf("Rename", "Close") else arrayOf("Rename")
            androidx.appcompat.app.AlertDialog.Builder(host.activity).apply {
                setTitle(page.label)
                setItems(options) { _, which ->
                    when (options[which]) {
                        "Rename" -> showRenameTimerPageDialog(page)
                        "Close" -> closeTimerPage(page)
                    }
                }
                show()
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "showTimerPageOptions: ${e.message}")
        }
    }

    /**
     * New pages start with no stopwatch state and take their ID from nextPageId, labelled one
     * above it, so ID 3 becomes Timer 4. The new page is selected at once.
     */
    private fun addTimerPage() {
        try {
            val activity = host.activity
            val newId = nextPageId++
            val newLabel = "Timer ${newId + 1}"
            val newPageView = LayoutInflater.from(activity).inflate(R.layout.layout_site_timer_page, siteTimerPageContainer, false)
            siteTimerPageContainer?.addView(newPageView)
            val newTabBtn = createTabButton(newLabel, newId)
            siteTimerTabStrip?.addView(newTabBtn)
            val newPage = TimerPageData(id = newId, label = newLabel, pageView = newPageView, tabBtn = newTabBtn)
            timerPages.add(newPage)
            setupPageBindings(newPage)
            selectPage(newId)
        } catch (e: Exception) {
            AppLogger.error(TAG, "addTimerPage: ${e.message}")
        }
    }

    /**
     * A tap selects the page by ID. A long press looks the page up again by ID, so it does nothing
     * once that page has been closed.
     */
    private fun createTabButton(label: String, pageId: Int): Button {
        val btn = Button(host.activity)
        btn.text = label
        btn.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply { setMargins(4, 4, 4, 4) }
        btn.setOnClickListener { selectPage(pageId) }
        btn.setOnLongClickListener {
            val page = timerPages.find { it.id == pageId }
            page?.let { showTimerPageOptions(it) }
            true
        }
        return btn
    }

}
