package com.fendalin.captureapp.tabs

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.fendalin.captureapp.notes.Note

/**
 * Click listener used in the notes tab.
 *
 * Delegates the click to [NotesTabController.handleItemClick].
 *
 * @param option The action option's label, as shown on the clicked button.
 * @param controller The [NotesTabController] instance.
 * @param note The [Note] associated with the clicked item.
 * @param hasUrl Whether the note's title or body holds an http(s) URL.
 * @param dialog The bottom sheet dialog instance.
 */
class NotesTabClickListener(
    val option: String,
    val controller: NotesTabController,
    val note: Note,
    val hasUrl: Boolean,
    val dialog: BottomSheetDialog
) : View.OnClickListener {
    /**
     * All arguments are fixed at construction, so one listener serves exactly one item. The
     * clicked view is passed on as the last argument.
     */
    override fun onClick(view: View) {
        controller.handleItemClick(option, note, hasUrl, dialog, view)
    }
}
