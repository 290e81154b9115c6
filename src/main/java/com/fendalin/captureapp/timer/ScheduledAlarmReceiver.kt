/*
 * Handles two broadcasts: boot completion, which arms every stored alarm again, and ACTION_FIRE
 * for one alarm id. schedule asks ScheduledAlarm.nextTriggerAt for the next time and arms
 * AlarmManager with a PendingIntent built for that id. cancel rebuilds the same PendingIntent to
 * remove the armed alarm. On a fire, the alarm is re-read from ScheduledAlarmRepository, so its
 * stored enabled flag and repeat days decide whether it rings and what happens next.
 */
package com.fendalin.captureapp.timer

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.console.AppLogger

/**
 * Rings a Site Timer scheduled alarm: AlarmManager delivers [ACTION_FIRE] at the alarm's time and
 * this posts an alarm notification with sound. A repeating alarm is scheduled again for its next
 * day; a one-shot alarm is switched off. After a reboot every enabled alarm is scheduled again.
 */
class ScheduledAlarmReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "ScheduledAlarmReceiver"
        const val ACTION_FIRE = "com.fendalin.captureapp.timer.SCHEDULED_ALARM_FIRE"
        const val EXTRA_ALARM_ID = "scheduled_alarm_id"
        private const val CHANNEL_ID = "site_timer_scheduled_alarm"

        /**
         * The request code is the id's hashCode, and the intent has the same component and action
         * each time. Calling this again for the same id therefore matches the PendingIntent
         * already armed, which is what lets cancel remove it. FLAG_UPDATE_CURRENT refreshes the id
         * extra.
         */
        private fun operation(context: Context, alarmId: String): PendingIntent {
            val intent = Intent(context, ScheduledAlarmReceiver::class.java).apply {
                action = ACTION_FIRE
                putExtra(EXTRA_ALARM_ID, alarmId)
            }
            return PendingIntent.getBroadcast(
                context, alarmId.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        /**
         * Uses request code 0 for every alarm, so all of them share one PendingIntent that opens
         * MainActivity. It serves as both the alarm clock's show intent and the notification tap
         * target, and SINGLE_TOP reuses a MainActivity already on top.
         */
        private fun showIntent(context: Context): PendingIntent =
            PendingIntent.getActivity(
                context, 0, Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

        /**
         * Schedules [alarm] at its next time, or cancels it when it is disabled. Uses an alarm
         * clock when exact alarms are allowed, else an inexact alarm that still fires in doze.
         * Returns the trigger time, or null when nothing was scheduled.
         */
        fun schedule(context: Context, alarm: ScheduledAlarm, nowMs: Long = System.currentTimeMillis()): Long? {
            // A disabled alarm is cancelled, so a trigger armed while it was enabled cannot still
            // fire.
            if (!alarm.enabled) {
                cancel(context, alarm.id)
                return null
            }
            return try {
                val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // For example, a 07:30 alarm that repeats on Monday, scheduled on Monday at 08:00,
                // gets next Monday at 07:30. The same alarm as a one-shot gets Tuesday at 07:30.
                val at = alarm.nextTriggerAt(nowMs)
                val op = operation(context, alarm.id)
                // Before Android 12 exact alarms need no permission; from Android 12,
                // canScheduleExactAlarms reports whether the user allows them. setAlarmClock fires
                // at the exact time and shows the alarm to the user as an upcoming alarm clock.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am.canScheduleExactAlarms()) {
                    am.setAlarmClock(AlarmManager.AlarmClockInfo(at, showIntent(context)), op)
                } else {
                    // Without exact-alarm permission the system may delay the trigger, but it
                    // still wakes the device during doze.
                    am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, op)
                }
                AppLogger.info(TAG, "Scheduled alarm ${alarm.timeText()} (${alarm.repeatText()}) id=${alarm.id}")
                at
            } catch (e: Exception) {
                Log.e(TAG, "schedule: ${e.message}", e)
                AppLogger.error(TAG, "schedule: ${e.message}")
                null
            }
        }

        fun cancel(context: Context, alarmId: String) {
            try {
                val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                am.cancel(operation(context, alarmId))
            } catch (e: Exception) {
                Log.e(TAG, "cancel: ${e.message}", e)
            }
        }

        /** Schedules every enabled alarm of [repo] and cancels the disabled ones. */
        fun rescheduleAll(context: Context, repo: ScheduledAlarmRepository) {
            // Each alarm is scheduled from the current time. A failure on one alarm is logged
            // inside schedule and does not stop the others.
            repo.getAll().forEach { schedule(context, it) }
        }
    }

    /**
     * Any exception is logged here, so a bad alarm or a broken store does not crash the receiver.
     */
    override fun onReceive(context: Context, intent: Intent) {
        try {
            val repo = ScheduledAlarmRepository(context)
            when (intent.action) {
                Intent.ACTION_BOOT_COMPLETED -> rescheduleAll(context, repo)
                ACTION_FIRE -> {
                    // A missing extra, or an alarm deleted since it was armed, ends the broadcast
                    // quietly.
                    val alarm = repo.get(intent.getStringExtra(EXTRA_ALARM_ID) ?: return) ?: return
                    // The stored state wins over the trigger that was armed, so an alarm switched
                    // off in the meantime stays silent.
                    if (!alarm.enabled) return
                    ring(context, alarm)
                    // A one-shot alarm has already fired, so it is only marked disabled. A
                    // repeating alarm is armed again, and because nextTriggerAt returns a time
                    // strictly after now, the time that just rang is not picked again.
                    if (alarm.repeatDays.isEmpty()) repo.setEnabled(alarm.id, false)
                    else schedule(context, alarm)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "onReceive: ${e.message}", e)
            AppLogger.error(TAG, "onReceive: ${e.message}")
        }
    }

    /**
     * Creates the notification channel if needed, then posts the alarm notification.
     */
    private fun ring(context: Context, alarm: ScheduledAlarm) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(CHANNEL_ID, "Site timer scheduled alarms", NotificationManager.IMPORTANCE_HIGH).apply {
            setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM),
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build()
            )
            enableVibration(true)
        }
        // Calling this on every ring keeps one channel with this id. Once the channel exists, the
        // system keeps its sound and vibration settings, so these calls do not change them.
        nm.createNotificationChannel(channel)
        val title = alarm.label.ifBlank { "Alarm" }
        val notif = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle("⏰ $title")
            .setContentText("Scheduled alarm ${alarm.timeText()}")
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(showIntent(context))
            .setAutoCancel(true)
            .build()
        try {
            // The notification id comes from the alarm id, so a repeating alarm replaces its
            // earlier notification instead of stacking. The mask clears the sign bit.
            NotificationManagerCompat.from(context).notify(alarm.id.hashCode() and 0x7FFFFFFF, notif)
        } catch (_: SecurityException) {
            // POST_NOTIFICATIONS not granted: nothing can be shown.
        }
        // This is logged even when the notification could not be posted.
        AppLogger.info(TAG, "Alarm rang: $title at ${alarm.timeText()}")
    }
}
