package com.fendalin.captureapp.notes

import android.util.Log
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.fendalin.captureapp.R

/**
 * Wires a tool screen's quickAddFab (if its layout has one) to the quick note sheet, labelled with
 * the screen's title. Failures are only logged, so a screen without the FAB still opens.
 */
fun FragmentActivity.setupQuickAddFab(tabTitle: String) {
    try {
        val fab = findViewById<View>(R.id.quickAddFab) ?: return
        val localNotes = LocalNotesRepository(this)
        fab.setOnClickListener {
            try {
                QuickNoteBottomSheet.show(this, localNotes, onNoteSaved = {}, tabTitle = tabTitle)
            } catch (e: Exception) {
                Log.e("FabSetup", "quickAddFab click: ${e.message}", e)
            }
        }
    } catch (e: Exception) {
        Log.e("FabSetup", "setupQuickAddFab: ${e.message}", e)
    }
}
