package com.fendalin.captureapp.tabs

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.fendalin.captureapp.notes.Note

/**
 * Click listener used in the notes tab.
 *
 * Delegates the click to [NotesTabController.handleItemClick].
 *
 * @param text The text passed along with the click.
 * @param controller The [NotesTabController] instance.
 * @param note The [Note] associated with the clicked item.
 * @param flag The flag passed along with the click.
 * @param dialog The bottom sheet dialog instance.
 */
class NotesTabClickListener(
    val text: String,
    val controller: NotesTabController,
    val note: Note,
    val flag: Boolean,
    val dialog: BottomSheetDialog
) : View.OnClickListener {
    /**
     * All arguments are fixed at construction, so one listener serves exactly one item. The
     * clicked view is passed on as the last argument.
     */
    override fun onClick(view: View) {
        controller.handleItemClick(text, note, flag, dialog, view)
    }
}
