/*
 * Connects the Site Timer's alarm-clock UI to ScheduledAlarmRepository and ScheduledAlarmReceiver.
 * setup must run first: it keeps the activity, builds the list adapter from the stored alarms and
 * reschedules them all; until then every handler returns early because activity is null. Each user
 * action writes to the repository, schedules or cancels through the receiver, and then calls
 * refresh. refresh reloads the full list from the repository, so the rows show what was saved, not
 * in-memory edits. The adapter only reports taps and switch changes back through its three
 * callbacks.
 */
package com.fendalin.captureapp.timer

import android.app.Activity
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.databinding.ItemScheduledAlarmBinding
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.ui.common.FttScrollableListDefaults

/**
 * The Site Timer's alarm clock: a list of scheduled alarms (time, label, repeat days, on/off) with
 * add, edit, delete, enable all and disable all. Every change is stored in [repo] and scheduled or
 * cancelled through [ScheduledAlarmReceiver].
 */
class SiteTimerScheduledAlarmSection(
    private val host: AppHost,
    private val repo: ScheduledAlarmRepository
) {
    companion object {
        private const val TAG = "ScheduledAlarmSection"
    }

    /**
     * Stays null when the recycler id is not found; refresh then does nothing.
     */
    private var adapter: ScheduledAlarmAdapter? = null
    /**
     * Set by setup; every action handler returns early while it is null.
     */
    private var activity: Activity? = null

    /** Binds the section's views, found in [activity] by id, and schedules the stored alarms. */
    fun setup(activity: Activity, recyclerId: Int, addBtnId: Int, enableAllId: Int, disableAllId: Int) {
        try {
            this.activity = activity
            // The lookup is nullable, so a layout without the list still gets its buttons bound.
            val recycler = activity.findViewById<RecyclerView?>(recyclerId)
            recycler?.let {
                FttScrollableListDefaults.applyStandardList(it)
                adapter = ScheduledAlarmAdapter(
                    repo.getAll(),
                    onToggle = { alarm, on -> setEnabled(alarm, on) },
                    onEdit = { alarm -> showAlarmDialog(alarm) },
                    onDelete = { alarm -> confirmDelete(alarm) }
                )
                it.adapter = adapter
            }
            activity.findViewById<Button?>(addBtnId)?.setOnClickListener { showAlarmDialog(null) }
            activity.findViewById<Button?>(enableAllId)?.setOnClickListener { setAllEnabled(true) }
            activity.findViewById<Button?>(disableAllId)?.setOnClickListener { setAllEnabled(false) }
            // Runs on every setup, so alarms stored earlier are registered again each time the
            // section is bound.
            ScheduledAlarmReceiver.rescheduleAll(activity, repo)
        } catch (e: Exception) {
            // Failures are only logged; any steps that finished before the exception stay in
            // effect.
            Log.e(TAG, "setup: ${e.message}", e)
            AppLogger.error(TAG, "setup: ${e.message}")
        }
    }

    /**
     * Reads the file again, so the rows match what the repository actually holds.
     */
    private fun refresh() {
        adapter?.updateList(repo.getAll())
    }

    private fun setEnabled(alarm: ScheduledAlarm, enabled: Boolean) {
        val act = activity ?: return
        // The receiver gets the tapped row's alarm with the new flag, so it uses that row's time,
        // label and days.
        repo.setEnabled(alarm.id, enabled)
        ScheduledAlarmReceiver.schedule(act, alarm.copy(enabled = enabled))
        host.sendLog("Alarm ${alarm.timeText()} ${if (enabled) "on" else "off"}", "info")
        refresh()
    }

    private fun setAllEnabled(enabled: Boolean) {
        val act = activity ?: return
        // rescheduleAll is handed the repository after the write, so it works from the new flags.
        repo.setAllEnabled(enabled)
        ScheduledAlarmReceiver.rescheduleAll(act, repo)
        refresh()
        // This toast is shown even when the repository could not save.
        Toast.makeText(act, if (enabled) "All alarms enabled" else "All alarms disabled", Toast.LENGTH_SHORT).show()
    }

    private fun confirmDelete(alarm: ScheduledAlarm) {
        val act = activity ?: return
        AlertDialog.Builder(act)
            .setTitle("Delete alarm?")
            .setMessage("Delete the ${alarm.timeText()} alarm${if (alarm.label.isNotBlank()) " \"${alarm.label}\"" else ""}?")
            .setPositiveButton("Delete") { _, _ ->
                ScheduledAlarmReceiver.cancel(act, alarm.id)
                repo.remove(alarm.id)
                refresh()
                AppLogger.info(TAG, "Alarm deleted: ${alarm.timeText()}")
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /** Add ([existing] null) or edit dialog: hour and minute pickers, a label and the repeat days. */
    private fun showAlarmDialog(existing: ScheduledAlarm?) {
        val act = activity ?: return
        try {
            val layout = LinearLayout(act).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(48, 32, 48, 16)
            }
            // A new alarm starts at the device's current local hour and minute.
            val now = java.util.Calendar.getInstance()
            val hPicker = NumberPicker(act).apply {
                minValue = 0; maxValue = 23
                value = existing?.hour ?: now.get(java.util.Calendar.HOUR_OF_DAY)
                // The formatter pads values to two digits in the US locale, so 7 shows as "07"
                // whatever the device locale.
                setFormatter { String.format(java.util.Locale.US, "%02d", it) }
            }
            val mPicker = NumberPicker(act).apply {
                minValue = 0; maxValue = 59
                value = existing?.minute ?: now.get(java.util.Calendar.MINUTE)
                setFormatter { String.format(java.util.Locale.US, "%02d", it) }
            }
            val pickerRow = LinearLayout(act).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER
                addView(hPicker)
                addView(TextView(act).apply { text = " : " })
                addView(mPicker)
            }
            val labelInput = EditText(act).apply {
                hint = "Label"
                setText(existing?.label ?: "")
            }
            // Maps each day number to its box in WEEK_ORDER order, so Save can read the checked
            // days back by key.
            val dayBoxes = ScheduledAlarm.WEEK_ORDER.associateWith { day ->
                CheckBox(act).apply {
                    text = ScheduledAlarm.DAY_NAMES.getValue(day)
                    // When there is no existing alarm the safe-call chain yields null, and "==
                    // true" turns that into unchecked.
                    isChecked = existing?.repeatDays?.contains(day) == true
                }
            }
            val daysRow = LinearLayout(act).apply {
                orientation = LinearLayout.HORIZONTAL
                dayBoxes.values.forEach { addView(it) }
            }
            layout.addView(pickerRow)
            layout.addView(labelInput)
            layout.addView(TextView(act).apply { text = "Repeat on (none = once):" })
            // The day row scrolls sideways so it may be wider than the dialog.
            layout.addView(android.widget.HorizontalScrollView(act).apply { addView(daysRow) })

            AlertDialog.Builder(act)
                .setTitle(if (existing == null) "Add alarm" else "Edit alarm")
                .setView(layout)
                .setPositiveButton("Save") { _, _ ->
                    try {
                        // An empty set means the alarm fires once, as the dialog's "none = once"
                        // text says.
                        val days = dayBoxes.filterValues { it.isChecked }.keys
                        val label = labelInput.text?.toString().orEmpty()
                        val saved = if (existing == null) {
                            // add clamps the time, trims the label and returns the stored alarm
                            // with its new id, which is what gets scheduled below.
                            repo.add(hPicker.value, mPicker.value, label, days)
                        } else {
                            // Editing switches the alarm back on so the new time takes effect.
                            existing.copy(hour = hPicker.value, minute = mPicker.value, label = label.trim(), repeatDays = days, enabled = true)
                                .also { repo.update(it) }
                        }
                        // Both branches reach this line with the alarm as stored, so the receiver
                        // sees the same time and days as the file.
                        ScheduledAlarmReceiver.schedule(act, saved)
                        refresh()
                        host.sendLog("Alarm set: ${saved.timeText()} (${saved.repeatText()})", "info")
                        Toast.makeText(act, "Alarm set for ${saved.timeText()}", Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        AppLogger.error(TAG, "save alarm: ${e.message}")
                        // A save failure opens the host's crash screen instead of only logging.
                        host.showCrashScreen(e, "Save Scheduled Alarm")
                    }
                }
                .setNegativeButton("Cancel", null)
                .show()
        } catch (e: Exception) {
            AppLogger.error(TAG, "showAlarmDialog: ${e.message}")
            host.showCrashScreen(e, "Scheduled Alarm Dialog")
        }
    }
}

/** Rows of the alarm clock list (item_scheduled_alarm). */
internal class ScheduledAlarmAdapter(
    alarms: List<ScheduledAlarm>,
    private val onToggle: (ScheduledAlarm, Boolean) -> Unit,
    private val onEdit: (ScheduledAlarm) -> Unit,
    private val onDelete: (ScheduledAlarm) -> Unit
) : RecyclerView.Adapter<ScheduledAlarmAdapter.ViewHolder>() {

    /**
     * toList makes a copy, so later changes to the caller's list do not reach the rows until
     * updateList is called.
     */
    private var items: List<ScheduledAlarm> = alarms.toList()

    class ViewHolder(val binding: ItemScheduledAlarmBinding) : RecyclerView.ViewHolder(binding.root)

    fun updateList(newItems: List<ScheduledAlarm>) {
        items = newItems.toList()
        // Every row is redrawn, since the new list may differ at any position.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemScheduledAlarmBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val alarm = items[position]
        val b = holder.binding
        b.alarmItemTime.text = alarm.timeText()
        b.alarmItemLabel.text = alarm.label.ifBlank { "Alarm" }
        b.alarmItemRepeat.text = alarm.repeatText()
        // The listener is cleared first; otherwise setting isChecked on a recycled row would fire
        // onToggle for the alarm it showed before.
        b.alarmItemEnabledSwitch.setOnCheckedChangeListener(null)
        b.alarmItemEnabledSwitch.isChecked = alarm.enabled
        // The lambda captures this row's alarm as bound, so a toggle reports that snapshot with
        // the new state.
        b.alarmItemEnabledSwitch.setOnCheckedChangeListener { _, on -> onToggle(alarm, on) }
        b.alarmItemEditBtn.setOnClickListener { onEdit(alarm) }
        b.alarmItemDeleteBtn.setOnClickListener { onDelete(alarm) }
    }
}
