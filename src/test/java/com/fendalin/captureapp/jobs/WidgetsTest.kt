/*
 * Drives the app's two widget providers through Robolectric's shadow AppWidgetManager. A test
 * creates a widget, reads or taps the views built from its RemoteViews, and follows the intents
 * those taps start into MainActivity, the quick note overlay or VoiceMemoService. A tap does not
 * deliver its intent by itself. It is followed by idle(), and the started intent is then taken
 * from the application's queue, so the order of taps and reads matters. The configuration test
 * saves settings for one widget id through FttWidgetConfigActivity. It checks that only that
 * widget changes and that deleting the widget brings back the defaults.
 */
package com.fendalin.captureapp.jobs

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.speech.RecognizerIntent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.jobs.VoiceSupport.idle
import com.fendalin.captureapp.jobs.VoiceSupport.installSpeechService
import com.fendalin.captureapp.notes.LocalNotesRepository
import com.fendalin.captureapp.settings.SettingsPreferences
import com.fendalin.captureapp.theme.ThemeManagerPreferences
import com.fendalin.captureapp.ui.voicememo.VoiceMemoService
import com.fendalin.captureapp.widget.FttAppWidgetProvider
import com.fendalin.captureapp.widget.FttWidgetConfigActivity
import com.fendalin.captureapp.widget.QuickNoteOverlayActivity
import com.fendalin.captureapp.widget.VoiceMemoWidgetProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The home-screen widgets through Robolectric's AppWidgetManager: their chips, configuration and the voice memo toggle. */
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {

    /**
     * Both members are getters, so every use asks RuntimeEnvironment and the manager again instead
     * of keeping a value held from earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))

    /** Taps a widget view and returns the activity the system starts from its PendingIntent. */
    private fun tapForActivity(widgetId: Int, viewId: Int): Intent {
        // The click fires the PendingIntent the provider attached to that view. idle() lets the
        // resulting start reach the shadow application, and nextStartedActivity takes it off the
        // queue, so each tap's intent is read once and in tap order.
        widgets.getViewFor(widgetId).findViewById<View>(viewId).performClick()
        idle()
        return shadowOf(app).nextStartedActivity
    }

    /** MainActivity as the system starts it for a widget tap. */
    private fun mainFor(intent: Intent): MainActivity {
        // setup() runs create, start and resume with the widget's intent. idle() then drains
        // posted work, so the tab picked from the intent is already active when the caller checks
        // it.
        val ma = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
        return ma
    }

    @Test
    fun chipsReachMainActivityAndTheQuickNoteOverlay() {
        // Called before the widget is created, so the provider builds its views with the speech
        // service already installed.
        installSpeechService()
        val id = widgets.createWidget(FttAppWidgetProvider::class.java, R.layout.widget_ftt)
        val view = widgets.getViewFor(id)
        // All five chips show because no configuration has been saved for this widget id.
        for (chip in listOf(R.id.widget_action_note, R.id.widget_action_voice, R.id.widget_action_scan, R.id.widget_action_location, R.id.widget_action_open)) {
            assertEquals(View.VISIBLE, view.findViewById<View>(chip).visibility)
        }
        assertEquals(listOf("Note", "Transcribe", "Scan", "Location", "Open"),
            listOf(R.id.widget_action_note, R.id.widget_action_voice, R.id.widget_action_scan, R.id.widget_action_location, R.id.widget_action_open)
                .map { view.findViewById<TextView>(it).text.toString() })

        val scan = tapForActivity(id, R.id.widget_action_scan)
        assertEquals(MainActivity::class.java.name, scan.component!!.className)
        // Action and source are compared as one pair, so a failure shows both extras together.
        assertEquals("scan_barcode" to "widget", scan.getStringExtra("widget_action") to scan.getStringExtra("source"))
        assertTrue(mainFor(scan).isTabActive("barcodeTab"))

        // The location chip opens MainActivity on the location tab; its extras are not checked
        // here.
        assertTrue(mainFor(tapForActivity(id, R.id.widget_action_location)).isTabActive("locationTab"))

        // Tapping the widget's root, not a chip, gives the open_app action.
        val open = tapForActivity(id, R.id.widget_root)
        assertEquals("open_app", open.getStringExtra("widget_action"))
        assertTrue("opens on the startup tab", mainFor(open).isTabActive("homeTab"))

        val note = tapForActivity(id, R.id.widget_action_note)
        assertEquals("add_note", note.getStringExtra("widget_action"))
        mainFor(note)
        // The quick note sheet is a dialog, so it is found through ShadowDialog and not among the
        // activity's views.
        assertTrue("the quick note sheet is up", ShadowDialog.getLatestDialog()?.isShowing == true)

        // Transcribe goes straight to the quick note overlay, which starts dictation at once.
        val transcribe = tapForActivity(id, R.id.widget_action_voice)
        // Unlike the other chips, this one targets QuickNoteOverlayActivity directly. It carries
        // the extra that makes the overlay begin dictation as soon as it is created.
        assertEquals(QuickNoteOverlayActivity::class.java.name, transcribe.component!!.className)
        assertTrue(transcribe.getBooleanExtra("extra_auto_start_speech", false))
        val overlay = Robolectric.buildActivity(QuickNoteOverlayActivity::class.java, transcribe).setup().get()
        idle()
        // Creating the overlay with that extra starts a speech recognition activity for result,
        // which is read here from the overlay's shadow.
        val speech = shadowOf(overlay).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.action)
        // Returning RESULT_OK with one recognised phrase in EXTRA_RESULTS puts that phrase into
        // the note body.
        shadowOf(overlay).receiveResult(speech.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("replace the west door badge reader")))
        assertEquals("replace the west door badge reader", overlay.findViewById<EditText>(R.id.overlayNoteBody).text.toString())
        overlay.findViewById<View>(R.id.overlayNoteSaveBtn).performClick()
        assertEquals("Note saved", ShadowToast.getTextOfLatestToast())
        // single() also asserts that saving stored exactly one note.
        assertEquals("replace the west door badge reader", LocalNotesRepository(app).getAllNotes().single().body)
        assertTrue(overlay.isFinishing)
    }

    @Test
    fun configChoosesChipsAndThemeColoursPerWidget() {
        // The theme colours are saved before the widgets exist. They reach a widget only when its
        // config turns the theme switch on.
        ThemeManagerPreferences(app).apply {
            setSelectedTheme("night", "1.0.0")
            setSavedColors(mapOf("bg" to Color.rgb(30, 30, 30), "text" to Color.WHITE, "accent" to Color.rgb(42, 127, 255)))
        }
        // Two widgets of the same provider let the test show that settings saved for ids[0] leave
        // ids[1] unchanged.
        val ids = widgets.createWidgets(FttAppWidgetProvider::class.java, R.layout.widget_ftt, 2)
        val config = Robolectric.buildActivity(FttWidgetConfigActivity::class.java,
            Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0])).setup().get()
        // Scan starts checked because an unconfigured widget has every chip selected.
        assertTrue(config.findViewById<android.widget.CompoundButton>(R.id.widgetConfigActionScan).isChecked)
        config.findViewById<android.widget.CompoundButton>(R.id.widgetConfigActionScan).isChecked = false
        config.findViewById<android.widget.CompoundButton>(R.id.widgetConfigActionLocation).isChecked = false
        config.findViewById<android.widget.CompoundButton>(R.id.widgetConfigThemeSwitch).isChecked = true
        config.findViewById<View>(R.id.widgetConfigSaveBtn).performClick()
        // The configure activity returns RESULT_OK with the widget id, as the AppWidget
        // configuration flow expects.
        assertEquals(Activity.RESULT_OK, shadowOf(config).resultCode)
        assertEquals(ids[0], shadowOf(config).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))

        val first = widgets.getViewFor(ids[0])
        assertEquals(View.GONE, first.findViewById<View>(R.id.widget_action_scan).visibility)
        assertEquals(View.GONE, first.findViewById<View>(R.id.widget_action_location).visibility)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.widget_action_note).visibility)
        // With the theme switch on, the root panel takes the saved bg colour.
        assertEquals(Color.rgb(30, 30, 30), (first.findViewById<View>(R.id.widget_root_panel).background as ColorDrawable).color)
        // 35 % accent over the background, with readable text on it.
        assertEquals(Color.rgb(34, 63, 108), (first.findViewById<View>(R.id.widget_action_note).background as ColorDrawable).color)
        assertEquals(Color.WHITE, first.findViewById<TextView>(R.id.widget_action_note).currentTextColor)

        // The other widget keeps every chip and the layout's colours.
        val second = widgets.getViewFor(ids[1])
        assertEquals(View.VISIBLE, second.findViewById<View>(R.id.widget_action_scan).visibility)
        // A null background means no colour was set on this widget's panel, so it keeps whatever
        // the layout gives it.
        assertNull(second.findViewById<View>(R.id.widget_root_panel).background)

        // A widget saved with no chip falls back to open; removing it forgets its settings.
        val none = Robolectric.buildActivity(FttWidgetConfigActivity::class.java,
            Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[1])).setup().get()
        // Every box is cleared, Open included, to reach the case where no chip is selected.
        for (box in listOf(R.id.widgetConfigActionNote, R.id.widgetConfigActionVoice, R.id.widgetConfigActionScan, R.id.widgetConfigActionLocation, R.id.widgetConfigActionOpen)) {
            none.findViewById<android.widget.CompoundButton>(box).isChecked = false
        }
        none.findViewById<View>(R.id.widgetConfigSaveBtn).performClick()
        // Even with nothing selected, saving leaves Open visible while the other chips are hidden.
        assertEquals(View.VISIBLE, widgets.getViewFor(ids[1]).findViewById<View>(R.id.widget_action_open).visibility)
        assertEquals(View.GONE, widgets.getViewFor(ids[1]).findViewById<View>(R.id.widget_action_note).visibility)
        // onDeleted is called on a new provider instance. The settings it clears are looked up by
        // app and widget id, not stored on the instance.
        FttAppWidgetProvider().onDeleted(app, intArrayOf(ids[0]))
        // After deletion the lookups return their defaults: all five actions, and theme colours
        // off.
        assertEquals(5, FttWidgetConfigActivity.getSelectedActions(app, ids[0]).size)
        assertFalse(FttWidgetConfigActivity.getUseThemeColors(app, ids[0]))
    }

    @Test
    fun voiceMemoWidgetTogglesTheListeningService() {
        // The hotword is stored with surrounding spaces, and the service extra is expected to hold
        // it trimmed.
        SettingsPreferences(app).setVoiceSaveHotword("  save it ")
        val id = widgets.createWidget(VoiceMemoWidgetProvider::class.java, R.layout.widget_voice_memo)
        // A lambda, so each call reads the widget's view again after the taps have updated it.
        val label = { widgets.getViewFor(id).findViewById<TextView>(R.id.voice_memo_widget_label).text.toString() }
        assertEquals("Voice Memo", label())

        // The button toggles. The first tap starts VoiceMemoService listening and changes the
        // widget's label.
        widgets.getViewFor(id).findViewById<ImageButton>(R.id.voice_memo_widget_btn).performClick()
        idle()
        val listen = shadowOf(app).nextStartedService
        assertEquals(VoiceMemoService.ACTION_LISTEN, listen.action)
        // No wake hotword is set in this test, so this is the value the app uses by default.
        assertEquals("hey toolkit", listen.getStringExtra(VoiceMemoService.EXTRA_HOTWORD))
        assertEquals("save it", listen.getStringExtra(VoiceMemoService.EXTRA_SAVE_HOTWORD))
        assertEquals("Stop Listening", label())

        // The second tap sends the stop action and restores the original label.
        widgets.getViewFor(id).findViewById<ImageButton>(R.id.voice_memo_widget_btn).performClick()
        idle()
        assertEquals(VoiceMemoService.ACTION_STOP_LISTEN, shadowOf(app).nextStartedService.action)
        assertEquals("Voice Memo", label())
    }
}
