package com.fendalin.captureapp.jobs

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.MainActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The way through the app: start MainActivity, tap a grid cell, work the dialogs the tabs open. */
internal object TabDialogSupport {

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets [seconds] of main-looper time pass (the timers' ticks). */
    fun pass(seconds: Long) = passMs(seconds * 1000)

    fun passMs(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun start(): MainActivity = ShellSupport.start()

    fun layout(ma: MainActivity) = ShellSupport.layout(ma)

    /** The grid button of [tabId] as it is shown (label and badge). */
    fun gridButton(ma: MainActivity, tabId: String): TextView = ShellSupport.gridButton(ma, tabId)

    fun open(ma: MainActivity, tabId: String) = ShellSupport.tapTab(ma, tabId)

    fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** The EditTexts of a dialog's own view, in order (not the inner fields of its NumberPickers). */
    fun edits(d: Dialog): List<EditText> = all(d.window!!.decorView).filterIsInstance<EditText>().filter { it.parent !is android.widget.NumberPicker }

    fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    fun texts(v: View): List<String> = all(v).filterIsInstance<TextView>().map { it.text.toString() }

    fun positive(d: AlertDialog) { d.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle() }

    /** Taps the list item at [index] of a setItems dialog. */
    fun item(d: AlertDialog, index: Int) { d.listView.performItemClick(null, index, index.toLong()); idle() }

    /** The RecyclerView's row views after laying it out. */
    fun rows(ma: MainActivity, rv: RecyclerView): List<View> {
        layout(ma)
        rv.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 700, rv.measuredHeight.coerceAtLeast(2000))
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }
}
