/*
 * Robolectric tests for FttWidgetConfigActivity's per-widget settings. The first test saves a
 * selection, checks the result sent back to the widget host, reopens the screen, and then clears
 * the settings back to the defaults. The second test checks that a launch without a widget id, or
 * a press of cancel, finishes with RESULT_CANCELED and stores nothing. The static getters read the
 * stored settings by widget id, so the tests can check them without a running activity.
 */
package com.fendalin.captureapp.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.CheckBox
import androidx.appcompat.widget.SwitchCompat
import com.fendalin.captureapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FttWidgetConfigActivityTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * The shadow AppWidgetManager makes a widget bound to FttAppWidgetProvider with the widget_ftt
     * layout and returns its id.
     */
    private val widgetId = shadowOf(AppWidgetManager.getInstance(ctx)).createWidget(FttAppWidgetProvider::class.java, R.layout.widget_ftt)
    /**
     * These five action keys are what getSelectedActions is expected to return for a widget with
     * nothing saved.
     */
    private val all = setOf("add_note", "transcribe_note", "scan_barcode", "share_location", "open_app")

    /**
     * A null id leaves EXTRA_APPWIDGET_ID off the intent, which tests the missing-id path, and
     * setup() runs the activity through its create and resume steps.
     */
    private fun launch(id: Int?) = Robolectric.buildActivity(
        FttWidgetConfigActivity::class.java,
        Intent(ctx, FttWidgetConfigActivity::class.java).apply { if (id != null) putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id) },
    ).setup().get()

    @Test
    fun saveStoresSelectionPerWidgetAndClearRestoresDefaults() {
        // Before any save, the widget gets all actions and theme colors off.
        assertEquals(all, FttWidgetConfigActivity.getSelectedActions(ctx, widgetId))
        assertFalse(FttWidgetConfigActivity.getUseThemeColors(ctx, widgetId))

        val activity = launch(widgetId)
        activity.findViewById<CheckBox>(R.id.widgetConfigActionScan).isChecked = false
        activity.findViewById<CheckBox>(R.id.widgetConfigActionLocation).isChecked = false
        activity.findViewById<SwitchCompat>(R.id.widgetConfigThemeSwitch).isChecked = true
        // With scan and location unchecked, saving should store only note, transcribe and open.
        activity.findViewById<android.view.View>(R.id.widgetConfigSaveBtn).performClick()

        val result = shadowOf(activity)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // The -1 default makes this fail if the result intent lacks the widget id.
        assertEquals(widgetId, result.resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        assertEquals(setOf("add_note", "transcribe_note", "open_app"), FttWidgetConfigActivity.getSelectedActions(ctx, widgetId))
        assertTrue(FttWidgetConfigActivity.getUseThemeColors(ctx, widgetId))
        // Another widget keeps the defaults.
        assertEquals(all, FttWidgetConfigActivity.getSelectedActions(ctx, widgetId + 1))

        // Opening the screen again shows what was saved.
        val reopened = launch(widgetId)
        assertFalse(reopened.findViewById<CheckBox>(R.id.widgetConfigActionScan).isChecked)
        assertTrue(reopened.findViewById<CheckBox>(R.id.widgetConfigActionNote).isChecked)

        // After clearWidgetPrefs, the getters return the defaults again: all actions and theme
        // colors off.
        FttWidgetConfigActivity.clearWidgetPrefs(ctx, widgetId)
        assertEquals(all, FttWidgetConfigActivity.getSelectedActions(ctx, widgetId))
        assertFalse(FttWidgetConfigActivity.getUseThemeColors(ctx, widgetId))
    }

    @Test
    fun cancelOrMissingIdLeavesTheWidgetUnconfigured() {
        val noId = launch(null)
        // Without a widget id, the activity finishes during setup with a canceled result.
        assertTrue(noId.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noId).resultCode)

        val activity = launch(widgetId)
        activity.findViewById<CheckBox>(R.id.widgetConfigActionOpen).isChecked = false
        // Open is unchecked before cancel so the next checks can show that cancel stored nothing.
        activity.findViewById<android.view.View>(R.id.widgetConfigCancelBtn).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        // All actions are still returned, so the unchecked open box was not saved.
        assertEquals(all, FttWidgetConfigActivity.getSelectedActions(ctx, widgetId))
    }
}
