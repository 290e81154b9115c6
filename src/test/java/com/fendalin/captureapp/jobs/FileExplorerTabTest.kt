package com.fendalin.captureapp.jobs

import android.app.AlertDialog
import android.content.Context
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.jobs.StorageTabSupport.idle
import com.fendalin.captureapp.jobs.StorageTabSupport.lastToast
import com.fendalin.captureapp.jobs.StorageTabSupport.layout
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/**
 * File Explorer tab, as a user meets it: the device's storage (Robolectric's external
 * storage folder) holds a few files and folders; the tab opens from MainActivity's grid, asks once
 * for the terms, then lists, selects, copies, moves, deletes and renames for real on that folder.
 */
@RunWith(RobolectricTestRunner::class)
class FileExplorerTabTest {

    private lateinit var ma: MainActivity
    private lateinit var tab: View
    private lateinit var storage: File

    @Before
    fun storageWithFiles() {
        storage = Environment.getExternalStorageDirectory()
        File(storage, "Reports").mkdirs()
        File(storage, "Reports/site.txt").writeText("site report")
        File(storage, "Backup").mkdirs()
        File(storage, "a.txt").writeText("alpha")
        File(storage, "b.log").writeText("x".repeat(2048))
        File(storage, ".secret").writeText("hidden")
    }

    private fun open(authorized: Boolean = false) {
        if (authorized) RuntimeEnvironment.getApplication().getSharedPreferences("file_explorer", Context.MODE_PRIVATE).edit().putBoolean("authorized", true).commit()
        ma = StorageTabSupport.start()
        tab = StorageTabSupport.tapTab(ma, "fileExplorerTab")
    }

    private fun text(id: Int) = tab.findViewById<TextView>(id).text.toString()
    private fun click(id: Int) { tab.findViewById<View>(id).performClick(); idle(); layout(ma) }

