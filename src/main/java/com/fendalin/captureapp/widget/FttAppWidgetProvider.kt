/*
 * Draws each home-screen widget as a RemoteViews panel whose chips launch app actions, and clears
 * a widget's stored settings when it is removed. onUpdate passes each widget id to updateWidget.
 * updateWidget reads the chosen actions from FttWidgetConfigActivity, cleans them with
 * normalizeSelectedActions, shows or hides each chip, optionally tints the views with Theme
 * Manager colours, and pushes the result to AppWidgetManager. Each tap target gets its own
 * PendingIntent from buildTapIntent, with a request code built from the widget id and a per-target
 * seed. Failures are logged to logcat and AppLogger, then rethrown.
 */
package com.fendalin.captureapp.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.theme.ColorContrastUtils
import com.fendalin.captureapp.theme.ThemeManagerPreferences

class FttAppWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // An exception for one widget ends the loop, so later ids in the same call are not
        // updated.
        try {
            appWidgetIds.forEach { widgetId ->
                updateWidget(context, appWidgetManager, widgetId)
            }
        } catch (e: Exception) {
            Log.e(TAG, "onUpdate: ${e.message}", e)
            // A failure inside AppLogger is swallowed so it cannot replace the original exception,
            // which is rethrown.
            try { AppLogger.error(TAG, "onUpdate: ${e.message}") } catch (_: Exception) {}
            throw e
        }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        try {
            appWidgetIds.forEach { widgetId -> FttWidgetConfigActivity.clearWidgetPrefs(context, widgetId) }
        } catch (e: Exception) {
            Log.e(TAG, "onDeleted: ${e.message}", e)
            try { AppLogger.error(TAG, "onDeleted: ${e.message}") } catch (_: Exception) {}
            throw e
        }
    }

    companion object {
        private const val TAG = "FttAppWidgetProvider"
        const val ACTION_ADD_NOTE = "add_note"
        /**
         * Stored values that normalizeSelectedActions maps: voice_note to transcribe_note and
         * start_timer to open_app.
         */
        const val ACTION_VOICE_NOTE = "voice_note" // legacy alias
        const val ACTION_TRANSCRIBE_NOTE = "transcribe_note"
        const val ACTION_SCAN_BARCODE = "scan_barcode"
        const val ACTION_START_TIMER = "start_timer" // legacy alias
        const val ACTION_SHARE_LOCATION = "share_location"
        const val ACTION_OPEN_APP = "open_app"
        const val EXTRA_WIDGET_ACTION = "widget_action"

        fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
            try {
                // The cleaned set holds only known actions and is never empty.
                val selectedActions = normalizeSelectedActions(
                    FttWidgetConfigActivity.getSelectedActions(context, appWidgetId)
                )
                // A fresh RemoteViews is built from the layout each time, so any colour not set
                // below keeps the layout's default.
                val widgetViews = RemoteViews(context.packageName, R.layout.widget_ftt)

                // Root tap opens the app (open_app action).
                widgetViews.setOnClickPendingIntent(
                    R.id.widget_root,
                    pendingIntentForAction(context, appWidgetId, ACTION_OPEN_APP, 0)
                )

                // The chips use seeds 1 to 5 and the root uses seed 0, giving each tap target a
                // separate request code.
                bindActionChip(context, widgetViews, appWidgetId, R.id.widget_action_note, ACTION_ADD_NOTE, selectedActions, 1)
                bindActionChip(context, widgetViews, appWidgetId, R.id.widget_action_voice, ACTION_TRANSCRIBE_NOTE, selectedActions, 2)
                bindActionChip(context, widgetViews, appWidgetId, R.id.widget_action_scan, ACTION_SCAN_BARCODE, selectedActions, 3)
                bindActionChip(context, widgetViews, appWidgetId, R.id.widget_action_location, ACTION_SHARE_LOCATION, selectedActions, 4)
                bindActionChip(context, widgetViews, appWidgetId, R.id.widget_action_open, ACTION_OPEN_APP, selectedActions, 5)

                // Theming must happen before updateAppWidget sends these views to the host.
                applyThemeToWidget(context, appWidgetId, widgetViews)
                appWidgetManager.updateAppWidget(appWidgetId, widgetViews)
            } catch (e: Exception) {
                Log.e(TAG, "updateWidget: ${e.message}", e)
                try { AppLogger.error(TAG, "updateWidget: ${e.message}") } catch (_: Exception) {}
                throw e
            }
        }

        private fun bindActionChip(
            context: Context,
            widgetViews: RemoteViews,
            appWidgetId: Int,
            viewId: Int,
            action: String,
            selectedActions: Set<String>,
            seed: Int
        ) {
            // The transcribe chip also shows for the legacy voice_note value.
            val isEnabled = selectedActions.contains(action)
                || (action == ACTION_TRANSCRIBE_NOTE && selectedActions.contains(ACTION_VOICE_NOTE))
            // Hidden chips take no space and get no click intent.
            widgetViews.setViewVisibility(viewId, if (isEnabled) View.VISIBLE else View.GONE)
            if (isEnabled) {
                widgetViews.setOnClickPendingIntent(
                    viewId,
                    pendingIntentForAction(context, appWidgetId, action, seed)
                )
            }
        }

        private fun pendingIntentForAction(
            context: Context,
            appWidgetId: Int,
            action: String,
            seed: Int
        ): PendingIntent {
            val intent = buildTapIntent(context, action)
            // A distinct seed per action keeps request codes apart within a widget.
            val requestCode = kotlin.math.abs(appWidgetId * 100 + seed)
            // Example: widget 7 with seed 3 gives request code 703. PendingIntent matching ignores
            // extras, so without distinct codes the MainActivity chips would share one
            // PendingIntent, and FLAG_UPDATE_CURRENT would give all of them the last action set.
            return PendingIntent.getActivity(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        fun buildTapIntent(context: Context, action: String): Intent {
            // Transcribe opens the overlay, kept out of recents, with speech set to start at once.
            // Every other action opens MainActivity with the action stored in EXTRA_WIDGET_ACTION.
            return if (action == ACTION_TRANSCRIBE_NOTE) {
                Intent(context, QuickNoteOverlayActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    putExtra("extra_auto_start_speech", true)
                }
            } else {
                Intent(context, MainActivity::class.java).apply {
                    putExtra(EXTRA_WIDGET_ACTION, action)
                    putExtra("source", "widget")
                    // NEW_TASK is needed to start an activity from the widget's non-activity
                    // context. CLEAR_TOP removes any activities above an existing MainActivity in
                    // its task.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
            }
        }

        // ── Theme coloring ─────────────────────────────────────────────────────────

        private fun applyThemeToWidget(context: Context, appWidgetId: Int, widgetViews: RemoteViews) {
            // Theming is opt-in per widget. Without the opt-in, or without an active theme that
            // has saved colours, the layout's own colours stay.
            if (!FttWidgetConfigActivity.getUseThemeColors(context, appWidgetId)) return

            val themePrefs = ThemeManagerPreferences(context)

            if (!themePrefs.hasThemeManagerThemeActive() || !themePrefs.hasSavedColors()) return

            val currentColors = themePrefs.getAllSavedColors()
            // Each colour falls back in turn: background tries surface, then bg, then dark grey;
            // text tries text, then white; accent tries accent, then primary, then blue.
            val bgColor = currentColors["surface"] ?: currentColors["bg"] ?: Color.parseColor("#1E1E1E")
            val textColor = currentColors["text"] ?: Color.parseColor("#FFFFFF")
            val accentColor = currentColors["accent"] ?: currentColors["primary"] ?: Color.parseColor("#2A7FFF")

            // The chip colour is 35% accent and 65% background. Example: accent (42,127,255) over
            // background (30,30,30) gives (34,63,108), with fractions truncated.
            val panelColor = accentColor
                .let { blendColors(it, bgColor, 0.35f) }

            // Root panel: apply background
            widgetViews.setInt(R.id.widget_root_panel,  "setBackgroundColor", bgColor)
            widgetViews.setInt(R.id.widget_title_text,  "setTextColor",        textColor)

            // Action chip backgrounds: accent blended toward bg, with contrasting text
            for (viewId in intArrayOf(
                R.id.widget_action_note,
                R.id.widget_action_voice,
                R.id.widget_action_scan,
                R.id.widget_action_location,
                R.id.widget_action_open
            )) {
                // All five chips are coloured, including hidden ones.
                widgetViews.setInt(viewId, "setBackgroundColor", panelColor)
                widgetViews.setInt(viewId, "setTextColor", ColorContrastUtils.contrastTextColor(panelColor))
            }
        }

        /** Blend two colors: [ratio] = 0.0 → all color2, 1.0 → all color1. */
        private fun blendColors(color1: Int, color2: Int, ratio: Float): Int {
            // A ratio outside 0 to 1 is clamped, so 1.5 acts as 1.
            val r = ratio.coerceIn(0f, 1f)
            val inv = 1f - r
            val red = (Color.red(color1) * r + Color.red(color2) * inv).toInt().coerceIn(0, 255)
            val green = (Color.green(color1) * r + Color.green(color2) * inv).toInt().coerceIn(0, 255)
            val blue = (Color.blue(color1) * r + Color.blue(color2) * inv).toInt().coerceIn(0, 255)
            // Color.rgb returns an opaque colour, so any alpha in either input is dropped.
            return Color.rgb(red, green, blue)
        }

        /**
         * Keeps the input order and removes duplicates. Example: {" voice_note", "start_timer",
         * "bogus", ""} becomes [transcribe_note, open_app]. An empty or all-unknown set becomes
         * [open_app], so every widget shows at least one chip.
         */
        private fun normalizeSelectedActions(actions: Set<String>): LinkedHashSet<String> {
            val legacyAliases = mapOf(
                ACTION_VOICE_NOTE to ACTION_TRANSCRIBE_NOTE,
                ACTION_START_TIMER to ACTION_OPEN_APP
            )
            val allowedActions = setOf(
                ACTION_ADD_NOTE,
                ACTION_TRANSCRIBE_NOTE,
                ACTION_SCAN_BARCODE,
                ACTION_SHARE_LOCATION,
                ACTION_OPEN_APP
            )

            val normalized = linkedSetOf<String>()
            actions.forEach { rawAction ->
                val trimmed = rawAction.trim()
                if (trimmed.isEmpty()) return@forEach
                val canonical = legacyAliases[trimmed] ?: trimmed
                if (canonical in allowedActions) {
                    normalized += canonical
                }
            }
            if (normalized.isEmpty()) {
                normalized += ACTION_OPEN_APP
            }
            return normalized
        }
    }
}
