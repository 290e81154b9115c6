package com.fendalin.captureapp.jobs

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.jobs.ShellSupport.idle
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The way through the tools' dialogs and lists, on top of [ShellSupport]. */
object ToolDialogSupport {

    fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /** The first EditText of a dialog's view (the dialogs set a bare EditText with no id). */
    fun dialogInput(d: Dialog): EditText = first(d.window!!.decorView) { it is EditText } as EditText

    /** Types [text] into the latest dialog's field and taps its positive button. */
    fun answerLatestDialog(text: String? = null) {
        val d = latestDialog()
        if (text != null) dialogInput(d).setText(text)
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Taps the [index]th entry of the latest list dialog (setItems). */
    fun pickInLatestDialog(index: Int) {
        val list = latestDialog().listView
        list.performItemClick(null, index, index.toLong())
        idle()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** The rows a RecyclerView holds, each bound by its own adapter into a fresh holder. */
    fun <VH : RecyclerView.ViewHolder> rows(rv: RecyclerView, read: (VH) -> String): List<String> {
        @Suppress("UNCHECKED_CAST")
        val adapter = rv.adapter as RecyclerView.Adapter<VH>
        return (0 until adapter.itemCount).map { i ->
            val vh = adapter.onCreateViewHolder(rv, adapter.getItemViewType(i))
            adapter.onBindViewHolder(vh, i)
            read(vh)
        }
    }

    /** The row at [index] bound as the list binds it, for a tap or a long press on it. */
    fun boundRow(rv: RecyclerView, index: Int): View {
        @Suppress("UNCHECKED_CAST")
        val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val vh = adapter.onCreateViewHolder(rv, adapter.getItemViewType(index))
        adapter.onBindViewHolder(vh, index)
        return vh.itemView
    }

    fun first(v: View, test: (View) -> Boolean): View? {
        if (test(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) first(v.getChildAt(i), test)?.let { return it }
        return null
    }

    fun layout(a: Activity) = ShellSupport.layout(a)
}