    /** Names on screen, in the list's order. */
    private fun names(): List<String> {
        idle(); layout(ma)
        val list = tab.findViewById<RecyclerView>(R.id.fileExplorerRecyclerView)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.fileItemName).text.toString() }
    }

    private fun row(name: String): View {
        names()
        val list = tab.findViewById<RecyclerView>(R.id.fileExplorerRecyclerView)
        return (0 until list.childCount).map { list.getChildAt(it) }.single { it.findViewById<TextView>(R.id.fileItemName).text.toString() == name }
    }

    private fun tapRow(name: String) { row(name).performClick(); idle() }

    /** The row's ⋮ menu, then the named action. */
    private fun rowAction(name: String, action: String) {
        row(name).findViewById<Button>(R.id.fileItemMoreBtn).performClick(); idle()
        val menu = ShadowAlertDialog.getLatestAlertDialog()
        val items = shadowOf(menu).items.map { it.toString() }
        shadowOf(menu).clickOnItem(items.indexOf(action)); idle()
    }

    /** Types into the latest dialog's text field and presses its positive button. */
    private fun answer(textValue: String?) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        if (textValue != null) (shadowOf(dialog).view as EditText).setText(textValue)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
    }

    @Test
    fun acceptTheTermsOnce_thenBrowseWithHiddenFilesAndProperties() {
        open()
        assertEquals("Authorization Required", text(R.id.fileExplorerAuthStatus))
        assertEquals(View.GONE, tab.findViewById<View>(R.id.fileExplorerRecyclerView).visibility)

        click(R.id.fileExplorerAuthorizationBtn)
        val terms = ShadowDialog.getLatestDialog()
        // Accept without ticking the box only asks for it.
        terms.findViewById<Button>(R.id.authAcceptBtn).performClick(); idle()
        assertEquals("Please accept the terms to continue", lastToast())
        assertTrue(terms.isShowing)
        terms.findViewById<CheckBox>(R.id.authAcceptCheckbox).isChecked = true
        terms.findViewById<Button>(R.id.authAcceptBtn).performClick(); idle()
        assertFalse(terms.isShowing)
        assertEquals("Authorization Approved", text(R.id.fileExplorerAuthStatus))
        assertEquals(View.GONE, tab.findViewById<View>(R.id.fileExplorerAuthorizationBtn).visibility)
        assertEquals(storage.absolutePath, text(R.id.fileExplorerPathText))
        assertEquals(listOf("Backup", "Reports", "a.txt", "b.log"), names())
        assertEquals("2 KB", row("b.log").findViewById<TextView>(R.id.fileItemSize).text.toString())
        assertEquals("1 items", row("Reports").findViewById<TextView>(R.id.fileItemSize).text.toString())

        // Hidden files come and go with their toggle; the settings line says what is shown.
        click(R.id.fileExplorerToggleHiddenBtn)
        assertEquals(listOf(".secret", "Backup", "Reports", "a.txt", "b.log"), names())
        assertEquals("5 items", text(R.id.fileExplorerStatusText))
        click(R.id.fileExplorerToggleSystemBtn)
        click(R.id.fileExplorerSettingsBtn)
        assertEquals("Settings: Show Hidden = true, Show System = true", text(R.id.fileExplorerStatusText))
        click(R.id.fileExplorerToggleHiddenBtn)
        assertFalse(".secret" in names())

        // A tap on a folder opens it (single select); Back returns to its parent.
        tapRow("Reports")
        assertEquals(File(storage, "Reports").absolutePath, text(R.id.fileExplorerPathText))
        assertEquals(listOf("site.txt"), names())
        // The opened folder is no part of a selection made in it.
        click(R.id.fileExplorerMultiSelectBtn)
        tapRow("site.txt")
        assertEquals("1 file(s) selected", text(R.id.fileExplorerStatusText))
        rowAction("site.txt", "Properties")
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.fileExplorerInfoCard).visibility)
        assertEquals("site.txt", text(R.id.fileExplorerInfoFileName))
        assertEquals("11 B", text(R.id.fileExplorerInfoFileSize))
        click(R.id.fileExplorerBackBtn)
        assertEquals(storage.absolutePath, text(R.id.fileExplorerPathText))

        // The terms are asked once: the next start lists at once.
        val again = StorageTabSupport.start()
        val tab2 = StorageTabSupport.tapTab(again, "fileExplorerTab")
        assertEquals("Authorization Approved", tab2.findViewById<TextView>(R.id.fileExplorerAuthStatus).text.toString())
        assertEquals(View.VISIBLE, tab2.findViewById<View>(R.id.fileExplorerRecyclerView).visibility)
    }

    @Test
    fun multiSelectCopyMoveDeleteAndRename() {
        open(authorized = true)
        click(R.id.fileExplorerCopyBtn)
        assertEquals("No files selected", text(R.id.fileExplorerStatusText))

        click(R.id.fileExplorerMultiSelectBtn)
        assertEquals("Multi-select enabled", text(R.id.fileExplorerStatusText))
        tapRow("a.txt")
        tapRow("b.log")
        assertEquals("2 file(s) selected", text(R.id.fileExplorerStatusText))
        assertTrue(row("a.txt").findViewById<CheckBox>(R.id.fileItemCheckbox).isChecked)

        // Copy into a folder that does not exist is refused; into Backup it copies both.
        click(R.id.fileExplorerCopyBtn)
        answer(File(storage, "Nowhere").absolutePath)
        assertEquals("Destination is not writable", lastToast())
        click(R.id.fileExplorerCopyBtn)
        answer(File(storage, "Backup").absolutePath)
        assertEquals("Copied 2 item(s)", text(R.id.fileExplorerStatusText))
        assertEquals("alpha", File(storage, "Backup/a.txt").readText())
        assertTrue(File(storage, "a.txt").exists())

        // Move takes the selection out of this folder.
        click(R.id.fileExplorerMoveBtn)
        answer(File(storage, "Reports").absolutePath)
        assertEquals("Moved 2 item(s)", text(R.id.fileExplorerStatusText))
        assertEquals(listOf("Backup", "Reports"), names())
        assertTrue(File(storage, "Reports/b.log").exists())

        // Delete a folder from its row menu, after the confirmation.
        rowAction("Backup", "Delete")
        answer(null)
        assertEquals("Deleted 1 item(s)", text(R.id.fileExplorerStatusText))
        assertFalse(File(storage, "Backup").exists())

        // Rename refuses a name with a separator, then renames.
        rowAction("Reports", "Rename")
        answer("x/y")
        assertEquals("Invalid filename", lastToast())
        rowAction("Reports", "Rename")
        answer("Archive")
        assertEquals("Renamed to Archive", text(R.id.fileExplorerStatusText))
        assertEquals(listOf("Archive"), names())
        assertEquals("site report", File(storage, "Archive/site.txt").readText())
    }

    @Test
    fun declinedTermsKeepTheListClosed_andCopyOntoOrIntoItselfCountsNothing() {
        open()
        click(R.id.fileExplorerAuthorizationBtn)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.authDenyBtn).performClick(); idle()
        assertEquals("Authorization declined - file access not permitted", text(R.id.fileExplorerStatusText))
        assertEquals(View.GONE, tab.findViewById<View>(R.id.fileExplorerRecyclerView).visibility)
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("file_explorer", Context.MODE_PRIVATE).getBoolean("authorized", false))

        click(R.id.fileExplorerAuthorizationBtn)
        val terms = ShadowDialog.getLatestDialog()
        terms.findViewById<CheckBox>(R.id.authAcceptCheckbox).isChecked = true
        terms.findViewById<Button>(R.id.authAcceptBtn).performClick(); idle()
        // The prefilled destination is the folder shown, so the copy would land on the file itself.
        rowAction("a.txt", "Copy")
        answer(null)
        assertEquals("Copied 0 item(s)", text(R.id.fileExplorerStatusText))
        assertEquals("alpha", File(storage, "a.txt").readText())
        // A folder copied into its own path is refused too: no Reports inside Reports.
        rowAction("Reports", "Copy")
        answer(File(storage, "Reports").absolutePath)
        assertEquals("Copied 0 item(s)", text(R.id.fileExplorerStatusText))
        assertFalse("Reports copied into itself", File(storage, "Reports/Reports").exists())
    }
}
