package com.fendalin.captureapp.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.CheckBox
import android.widget.Toast
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.databinding.ActivityFttWidgetConfigBinding
import com.fendalin.captureapp.theme.FttThemedAppCompatActivity

/**
 * Configuration screen of the FTT home-screen widget: picks which action chips the widget shows
 * and whether it takes the Theme Manager colours. Settings are stored per widget id and read by
 * FttAppWidgetProvider.
 */
class FttWidgetConfigActivity : FttThemedAppCompatActivity() {

    private lateinit var binding: ActivityFttWidgetConfigBinding
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Leaving before Save must not place the widget, so the result starts as cancelled.
        setResult(RESULT_CANCELED)
        appWidgetId = intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            ?: AppWidgetManager.INVALID_APPWIDGET_ID
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            Log.w(TAG, "onCreate: no widget id")
            finish()
            return
        }
        try {
            binding = ActivityFttWidgetConfigBinding.inflate(layoutInflater)
            setContentView(binding.root)
            val selected = getSelectedActions(this, appWidgetId)
            actionBoxes().forEach { (box, action) -> box.isChecked = action in selected }
            // The legacy voice_note selection ticks the transcribe box, as it shows that chip.
            if (FttAppWidgetProvider.ACTION_VOICE_NOTE in selected) binding.widgetConfigActionVoice.isChecked = true
            binding.widgetConfigThemeSwitch.isChecked = getUseThemeColors(this, appWidgetId)
            binding.widgetConfigSaveBtn.setOnClickListener { saveAndFinish() }
            binding.widgetConfigCancelBtn.setOnClickListener { finish() }
        } catch (e: Exception) {
            Log.e(TAG, "onCreate: ${e.message}", e)
            AppLogger.error(TAG, "onCreate: ${e.message}")
            finish()
        }
    }

    private fun actionBoxes(): List<Pair<CheckBox, String>> = listOf(
        binding.widgetConfigActionNote to FttAppWidgetProvider.ACTION_ADD_NOTE,
        binding.widgetConfigActionVoice to FttAppWidgetProvider.ACTION_TRANSCRIBE_NOTE,
        binding.widgetConfigActionScan to FttAppWidgetProvider.ACTION_SCAN_BARCODE,
        binding.widgetConfigActionLocation to FttAppWidgetProvider.ACTION_SHARE_LOCATION,
        binding.widgetConfigActionOpen to FttAppWidgetProvider.ACTION_OPEN_APP,
    )

    private fun saveAndFinish() {
        try {
            // An empty selection is stored as such; the provider then shows only open_app.
            val actions = actionBoxes().filter { it.first.isChecked }.map { it.second }.toSet()
            prefs(this).edit()
                .putStringSet(keyActions(appWidgetId), actions)
                .putBoolean(keyTheme(appWidgetId), binding.widgetConfigThemeSwitch.isChecked)
                .apply()
            FttAppWidgetProvider.updateWidget(this, AppWidgetManager.getInstance(this), appWidgetId)
            AppLogger.info(TAG, "Widget $appWidgetId configured: ${actions.joinToString()}")
            setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId))
            finish()
        } catch (e: Exception) {
            Log.e(TAG, "saveAndFinish: ${e.message}", e)
            AppLogger.error(TAG, "saveAndFinish: ${e.message}")
            Toast.makeText(this, "Could not save widget settings", Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        private const val TAG = "FttWidgetConfig"
        private const val PREFS_NAME = "ftt_widget_config"

        /** A widget never configured shows every chip. */
        private val DEFAULT_ACTIONS = setOf(
            FttAppWidgetProvider.ACTION_ADD_NOTE,
            FttAppWidgetProvider.ACTION_TRANSCRIBE_NOTE,
            FttAppWidgetProvider.ACTION_SCAN_BARCODE,
            FttAppWidgetProvider.ACTION_SHARE_LOCATION,
            FttAppWidgetProvider.ACTION_OPEN_APP,
        )

        private fun prefs(context: Context) = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        private fun keyActions(appWidgetId: Int) = "widget_${appWidgetId}_actions"
        private fun keyTheme(appWidgetId: Int) = "widget_${appWidgetId}_use_theme_colors"

        /** The stored actions as saved (a copy), or every action when none were saved. */
        fun getSelectedActions(context: Context, appWidgetId: Int): Set<String> =
            prefs(context).getStringSet(keyActions(appWidgetId), null)?.toSet() ?: DEFAULT_ACTIONS

        /** Theme colours are opt-in: false until the switch is saved on. */
        fun getUseThemeColors(context: Context, appWidgetId: Int): Boolean =
            prefs(context).getBoolean(keyTheme(appWidgetId), false)

        /** Called when the widget is removed, so a later widget with a reused id starts afresh. */
        fun clearWidgetPrefs(context: Context, appWidgetId: Int) {
            prefs(context).edit().remove(keyActions(appWidgetId)).remove(keyTheme(appWidgetId)).apply()
        }
    }
}
