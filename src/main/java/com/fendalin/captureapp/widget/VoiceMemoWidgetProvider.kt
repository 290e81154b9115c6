/*
 * A home-screen widget toggles hotword listening in VoiceMemoService. A boolean in a private
 * SharedPreferences file records whether listening is on, and it is the only state shared between
 * drawing and toggling. Each tap sends ACTION_WIDGET_TOGGLE back to this provider. onReceive reads
 * the flag, sends a stop or listen intent to the service, stores the inverted flag and then
 * redraws every instance. updateWidget draws the label and button tint from that same flag.
 */
package com.fendalin.captureapp.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.widget.RemoteViews
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.settings.SettingsPreferences
import com.fendalin.captureapp.ui.voicememo.VoiceMemoService

private const val TAG = "VoiceMemoWidget"

/**
 * The widget keeps its own preferences file, separate from SettingsPreferences.
 */
private const val PREFS_NAME = "voice_memo_widget_prefs"

/**
 * The flag defaults to false, so a widget with no stored state is drawn as idle and its first tap
 * starts listening.
 */
private const val KEY_IS_ACTIVE = "is_active"

class VoiceMemoWidgetProvider : AppWidgetProvider() {

    companion object {
        /**
         * This key is read from the widget's preferences file, not from SettingsPreferences; when
         * it is absent, "hey toolkit" is used.
         */
        const val KEY_HOTWORD = "widget_hotword"
        /**
         * Builds the RemoteViews for one widget id from the stored flag and pushes them through
         * the manager; errors are logged and not rethrown.
         */
        fun updateWidget(context: Context, manager: AppWidgetManager, widgetId: Int) {
            try {
                val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                val isActive = prefs.getBoolean(KEY_IS_ACTIVE, false)
                val intent = Intent(context, VoiceMemoWidgetProvider::class.java).apply { action = ACTION_WIDGET_TOGGLE }
                // Using widgetId as the request code gives each widget instance its own
                // PendingIntent, because otherwise identical intents would share one.
                val pendingIntent = PendingIntent.getBroadcast(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                val views = RemoteViews(context.packageName, R.layout.widget_voice_memo).apply {
                    setOnClickPendingIntent(R.id.voice_memo_widget_btn, pendingIntent)
                    val statusText = if (isActive) "Stop Listening" else "Voice Memo"
                    setTextViewText(R.id.voice_memo_widget_label, statusText)
                    val color = if (isActive) Color.RED else Color.WHITE
                    // Calls setColorFilter on the button by name: red while listening, white while
                    // idle.
                    setInt(R.id.voice_memo_widget_btn, "setColorFilter", color)
                }
                manager.updateAppWidget(widgetId, views)
            } catch (e: Exception) { Log.e(TAG, "updateWidget: ${e.message}", e); AppLogger.error(TAG, "updateWidget: ${e.message}") }
        }
        /**
         * This string must match the action tested in onReceive, or taps are ignored.
         */
        const val ACTION_WIDGET_TOGGLE = "com.fendalin.captureapp.VOICE_WIDGET_TOGGLE"
    }

    /**
     * Redraws only the ids the system passes in.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        try {
            appWidgetIds.forEach { updateWidget(context, appWidgetManager, it) }
        } catch (e: Exception) { Log.e(TAG, "onUpdate: ${e.message}", e); AppLogger.error(TAG, "onUpdate: ${e.message}") }
    }

    override fun onReceive(context: Context, intent: Intent) {
        try {
            // Any other broadcast skips this block and goes only to super.onReceive, which
            // dispatches standard widget actions such as onUpdate.
            if (intent.action == ACTION_WIDGET_TOGGLE) {
                val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                val isActive = prefs.getBoolean(KEY_IS_ACTIVE, false)
                
                if (isActive) {
                    val stopIntent = Intent(context, VoiceMemoService::class.java).apply {
                        action = "com.fendalin.captureapp.voice.STOP_LISTEN"
                    }
                    // A failed start is only logged, and the flag is still cleared on the next
                    // line.
                    try { context.startService(stopIntent) } catch (e: Exception) { Log.e(TAG, "stopService: ${e.message}", e) }
                    prefs.edit().putBoolean(KEY_IS_ACTIVE, false).apply()
                    AppLogger.info(TAG, "Widget stopped keyword listening")
                } else {
                    // The elvis operator covers a stored null value as well as a missing key.
                    val hotword = prefs.getString(KEY_HOTWORD, "hey toolkit") ?: "hey toolkit"
                    val settingsPrefs = SettingsPreferences(context)
                    val startIntent = Intent(context, VoiceMemoService::class.java).apply {
                        action = "com.fendalin.captureapp.voice.LISTEN"
                        putExtra("hotword", hotword)
                        // The save hotword is sent only if it is non-blank after trimming; for
                        // example, "  " adds no extra.
                        settingsPrefs.getVoiceSaveHotword()?.trim()?.takeIf { it.isNotEmpty() }?.let { putExtra("save_hotword", it) }
                        putExtra("listen_cycle_sound", settingsPrefs.getVoiceHotwordListenCycleSound())
                    }
                    // As with stop, a failure here is logged and the flag is still set to true.
                    try { context.startForegroundService(startIntent) } catch (e: Exception) { Log.e(TAG, "startForegroundService: ${e.message}", e) }
                    prefs.edit().putBoolean(KEY_IS_ACTIVE, true).apply()
                    AppLogger.info(TAG, "Widget started keyword listening (hotword=$hotword)")
                }
                
                // All instances are redrawn, not just the tapped one, because they all read the
                // same flag.
                val appWidgetManager = AppWidgetManager.getInstance(context)
                val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, VoiceMemoWidgetProvider::class.java))
                appWidgetIds.forEach { updateWidget(context, appWidgetManager, it) }
            }
        } catch (e: Exception) { Log.e(TAG, "onReceive: ${e.message}", e); AppLogger.error(TAG, "onReceive: ${e.message}") }
        // This runs after the toggle handling and also after any caught error.
        super.onReceive(context, intent)
    }
}
